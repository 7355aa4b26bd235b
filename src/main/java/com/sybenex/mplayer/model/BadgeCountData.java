/*
 * Gson-mapped badge counts for pushed messages: a total plus one PushItem per game, each
 * identified by playAppId and gameClientId and carrying its own count.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BadgeCountData {

    /** 전체 메세지 전송 갯수 */
    @SerializedName("TotalCount")           int         totalCount;
    /** 게임별 메세지 전송 데이터 */
    @SerializedName("Games")                ArrayList<PushItem> PushItems;

    /**
     * Returns the deserialized list itself, which Gson leaves null if the response has no Games
     * field.
     */
    public ArrayList<PushItem> getPushes() {
        return PushItems;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "BadgeCountData{" +
                "totalCount=" + totalCount +
                "PushItems=" + PushItems +
                '}';
    }

    /**
     * One entry of the Games array; Gson fills its fields from the JSON keys shown.
     */
    public static class PushItem {
        @SerializedName("PlayAppId")            String      playAppId;
        @SerializedName("GameClientId")         String      gameClientId;
        @SerializedName("Count")                int         count;

        public int getCount() {
            return count;
        }

        public String getGameClientId() {
            return gameClientId;
        }

        public String getPlayAppId() {
            return playAppId;
        }

        @Override
        public String toString() {
            return "GameItem{" +
                    "playAppId='" + playAppId + '\'' +
                    ", count=" + count +
                    '}';
        }
    }
}
