/*
 * Holds a game card's viewport width and height. Gson reads them from the JSON keys ViewportWidth
 * and ViewportHeight, and the setters overwrite them later. Serializable lets the object be
 * serialized along with whatever holds it.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A card's "Configure" record from the game list: the size of the game's viewport on the PC.
 */
public class ConfigureData implements Serializable {
    /**
     * Gson leaves a field at 0 when its key is absent from the JSON.
     */
    @SerializedName("ViewportWidth")            int width;
    @SerializedName("ViewportHeight")           int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ConfigureData{width=" + width + ", height=" + height + '}';
    }

    /** The viewport the PC reported last (AgentStatus), kept with the card by the streaming screen. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
