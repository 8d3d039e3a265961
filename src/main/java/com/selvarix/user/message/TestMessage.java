package com.selvarix.user.message;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义消息
 */
public class TestMessage extends MessageContent {
}
