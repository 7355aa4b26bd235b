/*
 * Gson model for a gate card response: a status code plus a list of card views, each holding
 * groups of CardViewData. getAllCardData reaches only the first view's first group, and isNotEmpty
 * guards that path.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GateCardData
{
    @SerializedName("GateCardViewStatus")
    int status;

    @SerializedName("GateCardViews")
    List<GateCardViewData> gateCardViewDataList;

    public List<GateCardViewData> getGateCardViewDataList()
    {
        return gateCardViewDataList;
    }

    public int getStatus()
    {
        return status;
    }

    @Override
    public String toString()
    {
        return "GateCardData{" +
               "status=" + status +
               ", gateCardViewDataList=" + gateCardViewDataList +
               '}';
    }

    /**
     * Returns the first group's list itself, not a copy, so cards in later groups or later views
     * are never included. When any level is null or empty it returns a fresh empty list instead.
     */
    public List<CardViewData> getAllCardData()
    {
        if (isNotEmpty()) {
            return gateCardViewDataList.get(0).getCardViewGroupDataList().get(0).getCardViewDataList();
        } else {
            return new ArrayList<CardViewData>();
        }
    }

    /**
     * Checks each level in the order the path is walked, so the && short-circuit stops before any
     * get(0) on a null or empty list. A true result means getAllCardData returns at least one
     * card.
     */
    public boolean isNotEmpty() {
        return (getGateCardViewDataList() != null
                && getGateCardViewDataList().size() > 0
                && getGateCardViewDataList().get(0).getCardViewGroupDataList() != null
                && getGateCardViewDataList().get(0).getCardViewGroupDataList().size() > 0
                && getGateCardViewDataList().get(0).getCardViewGroupDataList().get(0).getCardViewDataList() != null
                && getGateCardViewDataList().get(0).getCardViewGroupDataList().get(0).getCardViewDataList().size() > 0);
    }
}
