package com.selravan.kids.bean;

/**
 * One entry of a watch's message list (a chat message or a notice). The list is ordered by
 * stime, the entry's time in milliseconds.
 */
public class AbstractorMessage {
    public long stime;
}
