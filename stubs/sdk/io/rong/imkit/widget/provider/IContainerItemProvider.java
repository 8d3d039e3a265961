// Stand-in for RongCloud's chat item providers; MessageProvider is the base of a message template.
package io.rong.imkit.widget.provider;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
    }
}
