// Stand-in for the platform's friend lists (see ApiServer): friends on the service itself
// ("plaync") and on Facebook ("facebook", whose list the service reads with the caller's Facebook
// token, here the stand-in Facebook SDK's), as tests make users friends; a page at a time.
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendApi {
    public static final int INVALID_FACEBOOK_TOKEN = 4070;
    public static final int NO_FACEBOOK_ACCOUNT = 14010;

    private final Map<String, Set<ApiServer.User>> friends = new HashMap<>();

    FriendApi(ApiServer server) {
        server.route("GET", "/friends/v1\\.0/([^/]+)/([^/]+)/friends", call -> {
            ApiServer.User user = server.sessionUser(call);
            call.param("app_id");
            if (!user.gameAccountId.equals(call.path.group(1))) {
                throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "not the session's game account");
            }
            boolean facebook = call.path.group(2).equals("facebook");
            if (facebook) {
                String account = server.users.accountOf(user, "facebook");
                if (account == null) throw new ApiServer.ApiError(NO_FACEBOOK_ACCOUNT, "no facebook account");
                if (!("fb-stand-in:" + account).equals(call.params.optString("access_token"))) {
                    throw new ApiServer.ApiError(INVALID_FACEBOOK_TOKEN, "not the token of the user's facebook account");
                }
            }
            int index = Integer.parseInt(call.param("page_index"));
            int size = Integer.parseInt(call.param("page_size"));
            synchronized (this) {
                // A Facebook friend is listed when the friend has a Facebook account too.
                List<ApiServer.User> all = new ArrayList<>();
                for (ApiServer.User friend : friendsOf(call.path.group(2), user)) {
                    if (!facebook || server.users.accountOf(friend, "facebook") != null) all.add(friend);
                }
                JSONArray page = new JSONArray();
                for (ApiServer.User friend : all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size))) {
                    JSONObject json = new JSONObject().put("game_account_id", friend.gameAccountId).put("user_name", friend.userName);
                    if (facebook) {
                        json.put("external_friend_user_alias", friend.userName).put("external_friend_image_uri",
                                "https://graph.facebook.com/" + server.users.accountOf(friend, "facebook") + "/picture");
                    }
                    page.put(json);
                }
                return new JSONObject().put("total_count", all.size()).put("game_friends", page);
            }
        });
    }

    private Set<ApiServer.User> friendsOf(String providerCode, ApiServer.User user) {
        return friends.computeIfAbsent(providerCode + ":" + user.userId, k -> new LinkedHashSet<>());
    }

    /** Makes the two users friends at the provider ("plaync" or "facebook"). */
    public synchronized void addFriends(String providerCode, ApiServer.User one, ApiServer.User other) {
        friendsOf(providerCode, one).add(other);
        friendsOf(providerCode, other).add(one);
    }
}
