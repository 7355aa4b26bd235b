/*
 * Gson-mapped description of one game card: game and client codes, publisher, character and server
 * details, a play status from Status and a server type from ServerType. The class also compares
 * cards by their order field, so any instance can serve as the Comparator when sorting a card
 * list. Callers set badgeCount through setBadgeCount after parsing.
 */
package com.sybenex.mplayer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class CardViewData implements Serializable, Comparator<CardViewData> {

    /**
     * Values for the status field; setStatus accepts any int, so nothing enforces these values.
     */
    public static class Status {
        // Play 관련 정보 깂
        public final static int START_NECESSARY = 0;  //상태 체크 필요
        public final static int PLAY_AVAILABLE = 1;  //플레이 가능
        public final static int SECURITY_CODE_NOT_REGISTER = 2; //모바일 안심번호 미등록
        public final static int DEVICE_OVER_REGISTERED = 3; //단말 등록 수 초과
        public final static int LAUNCHER_NOT_AVAILABLE = -1;    //런처가 아직 지원되지 않는 게임
    }

    /**
     * Values for the serverType field.
     */
    public static class ServerType {
        public final static int TEST = 0;
        public final static int LIVE = 1;
    }
    @SerializedName("GameCode")                 String    gameCode;
    @SerializedName("Order")                    int       order;             //카드 순서
    @SerializedName("Status")                   int       status;           //START_NECESSARY, PLAY_AVAILABLE,  SECURITY_CODE_NOT_REGISTER, DEVICE_OVER_REGISTERED
    @SerializedName("ServerType")               int       serverType;       //테스트 = 0, 라이브 = 1
    @SerializedName("AppId")                    String    playAppId;        // 런처에서 사용할 게임 코드값
    @SerializedName("GameClientId")             String    gameClientId;     // 게임 클라이언트 코드값
    @SerializedName("Publisher")                String    publisher;        // 퍼블리셔 코드값
    @SerializedName("PublisherDisplayName")     String    publisherDisplayName; // 퍼블리셔 표시 이름
    @SerializedName("RoomId")                   String    roomId;           // 캐릭터 정보 요청 시 사용되는 값
    @SerializedName("CharacterName")            String    characterName;    // 캐릭터 명
    @SerializedName("ClassImageUrl")            String    classImageUrl;    // 캐릭터 직업 이미지
    @SerializedName("ServerName")               String    serverName;       // 게임이 위치하는 서버명
    @SerializedName("KeyboardEnable")           boolean    keyboardEnable;   // keyboard value
    /**
     * Nested settings object; Gson leaves it null when the response omits Configure.
     */
    @SerializedName("Configure")                ConfigureData configure;
    @SerializedName("ClientLoginName")          String    clientLoginName;  // clientLoginName value
    @SerializedName("ClientUserName")           String    clientUserName;   // clientUserName value
    @SerializedName("ClientAuthProviderCode")   String    providerCode;   // providerCode value

    /** 전달받은 데이터에 붙이지 않는 Member. 전달받은 데이터를 합쳐서 UI처리를 해야하는 경우가 있을 경우 사용 */
    int badgeCount;

    /**
     * Ignores this instance and sorts ascending by order: an o1.order of 2 and an o2.order of 5
     * give -3, so o1 comes first, and equal orders compare as equal.
     */
    @Override
    public int compare(CardViewData o1, CardViewData o2) {
        return o1.order-o2.order;
    }

    public String getGameCode() {
        return gameCode;
    }

    public int getOrder() {
        return order;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Overwrites the status parsed from the response; there is no range check, so any int is
     * stored.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getServerType() {
        return serverType;
    }

    public String getPlayAppId() {
        return playAppId;
    }

    public String getGameClientId() {
        return gameClientId;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherDisplayName() {  return publisherDisplayName; }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Normalises a missing name to an empty string: null, empty and the literal text "null" in any
     * letter case all return "", so callers can display the result directly.
     */
    public String getCharacterName() {
        if (characterName == null)
            return "";

        if (characterName.isEmpty())
            return "";

        if (characterName.equalsIgnoreCase("null"))
            return "";

        return characterName;
    }

    public String getClassImageUrl() {
        return classImageUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean getKeyboardEnable() {
        return keyboardEnable;
    }

    public ConfigureData getConfigure() {
        return configure;
    }
    public String getClientLoginName() {
        return clientLoginName;
    }

    public String getClientUserName() {
        return clientUserName;
    }

    public String getProviderCode() {
        return providerCode;
    }

    /**
     * A card counts as empty when gameCode is null or empty, whatever the other fields hold.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(gameCode);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    @Override
    public String toString() {
        return "CardViewData{" +
                "gameCode='" + gameCode + '\'' +
                ", order=" + order +
                ", status='" + status + '\'' +
                ", serverType='" + serverType + '\'' +
                ", playAppId='" + playAppId + '\'' +
                ", gameClientId='" + gameClientId + '\'' +
                ", publisher='" + publisher + '\'' +
                ", publisherDisplayName='" + publisherDisplayName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", characterName='" + characterName + '\'' +
                ", classImageUrl='" + classImageUrl + '\'' +
                ", ServerName='" + serverName + '\'' +
                ", clientLoginName='" + clientLoginName + '\'' +
                ", clientUserName='" + clientUserName + '\'' +
                ", providerCode='" + providerCode + '\'' +
                ", keyboardEnable='" + keyboardEnable + '\'' +
                ", configure=" + configure +
                ", badgeCount=" + badgeCount +
                '}';
    }
}
