// Stand-in for RongCloud's template of real-time location messages.
package io.rong.imkit.widget.provider;

import io.rong.imlib.model.MessageContent;

public class RealTimeLocationMessageProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
}
