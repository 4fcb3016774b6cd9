package com.selravan.kids.mvp.terminalinfo;

/**
 * Receives the text an edit dialog ends with.
 */
public interface TerminalInfoCallBack {
    void inputOver(String content);
}
