/*
 * Stand-in for the app's backend API (the real one can't be had): what the app posts about a
 * user: notations (notes and highlights), custom sync objects, events, content feedback and push
 * devices; notations and CSOs are listed back as changes after the cursor the app sends.
 */
package com.dalnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class UserData {
    final StubServer server;
    final Map<String, JsonObject> notations = new LinkedHashMap<>();
    private final Map<String, Long> notationSeq = new LinkedHashMap<>();
    private long seq;
    final Map<String, JsonObject> csos = new LinkedHashMap<>();
    private double lastStamp;
    final JsonArray events = new JsonArray();
    final JsonArray feedback = new JsonArray();
    /** push token -> {userId, type, token, appBundleId} */
    final Map<String, JsonObject> pushDevices = new LinkedHashMap<>();
    private int nextId = 1;

    UserData(StubServer server) {
        this.server = server;
    }

    /** Strictly increasing time stamps (seconds), so a cursor never skips an object. */
    private double stamp() {
        lastStamp = Math.max(StubServer.nowSeconds(), lastStamp + 0.001);
        return Math.round(lastStamp * 1000) / 1000.0;
    }

    JsonArray notationsOf(String userId) {
        JsonArray a = new JsonArray();
        for (JsonObject n : notations.values()) if (userId.equals(StubServer.str(n, "producerId"))) a.add(n.deepCopy());
        return a;
    }

    JsonArray pushDevicesJson() {
        JsonArray a = new JsonArray();
        for (JsonObject d : pushDevices.values()) a.add(d.deepCopy());
        return a;
    }

    private static final String[] NOTATION_FIXED = {"s9id", "producerId", "createdAt", "updatedAt", "lastModified", "rootNotationId"};

    private JsonObject ownedNotation(Req r, String userId) {
        JsonObject n = notations.get(r.p("id"));
        if (n == null || !userId.equals(StubServer.str(n, "producerId")) || !StubServer.bool(n, "active")) {
            throw ApiError.notFound("notation " + r.p("id"));
        }
        return n;
    }

    private void touch(JsonObject n) {
        n.addProperty("updatedAt", stamp());
        n.addProperty("lastModified", System.currentTimeMillis());
        notationSeq.put(n.get("s9id").getAsString(), ++seq);
    }

    private static double cursor(String text) {
        if (text == null) return 0;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw ApiError.bad("Bad pageStart " + text);
        }
    }

    /** A notation the user made elsewhere (test seeding); returns its s9id. */
    String addNotation(String userId, JsonObject p) {
        JsonObject n = p.deepCopy();
        String id = "n" + (nextId++);
        n.addProperty("s9id", id);
        n.addProperty("producerId", userId);
        n.addProperty("active", true);
        n.addProperty("createdAt", StubServer.nowSeconds());
        notations.put(id, n);
        touch(n);
        return id;
    }

    /** Creates or updates the user's custom sync object (POST /csos). */
    JsonObject saveCso(String me, JsonObject p) {
        String type = StubServer.str(p, "csoType");
        if (type == null || StubServer.str(p, "rootId") == null) throw ApiError.bad("csoType and rootId are required");
        JsonObject cso = null;
        for (JsonObject c : csos.values()) {
            if (me.equals(StubServer.str(c, "userId")) && type.equals(StubServer.str(c, "csoType"))
                    && Objects.equals(StubServer.str(p, "env"), StubServer.str(c, "env"))
                    && Objects.equals(StubServer.str(p, "rootId"), StubServer.str(c, "rootId"))
                    && Objects.equals(StubServer.str(p, "objectId"), StubServer.str(c, "objectId"))
                    && Objects.equals(StubServer.str(p, "subObjectId"), StubServer.str(c, "subObjectId"))) cso = c;
        }
        if (cso == null) {
            cso = new JsonObject();
            String id = "cso" + (nextId++);
            cso.addProperty("s9id", id);
            cso.addProperty("userId", me);
            cso.addProperty("createdAt", StubServer.nowSeconds());
            for (String f : new String[]{"csoType", "env", "rootId", "objectId", "subObjectId"}) if (p.has(f)) cso.add(f, p.get(f));
            csos.put(id, cso);
        }
        cso.add("data", p.has("data") && !p.get("data").isJsonNull() ? p.get("data") : new JsonObject());
        if (p.has("clientUpdateDate")) cso.add("clientUpdateDate", p.get("clientUpdateDate"));
        cso.addProperty("active", true);
        cso.addProperty("updatedAt", stamp());
        return cso;
    }

    JsonArray csosOf(String userId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : csos.values()) if (userId.equals(StubServer.str(c, "userId"))) a.add(c.deepCopy());
        return a;
    }

    boolean routeCore(Req r) {
        if (r.is("GET", "/notations")) {
            String me = r.auth().userId;
            String book = r.q("bundleHistoryId");
            long after = (long) cursor(r.q("pageStart"));
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject n : notations.values()) {
                if (!me.equals(StubServer.str(n, "producerId"))) continue;
                if (book != null && !book.equals(StubServer.str(n, "bundleHistoryId"))) continue;
                if (notationSeq.get(n.get("s9id").getAsString()) > after) changed.add(n);
            }
            changed.sort((a, b) -> Long.compare(notationSeq.get(a.get("s9id").getAsString()), notationSeq.get(b.get("s9id").getAsString())));
            int count = Math.max(1, r.qInt("count", 100));
            JsonArray page = new JsonArray();
            long last = after;
            for (int i = 0; i < Math.min(count, changed.size()); i++) {
                page.add(changed.get(i));
                last = notationSeq.get(changed.get(i).get("s9id").getAsString());
            }
            boolean more = changed.size() > count;
            server.send(r, 200, page, StubServer.corePaging(String.valueOf(after), String.valueOf(last), page.size(), changed.size(), more), null);
            return true;
        }
        if (r.is("POST", "/notations")) {
            String me = r.auth().userId;
            JsonObject p = r.obj();
            String clientId = StubServer.str(p, "clientId");
            if (clientId != null) {
                for (JsonObject n : notations.values()) {
                    if (me.equals(StubServer.str(n, "producerId")) && clientId.equals(StubServer.str(n, "clientId"))) {
                        ApiError e = new ApiError(409, "ResourceAlreadyExists", "Notation already created");
                        e.details.addProperty("resourceId", n.get("s9id").getAsString());
                        throw e;
                    }
                }
            }
            JsonObject n = notations.get(addNotation(me, p));
            n.remove("needsPush");
            server.ok(r, n);
            return true;
        }
        if (r.is("PUT", "/notations/{id}")) {
            JsonObject n = ownedNotation(r, r.auth().userId);
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                if (!java.util.Arrays.asList(NOTATION_FIXED).contains(e.getKey()) && !e.getKey().equals("needsPush")) n.add(e.getKey(), e.getValue());
            }
            n.addProperty("active", true);
            touch(n);
            server.ok(r, n);
            return true;
        }
        if (r.is("DELETE", "/notations/{id}")) {
            JsonObject n = ownedNotation(r, r.auth().userId);
            n.addProperty("active", false);
            touch(n);
            server.ok(r, n);
            return true;
        }
        if (r.is("POST", "/csos")) {
            server.ok(r, saveCso(r.auth().userId, r.obj()));
            return true;
        }
        if (r.is("GET", "/csos")) {
            String me = r.auth().userId;
            double after = cursor(r.q("pageStart"));
            boolean onlyActive = "true".equals(r.q("onlyActive"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : csos.values()) {
                if (!me.equals(StubServer.str(c, "userId"))) continue;
                if (r.q("csoType") != null && !r.q("csoType").equals(StubServer.str(c, "csoType"))) continue;
                if (r.q("rootId") != null && !r.q("rootId").equals(StubServer.str(c, "rootId"))) continue;
                if (onlyActive && !StubServer.bool(c, "active")) continue;
                if (c.get("updatedAt").getAsDouble() > after) found.add(c);
            }
            found.sort((a, b) -> Double.compare(a.get("updatedAt").getAsDouble(), b.get("updatedAt").getAsDouble()));
            int count = Math.max(1, r.qInt("count", 100));
            JsonArray page = new JsonArray();
            String next = r.q("pageStart");
            for (int i = 0; i < Math.min(count, found.size()); i++) {
                page.add(found.get(i));
                next = String.valueOf(found.get(i).get("updatedAt").getAsDouble());
            }
            boolean more = found.size() > count;
            server.send(r, 200, page, StubServer.corePaging(r.q("pageStart"), next, page.size(), found.size(), more), null);
            return true;
        }
        if (r.is("DELETE", "/csos/{id}")) {
            String me = r.auth().userId;
            JsonObject c = csos.get(r.p("id"));
            if (c == null || !me.equals(StubServer.str(c, "userId"))) throw ApiError.notFound("cso " + r.p("id"));
            c.addProperty("active", false);
            c.addProperty("updatedAt", stamp());
            server.ok(r, c);
            return true;
        }
        if (r.is("POST", "/events")) {
            Accounts.Token t = r.session();
            JsonArray list = r.obj().getAsJsonArray("events");
            if (list == null) throw ApiError.bad("events missing");
            for (JsonElement e : list) {
                JsonObject ev = e.getAsJsonObject().deepCopy();
                if (!ev.has("s9id")) ev.addProperty("s9id", "ev" + (nextId++));
                ev.addProperty("receivedBy", t == null ? null : t.userId);
                ev.addProperty("receivedAt", StubServer.nowSeconds());
                events.add(ev);
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", list.size());
            server.ok(r, o);
            return true;
        }
        return false;
    }

    boolean routeNode(Req r) {
        if (r.is("POST", "/devices")) {
            String me = r.auth().userId;
            JsonObject p = r.obj();
            String token = StubServer.str(p, "token");
            if (token == null || token.isEmpty()) throw ApiError.bad("token missing");
            JsonObject d = new JsonObject();
            d.addProperty("userId", me);
            d.addProperty("type", StubServer.str(p, "type"));
            d.addProperty("token", token);
            d.addProperty("appBundleId", StubServer.str(p, "appBundleId"));
            pushDevices.put(token, d);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            server.ok(r, o);
            return true;
        }
        if (r.is("DELETE", "/devices/{id}")) {
            String me = r.auth().userId;
            JsonObject d = pushDevices.get(r.p("id"));
            if (d == null || !me.equals(StubServer.str(d, "userId"))) throw ApiError.notFound("device " + r.p("id"));
            pushDevices.remove(r.p("id"));
            server.ok(r, d);
            return true;
        }
        if (r.is("POST", "/feedback/inkdoc")) {
            String me = r.auth().userId;
            JsonObject p = r.obj();
            for (String f : new String[]{"bundleHistoryId", "exhibitId", "message"}) {
                if (StubServer.str(p, f) == null || StubServer.str(p, f).isBlank()) throw ApiError.bad(f + " missing");
            }
            JsonObject fb = p.deepCopy();
            String id = "fb" + (nextId++);
            fb.addProperty("feedbackId", id);
            fb.addProperty("submittedBy", me);
            fb.addProperty("createdAt", System.currentTimeMillis());
            feedback.add(fb);
            server.ok(r, fb);
            return true;
        }
        return false;
    }
}
