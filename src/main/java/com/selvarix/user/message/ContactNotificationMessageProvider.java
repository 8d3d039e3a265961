package com.selvarix.user.message;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * 联系人通知消息的展示模板
 */
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
}
