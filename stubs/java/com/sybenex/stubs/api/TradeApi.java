// Stand-in for the platform's item trade endpoints (a billing service, see ApiServer): a store in
// which no payment is ever made. It keeps the sales listed (as tests list them) and each user's
// favorite items; as nobody pays, no sale is sold, nothing is earned and nothing is delivered.
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TradeApi {
    /** The store's policy: how many sales a user may have listed at once. */
    private static final int SALE_LIMIT = 10;

    static class Sale {
        final String saleId = UUID.randomUUID().toString();
        final ApiServer.User seller;
        final String itemId;
        final long price;

        Sale(ApiServer.User seller, String itemId, long price) {
            this.seller = seller;
            this.itemId = itemId;
            this.price = price;
        }
    }

    private final List<Sale> sales = new ArrayList<>();
    private final Map<ApiServer.User, Set<String>> favorites = new HashMap<>();

    TradeApi(ApiServer server) {
        String base = "/mobile_trade/v2\\.0";
        server.route("POST", base + "/sales/valid", call -> {
            server.sessionUser(call);
            String itemId = call.params.optString("item_id");
            synchronized (this) {
                JSONArray listed = new JSONArray();
                for (Sale sale : sales) {
                    if (itemId.isEmpty() || itemId.equals(sale.itemId)) listed.put(saleJson(sale));
                }
                return new JSONObject().put("sales", listed);
            }
        });
        server.route("POST", base + "/sales/valid/current_state", call -> {
            server.sessionUser(call);
            JSONArray ids = call.params.optJSONArray("sale_ids");
            if (ids == null) throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "sale_ids is required");
            Set<String> asked = new HashSet<>();
            for (int i = 0; i < ids.length(); i++) asked.add(ids.getString(i));
            synchronized (this) {
                JSONArray states = new JSONArray();
                for (Sale sale : sales) {
                    if (asked.contains(sale.saleId)) states.put(saleJson(sale));
                }
                return new JSONObject().put("sales", states);
            }
        });
        // Prices come from sold sales only, and none is sold.
        server.route("POST", base + "/sales/average_sale_price", call -> {
            server.sessionUser(call);
            return new JSONObject().put("item_id", call.param("item_id")).put("sold_count", 0);
        });
        server.route("POST", base + "/sales/chart", call -> {
            server.sessionUser(call);
            return new JSONObject().put("item_id", call.param("item_id")).put("prices", new JSONArray());
        });
        server.route("GET", base + "/policies", call -> {
            server.sessionUser(call);
            return new JSONObject().put("sale_limit", SALE_LIMIT);
        });
        server.route("GET", base + "/me/sales/limit", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                return new JSONObject().put("sale_limit", SALE_LIMIT).put("sale_count", salesOf(user).length());
            }
        });
        server.route("GET", base + "/me/sales", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                return new JSONObject().put("sales", salesOf(user));
            }
        });
        // Earnings come from sold sales only, and none is sold.
        server.route("GET", base + "/me/earnings", call -> {
            server.sessionUser(call);
            return new JSONObject().put("earnings", new JSONArray());
        });
        server.route("GET", base + "/me/earnings/changes", call -> {
            server.sessionUser(call);
            return new JSONObject().put("changes", new JSONArray());
        });
        server.route("GET", base + "/me/favorites", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                return new JSONObject().put("item_ids", new JSONArray(favoritesOf(user)));
            }
        });
        server.route("POST", base + "/me/favorites", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                favoritesOf(user).add(call.param("item_id"));
                return null;
            }
        });
        server.route("DELETE", base + "/me/favorites", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                favoritesOf(user).remove(call.param("item_id"));
                return null;
            }
        });
    }

    /** The seller lists the item for sale at the price, as a game does. */
    public synchronized void addSale(ApiServer.User seller, String itemId, long price) {
        sales.add(new Sale(seller, itemId, price));
    }

    private JSONArray salesOf(ApiServer.User user) throws JSONException {
        JSONArray mine = new JSONArray();
        for (Sale sale : sales) {
            if (sale.seller == user) mine.put(saleJson(sale));
        }
        return mine;
    }

    private Set<String> favoritesOf(ApiServer.User user) {
        return favorites.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    /** A listed sale stays on sale: nobody pays for it. */
    private static JSONObject saleJson(Sale sale) throws JSONException {
        return new JSONObject().put("sale_id", sale.saleId).put("item_id", sale.itemId)
                .put("price", sale.price).put("state", "on_sale");
    }
}
