/*
 * Builds the connect request for "/Sts/Connect". setParams stores the values, and toPacket writes
 * each one as a tag inside a Connect element. It then prefixes the element with a "POST <name>
 * STS/1.0" request line, an "l:" length line and a blank line. setParams has to run before
 * toPacket, or the field defaults are serialised.
 */
package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.util.StringUtils;

public class Connection extends Packet {
    public static final String NAME = "/Sts/Connect";

    private String mAddress;
    private int mPId;
    private int mConnType;
    private int mBuild;
    private int mProgramId;
    private int mProductType;
    private int mAppIndex;
    private long mEpoch;

    public Connection() {
        super(NAME);
    }

    public void setParams(String address, int pId, int connType, int build, int programId, int productType, int appIndex, long epoch) {
        mAddress = address;
        mPId = pId;
        mConnType = connType;
        mBuild = build;
        mProgramId = programId;
        mProductType = productType;
        mAppIndex = appIndex;
        mEpoch = epoch;
    }

    @Override
    public String toPacket() {
        StringBuilder content = new StringBuilder();
        StringBuilder body = new StringBuilder();

        StringUtils.hugToTag(body, "Address", mAddress);
        StringUtils.hugToTag(body, "Process", mPId);
        StringUtils.hugToTag(body, "ConnType", mConnType);
        StringUtils.hugToTag(body, "Build", mBuild);
        StringUtils.hugToTag(body, "Program", mProgramId);
        StringUtils.hugToTag(body, "ProductType", mProductType);
        StringUtils.hugToTag(body, "AppIndex", mAppIndex);
        // The long epoch is passed as its string form.
        StringUtils.hugToTag(body, "Epoch", String.valueOf(mEpoch));

        StringUtils.hugToTag(content, "Connect", body.toString());
        // The trailing CRLF belongs to the content, so it is counted in the "l:" length.
        content.append("\r\n");

        StringBuilder builder = new StringBuilder();
        builder.append(Method.POST).append(" ").append(getName()).append(" STS/1.0\r\n");
        // The length counts bytes in the platform default charset, not characters. Unlike an IQ
        // there is no "s:" transaction line.
        builder.append("l:").append(content.toString().getBytes().length).append("\r\n").append("\r\n");

        builder.append(content.toString());

        return builder.toString();
    }
}
