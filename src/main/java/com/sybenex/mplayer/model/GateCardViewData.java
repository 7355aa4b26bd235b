/*
 * Gson model for one gate card view: a CardViewType number and the CardViewGroups list that
 * GateCardData walks to find its cards.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GateCardViewData
{
    @SerializedName("CardViewType")
    int type;

    /**
     * Null when the key is missing; GateCardData.isNotEmpty checks for that before use.
     */
    @SerializedName("CardViewGroups")
    List<CardViewGroupData> cardViewGroupDataList;

    public List<CardViewGroupData> getCardViewGroupDataList()
    {
        return cardViewGroupDataList;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "GateCardViewData{" +
               "type=" + type +
               ", cardViewGroupDataList=" + cardViewGroupDataList +
               '}';
    }
}
