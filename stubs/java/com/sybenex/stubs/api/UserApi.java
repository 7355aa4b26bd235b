// Stand-in for the platform's user endpoints beyond AccountApi's (see ApiServer): the user's game
// accounts in each game (as tests add them), the link of a Facebook account (by the stand-in
// Facebook SDK's token) and game profile images, chosen by type and key or uploaded (Base64) with
// a one-time token, kept in memory.
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserApi {
    public static final int NO_PROFILE_IMAGE = 14004;
    public static final int ACCOUNT_IN_USE = 14009;

    private final ApiServer server;
    private final Map<String, List<String>> gameAccounts = new HashMap<>();
    private final Map<String, JSONObject> profileImages = new HashMap<>();
    private final Map<String, ApiServer.User> imageTokens = new HashMap<>();
    /** The linked accounts ("provider:subject") and their users. */
    private final Map<String, ApiServer.User> links = new HashMap<>();

    UserApi(ApiServer server) {
        this.server = server;
        server.route("GET", "/users/v1\\.0/me/games/([^/]+)/accounts", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                JSONArray accounts = new JSONArray();
                for (String id : gameAccounts.getOrDefault(user.userId + "/" + call.path.group(1), new ArrayList<>())) {
                    accounts.put(new JSONObject().put("game_account_id", id).put("game_code", call.path.group(1)));
                }
                return accounts;
            }
        });
        server.route("POST", "/users/v1\\.0/me/external_account/link", call -> {
            ApiServer.User user = server.sessionUser(call);
            call.param("app_id");
            String token = call.param("authn_token");
            if (!"facebook".equals(call.param("auth_provider_code")) || !token.startsWith("fb-stand-in:")) {
                throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "bad facebook token");
            }
            synchronized (this) {
                ApiServer.User linked = links.putIfAbsent("facebook:" + token.substring(12), user);
                if (linked != null && linked != user) throw new ApiServer.ApiError(ACCOUNT_IN_USE, "account linked to another user");
                return null;
            }
        });
        server.route("POST", "/profileimage/v1\\.0/token", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                String token = UUID.randomUUID().toString();
                imageTokens.put(token, user);
                return new JSONObject().put("token", token);
            }
        });
        server.route("GET", "/profileimage/v1\\.0/game_profile_images/([^/]+)", call -> {
            server.sessionUser(call);
            synchronized (this) {
                return profileImage(call.path.group(1));
            }
        });
        // An upload carries the image and the token; a choice carries image_type and image_key.
        // Other values (the caller's extra data) are kept with the image.
        server.route("POST", "/profileimage/v1\\.0/my/game_profile_images/([^/]+)", call -> {
            ApiServer.User user = owner(call);
            synchronized (this) {
                JSONObject image = new JSONObject(call.params.toString());
                if (image.has("image")) {
                    if (imageTokens.remove(image.remove("token")) != user) {
                        throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "invalid upload token");
                    }
                    Base64.getDecoder().decode(image.getString("image"));
                    image.put("image_type", "custom").put("image_key", UUID.randomUUID().toString());
                } else {
                    call.param("image_type");
                    call.param("image_key");
                }
                profileImages.put(user.gameAccountId, image.put("game_account_id", user.gameAccountId));
                return image;
            }
        });
        server.route("DELETE", "/profileimage/v1\\.0/my/game_profile_images/([^/]+)", call -> {
            ApiServer.User user = owner(call);
            synchronized (this) {
                profileImage(user.gameAccountId);
                profileImages.remove(user.gameAccountId);
                return null;
            }
        });
    }

    /** The session user, whose game account the path must name. */
    private ApiServer.User owner(ApiServer.Call call) {
        ApiServer.User user = server.sessionUser(call);
        if (!user.gameAccountId.equals(call.path.group(1))) {
            throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "not the session's game account");
        }
        return user;
    }

    private JSONObject profileImage(String gameAccountId) {
        JSONObject image = profileImages.get(gameAccountId);
        if (image == null) throw new ApiServer.ApiError(NO_PROFILE_IMAGE, "no profile image");
        return image;
    }

    /** The user's account (its subject) at the provider, the one signed in with or a linked one; or null. */
    public synchronized String accountOf(ApiServer.User user, String providerCode) {
        if (providerCode.equals(user.providerCode)) return user.loginName;
        for (Map.Entry<String, ApiServer.User> link : links.entrySet()) {
            if (link.getValue() == user && link.getKey().startsWith(providerCode + ":")) {
                return link.getKey().substring(providerCode.length() + 1);
            }
        }
        return null;
    }

    /** Gives the user a new game account in the game; its id. */
    public synchronized String addGameAccount(ApiServer.User user, String gameCode) {
        String id = UUID.randomUUID().toString();
        gameAccounts.computeIfAbsent(user.userId + "/" + gameCode, k -> new ArrayList<>()).add(id);
        return id;
    }
}
