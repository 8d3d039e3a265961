package com.selvarix.user.message;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 自定义消息的展示模板
 */
public class TestMessageProvider extends IContainerItemProvider.MessageProvider<TestMessage> {
}
