/*
 * Immutable bus event carrying an unread message count.
 */
package com.eldevan.appunionlib.bean;

/**
 * 未读消息数事件
 */
public class MsgEvent {
    private final int unReadCount;

    public MsgEvent(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }
}
