// Stand-in for the service's web pages that the app's web view opens (the pages named in
// assets/configuration.json, the sign-in web's SSO entry and sign-in form, the providers' sign-in
// pages, the sign-up page and the inquiry page's file upload): small HTML pages on the stand-in API
// server. The SSO entry spends the authn token the app asked for and sends the browser on to
// return_url; the sign-in form signs in the plaync user whose login it names, and each provider's
// page (appleid, line, twitter) that provider's one local user, and both send the browser on to
// the return address with the user's authn token. The sign-up page's form (birth date, terms)
// hands them to the sign-up of its session (SignUpApi) and returns to the app. The inquiry page
// links the app's ncmop://open_finder scheme with the upload address, and the upload answers as
// the inquiry service does ({"successed": ...}).
package com.sybenex.stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPages {
    /** The subject of each provider's one local user, whom its sign-in page signs in. */
    public static final String LOCAL_SUBJECT = "local-user";

    private final ApiServer api;

    private WebPages(ApiServer api) {
        this.api = api;
    }

    static void register(ApiServer api, HttpServer server) {
        WebPages pages = new WebPages(api);
        server.createContext("/login/sso", pages::sso);
        server.createContext("/login/signin", pages::signIn);
        server.createContext("/thirdparty/", pages::provider);
        server.createContext("/signup/proc", pages::signUp);
        server.createContext("/web/", pages::page);
    }

    /** The sign-in form (its email field filled with login_name when given); posted, it signs that user in. */
    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (!"POST".equals(exchange.getRequestMethod())) {
            String login = query.getOrDefault("login_name", "");
            send(exchange, 200, "text/html", html("Sign in", "<form method=\"post\">"
                    + "<input type=\"email\" name=\"login_name\" value=\"" + login.replace("\"", "&quot;") + "\">"
                    + "<button type=\"submit\">Sign in</button></form>"));
            return;
        }
        String login = query(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("login_name");
        if (login == null || !login.contains("@") || query.get("return_url") == null) {
            send(exchange, 400, "text/html", html("Sign in", "Enter your email."));
            return;
        }
        returnWithToken(exchange, query.get("return_url"), "authn_token", api.userFor("plaync", login, login.substring(0, login.indexOf('@'))));
    }

    /** /thirdparty/{provider}/login/authntoken: the provider signs in its local user at once. */
    private void provider(HttpExchange exchange) throws IOException {
        Matcher path = Pattern.compile("/thirdparty/(appleid|line|twitter)/login/authntoken").matcher(exchange.getRequestURI().getPath());
        String returnUri = query(exchange.getRequestURI().getRawQuery()).get("return_uri");
        if (!path.matches() || returnUri == null) {
            send(exchange, 404, "text/html", html("Sign-in", "No such provider page."));
            return;
        }
        returnWithToken(exchange, returnUri, "authn_token", api.accountOf(path.group(1), LOCAL_SUBJECT, "player@" + path.group(1) + ".example"));
    }

    /** The sign-up form (birth date, terms); posted, it keeps them for the sign-up of signup_session. */
    private void signUp(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", html("Sign up", "<form method=\"post\"><input type=\"date\" name=\"birth_date\">"
                    + "<label><input type=\"checkbox\" name=\"terms\" value=\"agree\">I agree to the terms</label>"
                    + "<button type=\"submit\">Sign up</button></form>"));
            return;
        }
        Map<String, String> form = query(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        LocalDate born;
        try {
            born = LocalDate.parse(String.valueOf(form.get("birth_date")));
        } catch (java.time.format.DateTimeParseException e) {
            born = null;
        }
        if (born == null || !"agree".equals(form.get("terms")) || query.get("signup_return_url") == null) {
            send(exchange, 400, "text/html", html("Sign up", "Enter your birth date and agree to the terms."));
            return;
        }
        api.signUps.agree(String.valueOf(query.get("signup_session")), born);
        redirect(exchange, query.get("signup_return_url"));
    }

    /** Sends the browser to the address with a new authn token of the user as the parameter named. */
    private void returnWithToken(HttpExchange exchange, String address, String parameter, ApiServer.User user) throws IOException {
        redirect(exchange, address + (address.contains("?") ? "&" : "?")
                + parameter + "=" + URLEncoder.encode(api.newAuthnToken(user), "UTF-8"));
    }

    private void sso(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        ApiServer.User user = api.takeAuthnToken(String.valueOf(query.get("authn_token")));
        if (user == null || query.get("return_url") == null) {
            send(exchange, 401, "text/html", html("Sign-in", "The sign-in has expired."));
            return;
        }
        redirect(exchange, query.get("return_url"));
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/web/".length());
        if (name.equals("inquiry/upload") && "POST".equals(exchange.getRequestMethod())) {
            upload(exchange);
        } else if (name.equals("inquiry")) {
            String parameter = "{\"uploadUrl\":\"" + api.url() + "/web/inquiry/upload\"}";
            send(exchange, 200, "text/html", html("Contact us", "<a id=\"attach\" href=\"ncmop://open_finder?type=image"
                    + "&service_type=inquiry&size=5242880&extensions=png,jpg,jpeg,gif&service_parameter="
                    + URLEncoder.encode(parameter, "UTF-8") + "\">Attach a picture</a>"
                    + "<p id=\"file\"></p><script>function setUploadedFileInfo(info) {"
                    + " document.getElementById('file').textContent = JSON.parse(info).attachment_filename; }</script>"));
        } else {
            send(exchange, 200, "text/html", html(name, "This is the " + name + " page."));
        }
    }

    /** A multipart form with the picture as its part "attachment". */
    private void upload(HttpExchange exchange) throws IOException {
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("name=\"attachment\"; filename=\"([^\"]*)\"").matcher(body);
        String answer;
        if (part.find()) {
            answer = "{\"successed\":\"true\",\"attachment_filename\":\"" + part.group(1) + "\"}";
        } else {
            answer = "{\"successed\":\"INVALID_REQUEST\"}";
        }
        send(exchange, 200, "application/json", answer);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** The values of a query or a posted form. */
    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void redirect(HttpExchange exchange, String address) throws IOException {
        exchange.getResponseHeaders().set("Location", address);
        send(exchange, 302, "text/html", "");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
