// Stand-in for RongCloud's base type of chat message contents (the app's own message types extend it).
package io.rong.imlib.model;

public abstract class MessageContent {
}
