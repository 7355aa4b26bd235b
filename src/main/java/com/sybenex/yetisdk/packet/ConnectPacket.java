/*
 * Builds the connection request for the /Sts/Connect path. The caller stores eight connection
 * values through configure and then calls serialize. serialize writes each value as a child of one
 * Connect element and puts a POST request line and a length line in front. Unlike Iq packets, it
 * has no s: transaction line and no Request wrapper.
 */
package com.sybenex.yetisdk.packet;

import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * Yeti 서버와 연결을 시도한다.
 *
 */

public class ConnectPacket extends Packet2 {

    private String address;
    private int process;
    private int connType;
    private int build;
    private int program;
    private int productType;
    private int appIndex;
    private long epoch;

    public ConnectPacket() {
        super("/Sts/Connect");
    }

    /**
     * 연결 데이터를 설정한다.
     *
     */
    public void configure(String address
            , int process
            , int connType
            , int build
            , int program
            , int productType
            , int appIndex
            , long epoch) {
        this.address = address;
        this.process = process;
        this.connType = connType;
        this.build = build;
        this.program = program;
        this.productType = productType;
        this.appIndex = appIndex;
        this.epoch = epoch;
    }

    @Override
    public String serialize() {
        StringBuilder body = new StringBuilder();
        StringBuilder connect = new StringBuilder();
        XmlBuilder.appendTextElement(connect, "Address", address);
        XmlBuilder.appendIntElement(connect, "Process", process);
        XmlBuilder.appendIntElement(connect, "ConnType", connType);
        XmlBuilder.appendIntElement(connect, "Build", build);
        XmlBuilder.appendIntElement(connect, "Program", program);
        XmlBuilder.appendIntElement(connect, "ProductType", productType);
        XmlBuilder.appendIntElement(connect, "AppIndex", appIndex);
        // epoch is a long, so it goes through String.valueOf and is written as a text element
        // rather than an int element.
        XmlBuilder.appendTextElement(connect, "Epoch", String.valueOf(epoch));
        XmlBuilder.appendElement(body, "Connect", connect.toString(), false);
        body.append("\r\n");
        // The l: value counts the bytes of the body in the platform default charset, trailing CRLF
        // included, not its characters.
        return Method2.POST + " " + getUri() + " STS/1.0\r\n" +
                "l:" + body.toString().getBytes().length + "\r\n" +
                "\r\n" +
                body.toString();
    }
}
