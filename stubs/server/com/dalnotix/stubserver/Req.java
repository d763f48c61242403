/*
 * Stand-in for the app's backend API (the real one can't be had): one request as the stub server
 * sees it, with path matching, query values, the JSON body and the signed-in user.
 */
package com.dalnotix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final StubServer server;
    final HttpExchange ex;
    final String method;
    final String rawPath;
    /** The path being matched: the raw path, or the part after an endpoint's base path. */
    String path;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, String> params = new HashMap<>();
    private byte[] body;
    private Accounts.Token token;

    Req(StubServer server, HttpExchange ex) {
        this.server = server;
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.rawPath = ex.getRequestURI().getRawPath();
        this.path = rawPath;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Matches e.g. ("GET", "/titles/{id}") against the current path; fills params. */
    boolean is(String m, String pattern) {
        if (!method.equals(m) && !(m.equals("GET") && method.equals("HEAD"))) return false;
        String[] ps = trim(pattern).split("/", -1);
        String[] xs = trim(path).split("/", -1);
        if (ps.length != xs.length) return false;
        Map<String, String> found = new HashMap<>();
        for (int i = 0; i < ps.length; i++) {
            String p = ps[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                if (xs[i].isEmpty()) return false;
                found.put(p.substring(1, p.length() - 1), decode(xs[i]));
            } else if (p.contains("{")) {
                // a fixed prefix before one variable, as in bh-{id}
                int b = p.indexOf('{');
                if (!xs[i].startsWith(p.substring(0, b)) || xs[i].length() == b) return false;
                found.put(p.substring(b + 1, p.length() - 1), decode(xs[i].substring(b)));
            } else if (!p.equals(xs[i])) {
                return false;
            }
        }
        params.clear();
        params.putAll(found);
        return true;
    }

    private static String trim(String p) {
        String s = p.startsWith("/") ? p.substring(1) : p;
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    String p(String name) {
        return params.get(name);
    }

    /** First query value, or null when absent or empty. */
    String q(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
    }

    List<String> qs(String name) {
        List<String> v = query.get(name);
        return v == null ? new ArrayList<>() : v;
    }

    int qInt(String name, int dflt) {
        String v = q(name);
        if (v == null) return dflt;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "InvalidArgument", "Not a number: " + name);
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    byte[] bytes() {
        if (body == null) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            } catch (IOException e) {
                body = new byte[0];
            }
        }
        return body;
    }

    String text() {
        return new String(bytes(), StandardCharsets.UTF_8);
    }

    JsonElement json() {
        String t = text().trim();
        if (t.isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(t);
        } catch (RuntimeException e) {
            throw new ApiError(400, "InvalidRequest", "Body is not JSON");
        }
    }

    JsonObject obj() {
        JsonElement e = json();
        if (!e.isJsonObject()) throw new ApiError(400, "InvalidRequest", "Body must be a JSON object");
        return e.getAsJsonObject();
    }

    /** Form fields of an application/x-www-form-urlencoded body. */
    Map<String, String> form() {
        Map<String, String> m = new HashMap<>();
        for (String pair : text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return m;
    }

    String bearer() {
        String a = header("Authorization");
        if (a == null) return null;
        a = a.trim();
        if (a.regionMatches(true, 0, "Bearer ", 0, 7)) return a.substring(7).trim();
        return null;
    }

    /** The signed-in session, or null. Throws for a token that is not (or no longer) valid. */
    Accounts.Token session() {
        if (token == null) {
            String t = bearer();
            if (t == null || t.isEmpty()) return null;
            token = server.accounts.checkToken(t);
        }
        return token;
    }

    /** The token of a signed-in user with full rights; throws 401 otherwise. */
    Accounts.Token auth() {
        Accounts.Token t = session();
        if (t == null) throw new ApiError(401, "AuthenticationRequired", "Sign in first");
        if (t.limited) throw new ApiError(403, "PermissionDenied", "This token may only deregister devices");
        return t;
    }

    Accounts.User user() {
        return server.accounts.users.get(auth().userId);
    }

    /** scheme://host:port of this request, for URLs the server hands out. */
    String origin() {
        String host = header("Host");
        if (host == null) host = "127.0.0.1:" + server.port();
        return "http://" + host;
    }
}
