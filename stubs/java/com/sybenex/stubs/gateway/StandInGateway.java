/*
 * Stand-in for the gateway server (cligate) that com.sybenex.yetisdk reaches over TCP: STS framing
 * with XML bodies, the login that seals a premaster with the server's RSA key and then runs RC4 both
 * ways, the signaling, device and push requests the client sends, and the pushes it waits for.
 * Users, app devices, PCs with their games, security codes, pushes and push options are kept in
 * memory; the PC agent's and the game servers' part is played through the public methods below.
 */
package com.sybenex.stubs.gateway;

import com.sybenex.yetisdk.crypto.Rc4Cipher;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;
import com.sybenex.yetisdk.util.RsaKeyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 at the port of the system property "stubs.gateway.port" (6600, the
 * client's default, when unset; 0 takes a free port). The client reaches it when the
 * configuration's cligate value is "127.0.0.1:" + getPort().
 */
public class StandInGateway {
    /** Paired PCs per user; a security code is refused at this count. */
    public static final int MAX_DEVICES = 3;
    static final int CODE_SECONDS = 180;
    static final int[] CATEGORIES = {1, 2, 3};
    static final int USER_NOT_FOUND = 25704, DEVICE_LIMIT = 25718, NOT_FOUND = 404, BAD_REQUEST = 400;

    private final ServerSocket server;
    private final RSAPublicKey publicKey;
    private final RSAPrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private int nextId = 1;
    /** The sign-in server: the user id an authn token was issued to, or null. */
    private volatile java.util.function.Function<String, String> issuer;

    public StandInGateway() throws Exception {
        this(Integer.getInteger("stubs.gateway.port", 6600));
    }

    public StandInGateway(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(4096, random);
        java.security.KeyPair pair = generator.generateKeyPair();
        publicKey = (RSAPublicKey) pair.getPublic();
        privateKey = (RSAPrivateKey) pair.getPrivate();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Session session = new Session(server.accept());
                    sessions.add(session);
                    daemon(session::run);
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        drop();
    }

    // ---- what the other servers and the user's PC do -----------------------------------------

    /** Tokens that addUser did not give are checked with the sign-in server through this. */
    public void setIssuer(java.util.function.Function<String, String> issuer) {
        this.issuer = issuer;
    }

    /** Accepts authnToken (as the sign-in server issued it) as userId's login from now on. */
    public synchronized void addUser(String userId, String authnToken) {
        User user = findUser(userId);
        usersByToken.put(authnToken, user != null ? user : new User(userId));
    }

    /**
     * The PC agent entering a security code: pairs a new PC holding the given games with the app
     * device that asked for the code, and tells the user's sessions (OtpVerifyResult). Returns the
     * PC's device id, or null when the code is unknown, used or expired.
     */
    public synchronized String registerAgent(String securityCode, String alias, Game... games) {
        Code code = codes.remove(securityCode);
        if (code == null || code.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        Agent agent = new Agent("agent-" + nextId++, alias, code.device, Arrays.asList(games));
        code.user.agents.add(agent);
        notifySignaling(code.user, "OtpVerifyResult", null, json("AgentDeviceId", agent.id));
        return agent.id;
    }

    /** The PC agent going offline or back online: an offline PC's games are not listed. */
    public synchronized void setOnline(String agentId, boolean online) {
        for (User user : usersByToken.values()) {
            for (Agent agent : user.agents) {
                if (agent.id.equals(agentId)) agent.online = online;
            }
        }
    }

    /** A game on userId's PCs changed (a character chosen, ...): GameInfoChanges to the user's apps. */
    public void gameInfoChanged(String userId) {
        notifySignaling(findUser(userId), "GameInfoChanges", null, "{}");
    }

    /** A game server's push for userId's inbox. */
    public synchronized void addPush(String userId, String playAppId, String gameClientId, int category, String title, String message) {
        findUser(userId).pushes.add(0, new Push("push-" + nextId++, playAppId, gameClientId, category, title, message));
    }

    /** Signs userId out of every session (UserLogout with the reason, as an operator's kick). */
    public void signOut(String userId, int reason) {
        for (Session session : sessions) {
            if (session.user != null && session.user.id.equals(userId)) {
                session.push("/Presence/UserLogout", el("UserId", userId) + el("Reason", reason));
            }
        }
    }

    /** Cuts every connection at once (a reset, as when the network goes away). */
    public void drop() {
        for (Session session : sessions) {
            try {
                session.socket.setSoLinger(true, 0);
                session.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The stream settings (AppData) userId's app sent last, or null. */
    public synchronized String getAppData(String userId) {
        User user = findUser(userId);
        return user == null ? null : user.appData;
    }

    /** Whether a session of userId is logged in and registered. */
    public boolean isOnline(String userId) {
        for (Session session : sessions) {
            if (session.registered && session.user.id.equals(userId) && !session.socket.isClosed()) {
                return true;
            }
        }
        return false;
    }

    /** The streaming session the app joined in roomId, or null. */
    public Room room(String roomId) {
        return rooms.get(roomId);
    }

    private User findUser(String userId) {
        for (User user : usersByToken.values()) {
            if (user.id.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    // ---- state ---------------------------------------------------------------------------------

    static class User {
        final String id;
        final List<AppDevice> devices = new ArrayList<>();
        final List<Agent> agents = new ArrayList<>();
        final List<Push> pushes = new ArrayList<>();
        final Map<Integer, Boolean> gameOptions = new LinkedHashMap<>();
        final Map<String, Boolean> categoryOptions = new LinkedHashMap<>();
        String appData;

        User(String id) {
            this.id = id;
        }
    }

    static class AppDevice {
        final String id, key;
        String alias;

        AppDevice(String id, String key, String alias) {
            this.id = id;
            this.key = key;
            this.alias = alias;
        }
    }

    static class Agent {
        final String id, regDate = date();
        String alias;
        boolean online = true;
        final AppDevice app;
        final List<Game> games;

        Agent(String id, String alias, AppDevice app, List<Game> games) {
            this.id = id;
            this.alias = alias;
            this.app = app;
            this.games = games;
        }
    }

    /** A game installed on a PC; roomId is set once it runs. */
    public static class Game {
        final String playAppId, gameCode, gameClientId;
        final int appGroupId;
        /** What the game reports of its character (CharacterName, Location, Exp, ...). */
        public final Map<String, String> character = new LinkedHashMap<>();
        /** The ResultCode the game's server answers a start with; 0 lets it start. */
        public int refusal;
        String roomId;
        int viewportWidth = 1280, viewportHeight = 720;

        public Game(String playAppId, String gameCode, String gameClientId, int appGroupId) {
            this.playAppId = playAppId;
            this.gameCode = gameCode;
            this.gameClientId = gameClientId;
            this.appGroupId = appGroupId;
        }
    }

    static class Push {
        final String id, playAppId, gameClientId, title, message, date = date();
        final int category;
        boolean viewed;

        Push(String id, String playAppId, String gameClientId, int category, String title, String message) {
            this.id = id;
            this.playAppId = playAppId;
            this.gameClientId = gameClientId;
            this.category = category;
            this.title = title;
            this.message = message;
        }
    }

    static class Code {
        final User user;
        final AppDevice device;
        final long expiresAt = System.currentTimeMillis() + CODE_SECONDS * 1000L;

        Code(User user, AppDevice device) {
            this.user = user;
            this.device = device;
        }
    }

    static class GateError extends Exception {
        final int code;

        GateError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    // ---- one client connection -----------------------------------------------------------------

    private class Session {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        Rc4Cipher decryptor, encryptor;
        byte[] clientRand, serverRand, premaster;
        String token;
        User user;
        AppDevice device;
        volatile boolean registered;
        /** Pushes that follow this request's reply. */
        final List<Runnable> after = new ArrayList<>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        void run() {
            try {
                while (true) {
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                        int b = in.read();
                        if (b < 0) {
                            return;
                        }
                        head.write(decryptor == null ? b : decryptor.decrypt(new byte[]{(byte) b})[0]);
                    }
                    String uri = null, id = null;
                    int length = 0;
                    for (String line : head.toString("UTF-8").split("\r\n")) {
                        if (line.startsWith("POST ")) uri = line.split(" ")[1];
                        else if (line.startsWith("s:")) id = line.substring(2).trim();
                        else if (line.startsWith("l:")) length = Integer.parseInt(line.substring(2).trim());
                    }
                    byte[] body = new byte[length];
                    for (int read = 0; read < length; ) {
                        int n = in.read(body, read, length - read);
                        if (n < 0) {
                            return;
                        }
                        read += n;
                    }
                    if (decryptor != null) {
                        body = decryptor.decrypt(body);
                    }
                    handle(uri, id, new String(body, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // the connection ends
            } finally {
                sessions.remove(this);
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        void handle(String uri, String id, String body) {
            if ("/Sts/Connect".equals(uri)) {
                return;
            }
            String reply;
            try {
                Object request = Codec.parse(body).get("Request");
                Parameters p = request instanceof Parameters ? (Parameters) request : new Parameters();
                synchronized (StandInGateway.this) {
                    reply = answer(uri, p);
                }
            } catch (GateError | RuntimeException e) {
                int code = e instanceof GateError ? ((GateError) e).code : BAD_REQUEST;
                send("STS/1.0 " + (code == USER_NOT_FOUND ? 401 : 400) + " Error", id,
                        "<Error code=\"" + code + "\" text=\"" + escape(String.valueOf(e.getMessage())) + "\"/>");
                return;
            }
            send("STS/1.0 200 OK", id, reply.isEmpty() ? "<Reply/>" : "<Reply>" + reply + "</Reply>");
            for (Runnable next : after) {
                next.run();
            }
            after.clear();
            if ("/Auth/TokenKeyData".equals(uri)) {
                // Both sides switch to RC4 once this reply is out.
                Rc4Cipher[] keys = RsaKeyUtils.deriveKeys(b64(clientRand), b64(serverRand), premaster);
                decryptor = keys[0];
                encryptor = keys[1];
            } else if ("/YetiSignaling/RegisterUser".equals(uri)) {
                for (Session session : sessions) {
                    if (session.registered && session.user == user) {
                        session.push("/Presence/UserInfo", el("UserId", user.id) + el("Status", "Online") + el("DeviceAlias", device.alias));
                    }
                }
            }
        }

        String answer(String uri, Parameters p) throws GateError {
            switch (uri) {
                case "/Sts/Ping":
                    return "";
                case "/Auth/LoginTokenStart":
                    clientRand = Base64.getDecoder().decode(p.getString("ClientRand"));
                    serverRand = new byte[32];
                    random.nextBytes(serverRand);
                    return el("ServerRand", b64(serverRand)) + el("ServerPublicKey", b64(keyBlob()));
                case "/Auth/TokenKeyData":
                    premaster = unseal(p.getString("PremasterSecret"), 48);
                    if (premaster[0] != 3 || premaster[1] != 3) {
                        throw new GateError(BAD_REQUEST, "bad premaster secret");
                    }
                    token = new String(unseal(p.getString("AuthnToken"), -1), StandardCharsets.UTF_8);
                    return "";
                case "/Auth/LoginFinish":
                    User login = usersByToken.get(token);
                    String issued = login == null && token != null && issuer != null ? issuer.apply(token) : null;
                    if (issued != null) {
                        addUser(issued, token);
                        login = usersByToken.get(token);
                    }
                    if (decryptor == null || login == null) {
                        throw new GateError(USER_NOT_FOUND, "unknown authn token");
                    }
                    for (Session other : sessions) {
                        if (other != this && other.user == login) {
                            other.push("/Presence/UserLogout", el("UserId", login.id) + el("Reason", 2));
                        }
                    }
                    user = login;
                    return el("UserId", user.id);
            }
            if (user == null) {
                throw new GateError(USER_NOT_FOUND, "not logged in");
            }
            switch (uri) {
                case "/YetiSignaling/RegisterUser":
                    device = device(p);
                    if (device == null) {
                        device = new AppDevice("app-" + nextId++, Long.toHexString(random.nextLong()), p.getString("DeviceAlias"));
                        user.devices.add(device);
                    } else if (p.has("DeviceAlias")) {
                        device.alias = p.getString("DeviceAlias");
                    }
                    registered = true;
                    return el("DeviceKey", device.key);
                case "/YetiSignaling/UnregisterUser":
                    registered = false;
                    return "";
                case "/YetiSignaling/LeaveRoom":
                    Room left = rooms.get(String.valueOf(p.getString("RoomId")));
                    if (left != null && left.user == user) {
                        rooms.remove(left.id).close();
                    }
                    return el("RoomId", p.getString("RoomId"));
                case "/YetiSignaling/GetIceServers":
                    joinable(p.getString("RoomId"));
                    return el("IceServers", "[{\"urls\":[\"stun:127.0.0.1:3478\"],\"user_name\":\"\",\"credential\":\"\"}]");
                case "/YetiSignaling/Join":
                    Game joined = joinable(p.getString("RoomId"));
                    try {
                        Room room = new Room(joined.roomId, user, joined);
                        Room old = rooms.put(room.id, room);
                        if (old != null) old.close();
                        after.add(() -> notifySignaling(user, "Offer", room.id, room.offer));
                    } catch (IOException e) {
                        throw new GateError(BAD_REQUEST, "no transport: " + e);
                    }
                    return el("RoomId", joined.roomId) + el("UserId", user.id) + el("PlayAppId", joined.playAppId);
                case "/YetiSignaling/SendMessage":
                    return sendMessage(p.getString("Command"), p.getString("RoomId"), messageValue(p));
                case "/YetiSignaling/ListGames":
                    return listGames(values(p, "PlayAppIds"));
                case "/YetiSignaling/GetSecurityCode":
                    if (user.agents.size() >= MAX_DEVICES) {
                        throw new GateError(DEVICE_LIMIT, "too many devices");
                    }
                    String code;
                    do {
                        code = String.format("%06d", random.nextInt(1000000));
                    } while (codes.containsKey(code));
                    if (device(p) == null) {
                        throw new GateError(NOT_FOUND, "no such app device");
                    }
                    codes.put(code, new Code(user, device(p)));
                    return el("SecurityCode", code) + num("ExpireTime", CODE_SECONDS);
                case "/YetiSignaling/ListDevices":
                    StringBuilder devices = new StringBuilder();
                    for (Agent agent : user.agents) {
                        devices.append("<Value>").append(el("AgentDeviceId", agent.id)).append(el("AgentDeviceAlias", agent.alias))
                                .append(el("AppDeviceId", agent.app.id)).append(el("AppDeviceAlias", agent.app.alias))
                                .append(num("Accepted", 1)).append(el("RegDate", agent.regDate)).append("</Value>");
                    }
                    return arr("Devices", devices) + num("ExceedCount", MAX_DEVICES);
                case "/YetiSignaling/UpdateDevice":
                    Agent renamed = agent(p);
                    if (p.has("AgentDeviceAlias")) renamed.alias = p.getString("AgentDeviceAlias");
                    if (p.has("AppDeviceAlias")) renamed.app.alias = p.getString("AppDeviceAlias");
                    return "";
                case "/YetiSignaling/DeleteDevice":
                    user.agents.remove(agent(p));
                    return "";
                case "/YetiPush/ListPushs":
                    return listPushs(p.getString("PlayAppId"), p.getString("GameClientId"), p.getInt("Page"), p.getInt("Size"));
                case "/YetiPush/GetPushsBadgeCount":
                    return badgeCount(values(p, "PlayAppIds"));
                case "/YetiPush/RemovePushs":
                    user.pushes.removeIf(push -> matches(push, p.getString("PlayAppId"), p.getString("GameClientId")));
                    return "";
                case "/YetiPush/ListUserGameOptions":
                    Set<Integer> groups = new LinkedHashSet<>();
                    for (Agent agent : user.agents) {
                        for (Game game : agent.games) groups.add(game.appGroupId);
                    }
                    groups.addAll(user.gameOptions.keySet());
                    StringBuilder options = new StringBuilder();
                    int order = 0;
                    for (int group : groups) {
                        options.append("<Value>").append(num("AppGroupId", group)).append(num("Order", ++order))
                                .append(num("Enabled", user.gameOptions.getOrDefault(group, true) ? 1 : 0)).append("</Value>");
                    }
                    return arr("GameOptions", options);
                case "/YetiPush/UpdateUserGameOption":
                    user.gameOptions.put(p.getInt("AppGroupId"), p.getInt("Enabled") == 1);
                    return "";
                case "/YetiPush/ListUserCategoryOptions":
                    StringBuilder categories = new StringBuilder();
                    for (int i = 0; i < CATEGORIES.length; i++) {
                        boolean enabled = user.categoryOptions.getOrDefault(p.getInt("AppGroupId") + "/" + CATEGORIES[i], true);
                        categories.append("<Value>").append(num("Category", CATEGORIES[i])).append(num("Order", i + 1))
                                .append(num("Enabled", enabled ? 1 : 0)).append("</Value>");
                    }
                    return arr("CategoryOptions", categories);
                case "/YetiPush/UpdateUserCategoryOption":
                    user.categoryOptions.put(p.getInt("AppGroupId") + "/" + p.getInt("Category"), p.getInt("Enabled") == 1);
                    return "";
                default:
                    throw new GateError(BAD_REQUEST, "unknown request " + uri);
            }
        }

        /** StartGame and GameCharacterInfo answer with a push; AppData is kept as sent. */
        String sendMessage(String command, String roomId, Object value) throws GateError {
            switch (String.valueOf(command)) {
                case "StartGame":
                    Parameters start = (Parameters) value;
                    Game game = game(start.getString("PlayAppId"), null);
                    int result = game == null ? NOT_FOUND : game.refusal != 0 ? game.refusal : game.roomId != null ? 102 : 0;
                    if (result == 0) {
                        game.roomId = "room-" + nextId++;
                    }
                    String startResult = "{\"ResultCode\":" + result + ",\"PlayAppId\":" + quote(start.getString("PlayAppId"))
                            + (start.has("UserId") ? ",\"UserId\":" + quote(start.getString("UserId")) : "") + "}";
                    notifySignaling(user, "GameStartResult", null, startResult);
                    if (result == 0) {
                        notifySignaling(user, "GameStarted", game.roomId, json("PlayAppId", game.playAppId));
                    }
                    return "";
                case "GameCharacterInfo":
                    Game running = game(null, roomId);
                    if (running == null) {
                        throw new GateError(NOT_FOUND, "no such room");
                    }
                    StringBuilder info = new StringBuilder(el("State", 0));
                    for (Map.Entry<String, String> entry : running.character.entrySet()) {
                        info.append(el(entry.getKey(), entry.getValue()));
                    }
                    notifySignaling(user, "GameCharacterInfoChanges", roomId, info.toString());
                    return "";
                case "AppData":
                    user.appData = (String) value;
                    return "";
                case "Answer":
                case "Candidate":
                    Room room = rooms.get(String.valueOf(roomId));
                    if (room == null || room.user != user) {
                        throw new GateError(NOT_FOUND, "no such room");
                    }
                    org.json.JSONObject sent;
                    try {
                        sent = new org.json.JSONObject(String.valueOf(value));
                    } catch (org.json.JSONException e) {
                        throw new GateError(BAD_REQUEST, "bad value");
                    }
                    if (command.equals("Candidate") && room.answer != null) {
                        room.candidates.add(sent.optString("candidate"));
                    } else if (room.answer == null && "answer".equals(sent.optString("type")) && sent.optString("sdp").startsWith("v=0")) {
                        room.answer = sent.optString("sdp");
                        after.add(room::answered);
                    } else {
                        throw new GateError(BAD_REQUEST, "not an answer to the offer, or a candidate before it");
                    }
                    return "";
                default:
                    throw new GateError(BAD_REQUEST, "unknown command " + command);
            }
        }

        String listGames(List<String> playAppIds) {
            Map<String, StringBuilder> groups = new LinkedHashMap<>();
            int order = 0;
            int online = 0;
            for (Agent agent : user.agents) {
                if (!agent.online) continue;
                online++;
                for (Game game : agent.games) {
                    if (!playAppIds.isEmpty() && !playAppIds.contains(game.playAppId)) {
                        continue;
                    }
                    StringBuilder card = new StringBuilder("<Value>").append(el("GameCode", game.gameCode))
                            .append(num("Order", ++order)).append(num("Status", game.roomId == null ? 0 : 1)).append(num("ServerType", 1))
                            .append(el("AppId", game.playAppId)).append(el("GameClientId", game.gameClientId))
                            .append(el("RoomId", game.roomId == null ? "" : game.roomId))
                            .append("<Configure>").append(num("ViewportWidth", game.viewportWidth)).append(num("ViewportHeight", game.viewportHeight)).append("</Configure>")
                            .append(el("CharacterName", game.character.getOrDefault("CharacterName", "")))
                            .append(el("DeviceId", agent.id)).append(el("DeviceAlias", agent.alias)).append("</Value>");
                    groups.computeIfAbsent(game.gameCode, code -> new StringBuilder()).append(card);
                }
            }
            // The gate's status as GateStatusView shows it: 2 no PC paired yet, 0 no PC online, -1 no
            // game on the PCs online, 1 games to show.
            int status = user.agents.isEmpty() ? 2 : online == 0 ? 0 : order == 0 ? -1 : 1;
            StringBuilder views = new StringBuilder();
            order = 0;
            // The app reads the first group of the first card, so with no game one empty group is sent.
            if (groups.isEmpty()) groups.put("", new StringBuilder());
            for (Map.Entry<String, StringBuilder> group : groups.entrySet()) {
                views.append("<Value>").append(el("CardViewGroupCode", group.getKey())).append(num("CardViewOrder", ++order))
                        .append(num("DeviceAuthStatus", 1)).append(arr("CardViews", group.getValue())).append("</Value>");
            }
            return arr("GateCardViews", "<Value>" + num("CardViewType", 0) + arr("CardViewGroups", views) + "</Value>")
                    + num("GateCardViewStatus", status);
        }

        /** Pages count from 1, newest first; the pushes listed count as read from then on. */
        String listPushs(String playAppId, String gameClientId, int page, int size) {
            List<Push> found = new ArrayList<>();
            for (Push push : user.pushes) {
                if (matches(push, playAppId, gameClientId)) found.add(push);
            }
            int from = Math.min(found.size(), (page - 1) * size), to = Math.min(found.size(), from + size);
            StringBuilder items = new StringBuilder();
            for (Push push : found.subList(from, to)) {
                items.append("<Value>").append(el("AcceptId", push.id)).append(el("PlayAppId", push.playAppId))
                        .append(el("GameClientId", push.gameClientId)).append(num("Category", push.category))
                        .append(el("Title", push.title)).append(el("Message", push.message))
                        .append(el("AcceptDate", push.date)).append(num("ViewYn", push.viewed ? 1 : 0)).append("</Value>");
                push.viewed = true;
            }
            return num("HasMore", to < found.size() ? 1 : 0) + arr("Pushs", items);
        }

        String badgeCount(List<String> playAppIds) {
            Map<String, int[]> counts = new LinkedHashMap<>();
            int total = 0;
            for (Push push : user.pushes) {
                if (!push.viewed) {
                    total++;
                    if (playAppIds.isEmpty() || playAppIds.contains(push.playAppId)) {
                        counts.computeIfAbsent(push.playAppId + "\n" + push.gameClientId, key -> new int[1])[0]++;
                    }
                }
            }
            StringBuilder games = new StringBuilder();
            for (Map.Entry<String, int[]> count : counts.entrySet()) {
                String[] ids = count.getKey().split("\n");
                games.append("<Value>").append(el("PlayAppId", ids[0])).append(el("GameClientId", ids[1]))
                        .append(num("Count", count.getValue()[0])).append("</Value>");
            }
            return num("TotalCount", total) + arr("Games", games);
        }

        Game game(String playAppId, String roomId) {
            for (Agent agent : user.agents) {
                for (Game game : agent.online ? agent.games : Collections.<Game>emptyList()) {
                    if (game.playAppId.equals(playAppId) || (roomId != null && roomId.equals(game.roomId))) return game;
                }
            }
            return null;
        }

        /** The user's game that runs in roomId. */
        Game joinable(String roomId) throws GateError {
            Game game = roomId == null ? null : game(null, roomId);
            if (game == null) {
                throw new GateError(NOT_FOUND, "no such room");
            }
            return game;
        }

        /** The user's app device with the request's DeviceKey, or null. */
        AppDevice device(Parameters p) {
            for (AppDevice known : user.devices) {
                if (known.key.equals(p.getString("DeviceKey"))) {
                    return known;
                }
            }
            return null;
        }

        Agent agent(Parameters p) throws GateError {
            for (Agent agent : user.agents) {
                if (agent.id.equals(p.getString("AgentDeviceId")) && agent.app.id.equals(p.getString("AppDeviceId"))) {
                    return agent;
                }
            }
            throw new GateError(NOT_FOUND, "no such device");
        }

        /** Opens an RSA-sealed value: byte-reversed ciphertext of the byte-reversed value. */
        byte[] unseal(String sealed, int length) {
            byte[] cipher = reverse(Base64.getDecoder().decode(sealed));
            byte[] number = new BigInteger(1, cipher).modPow(privateKey.getPrivateExponent(), privateKey.getModulus()).toByteArray();
            int size = (publicKey.getModulus().bitLength() + 7) / 8;
            byte[] block = new byte[size];
            int copy = Math.min(number.length, size);
            System.arraycopy(number, number.length - copy, block, size - copy, copy);
            int start;
            if (length > 0) {
                // The value ends the block whether the client padded it (PKCS#1 v1.5) or not.
                start = size - length;
            } else if (block[0] == 0 && block[1] == 2) {
                start = 2;
                while (block[start] != 0) start++;
                start++;
            } else {
                start = 0;
                while (start < size && block[start] == 0) start++;
            }
            return reverse(Arrays.copyOfRange(block, start, size));
        }

        /** [u32 LE length][exponent LE][u32 LE length][modulus LE], as the client reads it. */
        byte[] keyBlob() {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            for (BigInteger value : new BigInteger[]{publicKey.getPublicExponent(), publicKey.getModulus()}) {
                byte[] bytes = value.toByteArray();
                if (bytes[0] == 0) bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
                int n = bytes.length;
                blob.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)}, 0, 4);
                blob.write(reverse(bytes), 0, n);
            }
            return blob.toByteArray();
        }

        void push(String uri, String message) {
            send("POST " + uri + " STS/1.0", null, "<Message>" + message + "</Message>");
        }

        synchronized void send(String start, String id, String body) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            String head = start + "\r\n" + (id == null ? "" : "s:" + id + "R\r\n") + "l:" + bytes.length + "\r\n\r\n";
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(head.getBytes(StandardCharsets.UTF_8), 0, head.length());
            frame.write(bytes, 0, bytes.length);
            byte[] data = frame.toByteArray();
            try {
                out.write(encryptor == null ? data : encryptor.encrypt(data));
                out.flush();
            } catch (IOException e) {
                // the reader sees the connection end
            }
        }
    }

    /**
     * The PC's side of a streaming session. Its offer has a video and a data-channel section; once
     * the app's answer is in, the PC sends its passive TCP candidate (a loopback port, which the
     * stand-in org.webrtc connects to) and its viewport (AgentStatus). Over that connection it
     * sends the channel list and video frames, and answers the data channel's input: a text input
     * comes back in the chat, the Enter key opens or closes the game's chat input (KeyboardShow).
     * Records: DataOutputStream.writeUTF "data" + text, or "frame" + width and height (ints).
     */
    public class Room {
        final String id;
        final User user;
        final Game game;
        final String offer;
        final ServerSocket transport = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        private final List<String> candidates = new CopyOnWriteArrayList<>();
        private final List<String> received = new CopyOnWriteArrayList<>();
        private volatile String answer;
        private volatile Socket peer;
        private java.io.DataOutputStream out;
        private boolean keyboard;
        private int chatOrder;

        Room(String id, User user, Game game) throws IOException {
            this.id = id;
            this.user = user;
            this.game = game;
            String sdp = "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0 1\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=setup:actpass\r\na=sendonly\r\na=rtpmap:96 H264/90000\r\n"
                    + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\na=setup:actpass\r\na=sctp-port:5000\r\n";
            offer = "{\"sdp\":" + quote(sdp) + ",\"type\":\"offer\"}";
            daemon(this::serve);
        }

        public String getId() {
            return id;
        }

        /** The app's answer, or null before it came. */
        public String getAnswer() {
            return answer;
        }

        /** The app's ICE candidates, as they came. */
        public List<String> getCandidates() {
            return candidates;
        }

        /** The data-channel messages the PC got, as they came. */
        public List<String> getReceived() {
            return received;
        }

        /** The PC leaves the room (LeaveRoom). */
        public void leave() {
            notifySignaling(user, "LeaveRoom", id, "{}");
        }

        /** The PC reports an error code (2002 start the game, 2003 not ready, 2007 locked, 2009 gone). */
        public void error(int code) {
            notifySignaling(user, "AgentStatus", id, "{\"ErrorCode\":" + code + "}");
        }

        /** The game's viewport changes: AgentStatus, then frames of the new size. */
        public void resize(int width, int height) {
            game.viewportWidth = width;
            game.viewportHeight = height;
            notifySignaling(user, "AgentStatus", id, "{\"ViewportWidth\":" + width + ",\"ViewportHeight\":" + height + "}");
            frame();
        }

        /** The PC's connection breaks off. */
        public void cut() {
            close();
        }

        void answered() {
            notifySignaling(user, "Candidate", id, "{\"label\":0,\"id\":\"0\",\"candidate\":"
                    + quote("candidate:1 1 tcp 1518280447 127.0.0.1 " + transport.getLocalPort() + " typ host tcptype passive") + "}");
            notifySignaling(user, "AgentStatus", id, "{\"ViewportWidth\":" + game.viewportWidth + ",\"ViewportHeight\":" + game.viewportHeight + "}");
        }

        void serve() {
            try (Socket socket = transport.accept()) {
                synchronized (this) {
                    peer = socket;
                    out = new java.io.DataOutputStream(socket.getOutputStream());
                }
                data("{\"command\":\"ChannelInfo\",\"data\":[{\"order\":1,\"name\":\"All\",\"filter\":\"0 1 3 4 11 13 17\"}]}");
                frame();
                java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                while (true) {
                    if (in.readUTF().equals("data")) {
                        onData(in.readUTF());
                    }
                }
            } catch (IOException | org.json.JSONException e) {
                // the connection ends
            } finally {
                close();
            }
        }

        void onData(String text) throws org.json.JSONException {
            received.add(text);
            org.json.JSONObject input = new org.json.JSONObject(text);
            String typed = input.optString("text");
            if ("textInput".equals(input.optString("command")) && !typed.trim().isEmpty()) {
                int type = input.optInt("type") == 101 ? input.optInt("msgType") : 0;
                String name = game.character.getOrDefault("CharacterName", user.id);
                data("{\"command\":\"ChatMsg\",\"data\":[{\"order\":" + ++chatOrder + ",\"id\":" + quote(name)
                        + ",\"msg\":" + quote(typed) + ",\"type\":" + type + ",\"rank\":0}]}");
            } else if ("keyInput".equals(input.optString("command")) && "enter".equals(input.optString("key"))) {
                keyboard = !keyboard;
                data("{\"command\":\"KeyboardShow\",\"value\":\"" + (keyboard ? 1 : 0) + "\",\"type\":0}");
            }
        }

        synchronized void data(String text) {
            write("data", text);
        }

        synchronized void frame() {
            write("frame", null);
        }

        private synchronized void write(String kind, String text) {
            if (out == null) {
                return;
            }
            try {
                out.writeUTF(kind);
                if (text != null) {
                    out.writeUTF(text);
                } else {
                    out.writeInt(game.viewportWidth);
                    out.writeInt(game.viewportHeight);
                }
                out.flush();
            } catch (IOException e) {
                // the reader sees the connection end
            }
        }

        void close() {
            try {
                transport.close();
                if (peer != null) {
                    peer.setSoLinger(true, 0);
                    peer.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** NotifySignaling to every registered session of user; value is JSON text or XML elements. */
    private void notifySignaling(User user, String command, String roomId, String value) {
        for (Session session : sessions) {
            if (session.registered && session.user == user) {
                session.push("/YetiSignaling/NotifySignaling", el("Command", command) + el("UserId", user.id)
                        + (roomId == null ? "" : el("RoomId", roomId)) + arr("Messages", "<Value>" + value + "</Value>"));
            }
        }
    }

    // ---- body helpers --------------------------------------------------------------------------

    /** The Value of Messages: JSON text as sent, or its elements. */
    static Object messageValue(Parameters p) {
        Parameters messages = p.getParameters("Messages");
        return messages == null ? null : messages.get("Value");
    }

    static List<String> values(Parameters p, String name) {
        List<String> values = new ArrayList<>();
        Parameters list = p.getParameters(name);
        Object value = list == null ? null : list.get("Value");
        if (value instanceof PermissionList) {
            for (Object item : (PermissionList) value) values.add(String.valueOf(item));
        } else if (value != null) {
            values.add(value.toString());
        }
        return values;
    }

    static boolean matches(Push push, String playAppId, String gameClientId) {
        return push.playAppId.equals(playAppId) && (gameClientId == null || gameClientId.equals(push.gameClientId));
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
    }

    static String num(String name, long value) {
        return "<" + name + " type=\"number\">" + value + "</" + name + ">";
    }

    static String arr(String name, CharSequence items) {
        return "<" + name + " type=\"array\">" + items + "</" + name + ">";
    }

    static String json(String name, String value) {
        return "{" + quote(name) + ":" + quote(value) + "}";
    }

    static String quote(String text) {
        return org.json.JSONObject.quote(text);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) reversed[i] = bytes[bytes.length - 1 - i];
        return reversed;
    }

    static String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in gateway");
        thread.setDaemon(true);
        thread.start();
    }
}
