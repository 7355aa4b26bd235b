/*
 * Gson-mapped group of cards: a group code, the group's position from CardViewOrder, and the
 * CardViewData entries it holds.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardViewGroupData {
    @SerializedName("CardViewGroupCode")        String groupCode;
    @SerializedName("CardViewOrder")            int order;
    @SerializedName("CardViews")                List<CardViewData> cardViewDataList;

    /**
     * Returns the parsed list as it is, null if the response had no CardViews field; its entries
     * are not sorted here.
     */
    public List<CardViewData> getCardViewDataList() {
        return cardViewDataList;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "CardViewGroupData{" +
                "groupCode='" + groupCode + '\'' +
                ", order=" + order +
                ", cardViewDataList=" + cardViewDataList +
                '}';
    }
}
