/*
 * An error record whose code is fixed at construction, while server, module, line and text are set
 * later through setters. Until they are set, the ints read 0 and the text is null. toString labels
 * the record "ChannelError".
 */
package com.sybenex.android.mop.cligate.packet;

public class CliGateError {
    private int mCode;
    private int mServer;
    private int mModule;
    private int mLine;
    private String mText;

    public CliGateError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public int getLine() {
        return mLine;
    }

    public int getModule() {
        return mModule;
    }

    public int getServer() {
        return mServer;
    }

    public String getText() {
        return mText;
    }

    public void setLine(int line) {
        mLine = line;
    }

    public void setModule(int module) {
        mModule = module;
    }

    public void setServer(int server) {
        mServer = server;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return "ChannelError{" +
                "Code=" + mCode +
                ", Server=" + mServer +
                ", Module=" + mModule +
                ", Line=" + mLine +
                ", Text='" + mText + '\'' +
                '}';
    }
}
