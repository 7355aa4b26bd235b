/*
 * Request to /YetiSignaling/UpdateDevice that carries a user type and five device identifier
 * strings, all set through configure. buildBody always writes UserType, then adds each string in a
 * fixed order only when it is non-empty. The Provider rebuilds an instance from a reply and keeps
 * the decoded XML as its source id.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * 유저에 연결된 Device를 등록/수정한다.
 */

public class UpdateDevice extends Iq {

    private int userType;
    private String deviceKey;
    private String agentDeviceId;
    private String agentDeviceAlias;
    private String appDeviceId;
    private String appDeviceAlias;

    /**
     * 패킷 생성자.
     */
    public UpdateDevice() {
        super("/YetiSignaling/UpdateDevice");
    }

    @Override
    protected String buildBody() {
        StringBuilder body = new StringBuilder();
        XmlBuilder.appendIntElement(body, "UserType", userType);
        // Each optional field is tested with TextUtils.isEmpty, so null and "" are both skipped.
        // For example, setting only deviceKey "k1" gives UserType followed by DeviceKey k1.
        if (!TextUtils.isEmpty(deviceKey)) {
            XmlBuilder.appendTextElement(body, "DeviceKey", deviceKey);
        }
        if (!TextUtils.isEmpty(agentDeviceId)) {
            XmlBuilder.appendTextElement(body, "AgentDeviceId", agentDeviceId);
        }
        if (!TextUtils.isEmpty(agentDeviceAlias)) {
            XmlBuilder.appendTextElement(body, "AgentDeviceAlias", agentDeviceAlias);
        }
        if (!TextUtils.isEmpty(appDeviceId)) {
            XmlBuilder.appendTextElement(body, "AppDeviceId", appDeviceId);
        }
        if (!TextUtils.isEmpty(appDeviceAlias)) {
            XmlBuilder.appendTextElement(body, "AppDeviceAlias", appDeviceAlias);
        }
        return body.toString();
    }

    public void configure(int userType, String deviceKey, String agentDeviceId, String agentDeviceAlias, String appDeviceId, String appDeviceAlias) {
        // Values are only stored here; none of them is checked until buildBody runs.
        this.userType = userType;
        this.deviceKey = deviceKey;
        this.agentDeviceId = agentDeviceId;
        this.agentDeviceAlias = agentDeviceAlias;
        this.appDeviceId = appDeviceId;
        this.appDeviceAlias = appDeviceAlias;
    }

    public static class Provider implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            UpdateDevice updateDevice = new UpdateDevice();
            updateDevice.setSourceId(Codec.decode(xml).toString());
            return updateDevice;
        }
    }
}
