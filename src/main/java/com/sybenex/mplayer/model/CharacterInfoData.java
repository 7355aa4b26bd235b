/*
 * Holds one character's summary keyed by roomId, with every figure kept as a String exactly as
 * passed to the constructor. The class has no setters, and it is Serializable.
 */
package com.sybenex.mplayer.model;

import java.io.Serializable;

public class CharacterInfoData implements Serializable {

    String roomId;
    String exp;
    String item;
    String money;
    String kill;
    String thumbnail;

    /**
     * Stores the arguments unchanged; null or non-numeric text is accepted, because no field is
     * parsed or checked.
     */
    public CharacterInfoData(
            String roomId,
            String exp,
            String item,
            String money,
            String kill,
            String thumbnail) {

        this.roomId = roomId;
        this.exp = exp;
        this.item = item;
        this.money = money;
        this.kill = kill;
        this.thumbnail = thumbnail;
    }

    public String getExp() {
        return exp;
    }

    public String getItem() {
        return item;
    }

    public String getKill() {
        return kill;
    }

    public String getMoney() {
        return money;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "CharacterInfoData{" +
                "roomId=" + roomId +
                ", exp=" + exp +
                ", item=" + item +
                ", money=" + money +
                ", kill=" + kill +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
