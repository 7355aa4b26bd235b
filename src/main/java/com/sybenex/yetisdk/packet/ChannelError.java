/*
 * Holds an error reported by the server: a required code plus optional server, module, line and
 * text values. The code is fixed at construction, and the other four are filled in through setters
 * afterwards. They stay 0 or null until set, which is also how toString prints them.
 */
package com.sybenex.yetisdk.packet;

/**
 * 예티 서버에서 수신된 에러 코드 및 에러 텍스트를 를 관리한다.
 */

public class ChannelError {

    private int code;
    private int server;
    private int module;
    private int line;
    private String text;

    public ChannelError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public void setLine(int line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return "ChannelError{" +
                "Code=" + code +
                ", Server=" + server +
                ", Module=" + module +
                ", Line=" + line +
                ", Text='" + text + '\'' +
                '}';
    }
}
