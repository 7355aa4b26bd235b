// Stand-in for the service's push request endpoint (see ApiServer): a signed-in caller's push for
// a user goes, as its data pairs, to each device token that the user registered with the push
// endpoints (AccountApi), queued for the stand-in messaging client to deliver.
package com.sybenex.stubs.api;

import com.sybenex.stubs.push.MessagingClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YetiPushApi {
    YetiPushApi(ApiServer server) {
        // The user is named as the push registrations name it: "user_key" or "game_account_id".
        server.route("POST", "/yeti/v1\\.0/push/request_push", call -> {
            server.sessionUser(call);
            String idKey = call.params.has("user_key") ? "user_key" : "game_account_id";
            List<String> tokens = server.accounts.pushTokens(idKey, call.param(idKey));
            JSONObject data = call.params.optJSONObject("data");
            if (data == null) throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "data is required");
            if (tokens.isEmpty()) throw new ApiServer.ApiError(AccountApi.PUSH_DEVICE_NOT_FOUND, "no device token registered");
            Map<String, String> message = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.put(key, String.valueOf(data.get(key)));
            }
            for (String token : tokens) MessagingClient.queue(token, message);
            return null;
        });
    }
}
