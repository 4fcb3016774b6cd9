package com.selravan.kids.bean;

/**
 * A watch's avatar file and name for the header pager.
 */
public class TerminalIcon {
    public String imagePath;
    public String terminalName;

    public TerminalIcon(String imagePath, String terminalName) {
        this.imagePath = imagePath;
        this.terminalName = terminalName;
    }
}
