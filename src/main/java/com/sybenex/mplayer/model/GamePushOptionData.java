/*
 * Gson model for a push option response. The GameOptions JSON array becomes a list of
 * GameOptionItem, each with an app group id, a name, an order and an enabled flag. Getters expose
 * the parsed values, and each item also carries one public mutable flag.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GamePushOptionData
{
    public static class GameOptionItem
    {
        @SerializedName("AppGroupId")
        int appGroupId;

        @SerializedName("Enabled")
        boolean enable;

        @SerializedName("Order")
        int order;

        @SerializedName("AppGroupName")
        String appGroupName;

        /**
         * Has no SerializedName, so Gson maps it by its field name. The no-argument constructor
         * starts it false, and callers write it directly.
         */
        public boolean isCategoryOpened;

        public int getAppGroupId()
        {
            return appGroupId;
        }

        public boolean isEnable()
        {
            return enable;
        }

        public int getOrder()
        {
            return order;
        }

        public String getAppGroupName()
        {
            return appGroupName;
        }

        @Override
        public String toString()
        {
            return "optionItem{" +
                   "enable=" + enable +
                   ", appGroupId='" + appGroupId + '\'' +
                   ", order='" + order + '\'' +
                   ", appGroupName='" + appGroupName + '\'' +
                   '}';
        }

        public GameOptionItem()
        {
            isCategoryOpened = false;
        }
    }

    @SerializedName("GameOptions")
    ArrayList<GamePushOptionData.GameOptionItem> optionItems;

    public GamePushOptionData()
    {
    }

    /**
     * Returns the parsed list itself, or null when the response had no GameOptions key.
     */
    public ArrayList<GameOptionItem> getOptions()
    {
        return optionItems;
    }

    @Override
    public String toString()
    {
        return "GamePushOptionData{" +
               ", optionItems=" + optionItems +
               '}';
    }

}
