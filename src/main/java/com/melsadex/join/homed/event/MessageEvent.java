package com.melsadex.join.homed.event;

/**
 * Bus event for a server push: the message code, the user it was posted for and the JSON body.
 * Made by ConnectionManager.createMessage.
 */
public class MessageEvent {

    private final int type;
    private final String userId;
    private final String content;

    public MessageEvent(int type, String userId, String content) {
        this.type = type;
        this.userId = userId;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MessageEvent{type=" + type + ", userId=" + userId + ", content=" + content + "}";
    }
}
