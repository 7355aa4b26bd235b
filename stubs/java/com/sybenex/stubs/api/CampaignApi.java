// Stand-in for the platform's campaign endpoint (see ApiServer): the campaigns placed at a
// placement, kept in memory as the tests set them; a placement nobody set has none.
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CampaignApi {
    private final Map<String, JSONArray> campaigns = new HashMap<>();

    CampaignApi(ApiServer server) {
        server.route("GET", "/campaigns/v1\\.0/placements/([^/]+)/campaigns", call -> {
            synchronized (this) {
                JSONArray placed = campaigns.get(call.path.group(1));
                return new JSONObject().put("campaigns", placed == null ? new JSONArray() : placed);
            }
        });
    }

    /** The campaigns placed at the placement, as the service answers them. */
    public synchronized void setCampaigns(String placement, JSONArray placed) {
        campaigns.put(placement, placed);
    }
}
