/*
 * Gson model for one page of push history: a HasMore flag and a Pushs array of PushItem entries.
 * PushItem.getGameMessageData turns a raw entry into a GameMessageData. It parses AcceptDate into
 * a timestamp through Utils and carries the read flag over as isChecked.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;
import com.sybenex.mplayer.common.utils.Utils;

import java.util.ArrayList;

public class ListPushsData
{
    /**
     * A separate wrapper with an int content field; PushItem's own ViewYn key is read as a
     * boolean, not as this type.
     */
    public static class ViewYn
    {
        @SerializedName("content")
        int content;

        @Override
        public String toString()
        {
            return "ViewYn{" +
                   "content=" + content +
                   '}';
        }
    }

    public static class PushItem
    {
        @SerializedName("ViewYn")
        boolean viewYn;

        @SerializedName("Title")
        String title;

        @SerializedName("Message")
        String message;

        @SerializedName("AcceptId")
        String acceptId;

        @SerializedName("AcceptDate")
        String acceptDate;

        public String getAcceptDate()
        {
            return acceptDate;
        }

        public String getAcceptId()
        {
            return acceptId;
        }

        /**
         * Builds a new object on each call, so flags set on an earlier result are not kept. The
         * accept date string goes through Utils.getDateFromLongFormat and getTime to become the
         * timestamp, and viewYn becomes the checked state.
         */
        public GameMessageData getGameMessageData()
        {
            return new GameMessageData(title, message, Utils.getDateFromLongFormat(acceptDate).getTime(), viewYN());
        }

        public String getMessage()
        {
            return message;
        }

        public String getTitle()
        {
            return title;
        }

        @Override
        public String toString()
        {
            return "PushItem{" +
                   "viewYn=" + viewYn +
                   ", title='" + title + '\'' +
                   ", message='" + message + '\'' +
                   ", acceptId='" + acceptId + '\'' +
                   ", acceptDate='" + acceptDate + '\'' +
                   '}';
        }

        public boolean viewYN()
        {
            return viewYn;
        }
    }

    /**
     * Returned unchanged by hasMore(); this class does no paging itself.
     */
    @SerializedName("HasMore")
    boolean hasMore;

    @SerializedName("Pushs")
    ArrayList<PushItem> pushItems;

    /**
     * Returns the parsed list itself, or null when the response had no Pushs key.
     */
    public ArrayList<PushItem> getPushes()
    {
        return pushItems;
    }

    public boolean hasMore()
    {
        return hasMore;
    }

    @Override
    public String toString()
    {
        return "ListPushsData{" +
               "hasMore=" + hasMore +
               ", pushs=" + pushItems +
               ", hasMore=" + hasMore +
               '}';
    }

}
