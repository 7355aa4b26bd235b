// Stand-in for the service's sign-up and guardian consent (see ApiServer). The sign-up page keeps
// the birth date of a sign-up session whose terms were agreed; POST /users/v1.0/signup then signs
// the account up, unless that birth date is under the age limit and no guardian token of the
// session comes with it, which is answered 24902 with a guardian session. The guardian endpoints
// give that token: meet_age_limit when the birth date meets the limit, or the guardian's email
// path (a six-digit code sent to the guardian's address, kept in the mailbox here, then verified
// and agreed to).
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignUpApi {
    public static final int GUARDIAN_REQUIRED = 24902;
    public static final int UNDER_AGE_LIMIT = 24903;
    public static final int CODE_MISMATCH = 3303;
    /** Below this age signing up needs a guardian's consent. */
    static final int AGE_LIMIT = 14;

    private final Map<String, LocalDate> births = new HashMap<>();
    /** Guardian sessions, email token ids, verified email tokens and guardian tokens: their sign-up session. */
    private final Map<String, String> guardianSessions = new HashMap<>();
    private final Map<String, String> emailTokens = new HashMap<>();
    private final Map<String, String> verifiedEmails = new HashMap<>();
    private final Map<String, String> guardianTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** The last code sent to each guardian's email address. */
    public final Map<String, String> mailbox = new HashMap<>();

    SignUpApi(ApiServer server) {
        server.route("POST", "/users/v1\\.0/signup", call -> {
            String session = call.param("signup_session");
            synchronized (this) {
                LocalDate born = births.get(session);
                if (born == null) throw new ApiServer.ApiError(ApiServer.INVALID_SESSION, "the sign-up page was not completed");
                JSONObject policy = call.params.optJSONObject("market_policy_token");
                String guardianToken = policy == null ? null : policy.optString("guardian_token");
                if (underAge(born) && !session.equals(guardianTokens.get(guardianToken))) {
                    String guardianSession = UUID.randomUUID().toString();
                    guardianSessions.put(guardianSession, session);
                    ApiServer.ApiError error = new ApiServer.ApiError(GUARDIAN_REQUIRED, "a guardian's consent is required");
                    error.extras = new JSONObject().put("guardian_session", guardianSession);
                    throw error;
                }
                ApiServer.User user = server.signUp(session);
                if (user == null) throw new ApiServer.ApiError(ApiServer.INVALID_SESSION, "unknown sign-up session");
                births.remove(session);
                return new JSONObject().put("login_token", server.newAuthnToken(user));
            }
        });
        server.route("GET", "/guardian/v1\\.0/policies", call -> new JSONObject()
                .put("policies", new JSONArray().put(new JSONObject().put("age_limit", String.valueOf(AGE_LIMIT)))));
        server.route("POST", "/guardian/v1\\.0/sessions/([^/]+)/meet_age_limit", call -> {
            synchronized (this) {
                String session = signUpOf(call);
                if (underAge(births.get(session))) {
                    throw new ApiServer.ApiError(UNDER_AGE_LIMIT, "the birth date is under the age limit");
                }
                return guardianToken(session);
            }
        });
        server.route("POST", "/guardian/v1\\.0/sessions/([^/]+)/email/send", call -> {
            String email = call.param("guardian_email");
            synchronized (this) {
                String emailTokenId = UUID.randomUUID().toString();
                emailTokens.put(emailTokenId, signUpOf(call));
                codes.put(emailTokenId, String.format("%06d", new SecureRandom().nextInt(1000000)));
                mailbox.put(email, codes.get(emailTokenId));
                return new JSONObject().put("email_token_id", emailTokenId);
            }
        });
        server.route("POST", "/guardian/v1\\.0/sessions/([^/]+)/email/verify", call -> {
            String emailTokenId = call.param("email_token_id");
            String code = call.param("email_token_secret");
            synchronized (this) {
                String session = signUpOf(call);
                if (!session.equals(emailTokens.get(emailTokenId)) || !code.equals(codes.get(emailTokenId))) {
                    throw new ApiServer.ApiError(CODE_MISMATCH, "the code does not match");
                }
                emailTokens.remove(emailTokenId);
                String verified = UUID.randomUUID().toString();
                verifiedEmails.put(verified, session);
                return new JSONObject().put("verified_guardian_email_token", verified);
            }
        });
        server.route("POST", "/guardian/v1\\.0/sessions/([^/]+)/agree", call -> {
            String verified = call.param("verified_guardian_email_token");
            synchronized (this) {
                String session = signUpOf(call);
                if (!session.equals(verifiedEmails.remove(verified))) {
                    throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "the guardian's email is not verified");
                }
                return guardianToken(session);
            }
        });
    }

    /** The sign-up page's form for the session: the terms agreed to and the birth date. */
    synchronized void agree(String signupSession, LocalDate born) {
        births.put(signupSession, born);
    }

    private static boolean underAge(LocalDate born) {
        return Period.between(born, LocalDate.now()).getYears() < AGE_LIMIT;
    }

    private String signUpOf(ApiServer.Call call) {
        String session = guardianSessions.get(call.path.group(1));
        if (session == null) throw new ApiServer.ApiError(ApiServer.INVALID_SESSION, "unknown guardian session");
        return session;
    }

    private JSONObject guardianToken(String signupSession) throws org.json.JSONException {
        String token = UUID.randomUUID().toString();
        guardianTokens.put(token, signupSession);
        return new JSONObject().put("guardian_token", token);
    }
}
