/*
 * Stand-in for the app's backend API (the real one can't be had): accounts, passwords (the app
 * sends a hex hash; the hash stored at sign-up is what sign-in compares), access tokens, devices
 * and the device limit, password reset, security questions, sites, organization features,
 * profiles, purchases (billing stand-in: always answers unpaid), the
 * account service and the SSO pages.
 */
package com.dalnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Accounts {
    static final class User {
        String id, email, username, firstName, lastName, organizationId;
        String hashedPassword, plainPassword;
        boolean disabled, passwordResetNeeded, securityQuestionsNeeded, passwordExpired;
        boolean canDeregisterAll = true;
        int failedLogins;
        double createdAt = StubServer.nowSeconds();
        List<String> permissions = new ArrayList<>();
        final LinkedHashSet<String> devices = new LinkedHashSet<>();
        final Map<String, String> securityAnswers = new LinkedHashMap<>();
        final Set<String> purchases = new HashSet<>();

        JsonObject account() {
            JsonObject a = new JsonObject();
            a.addProperty("s9id", id);
            a.addProperty("firstName", firstName);
            a.addProperty("lastName", lastName);
            a.addProperty("email", email);
            a.addProperty("username", username);
            a.addProperty("habitatUser", false);
            a.addProperty("anonymous", false);
            a.addProperty("createdAt", createdAt);
            a.add("permissions", StubServer.strings(permissions));
            a.add("devices", StubServer.strings(devices));
            a.add("purchaseIds", StubServer.strings(purchases));
            a.add("memberships", new JsonArray());
            return a;
        }

        JsonObject profile() {
            JsonObject p = new JsonObject();
            p.addProperty("s9id", id);
            p.addProperty("username", username);
            p.addProperty("firstName", firstName);
            p.addProperty("lastName", lastName);
            return p;
        }

        String displayName() {
            String n = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
            return n.isEmpty() ? username : n;
        }
    }

    static final class Token {
        String token, refreshToken, userId, deviceId;
        /** A token handed out with DeviceLimitExceeded: good only for deregistering all devices. */
        boolean limited;
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final int MAX_FAILED_LOGINS = 10;

    final StubServer server;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, JsonObject> sites = new LinkedHashMap<>();
    final Map<String, List<String>> orgFeatures = new HashMap<>();
    final Map<String, String> resetTypes = new HashMap<>();
    /** reset token -> user id */
    final Map<String, String> resetTokens = new HashMap<>();
    final Map<String, String> mailedResetTokens = new HashMap<>();
    /** SSO sign-in sessions: id -> {siteId, deviceId, deviceType, apiOrigin} */
    final Map<String, Map<String, String>> ssoSessions = new HashMap<>();
    int deviceLimit = 5;
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer server) {
        this.server = server;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    User need(String userId) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("No user " + userId);
        return u;
    }

    User addUser(String email, String username, String password, String first, String last, String orgId) {
        User u = new User();
        u.id = "u" + (nextId++);
        u.email = email;
        u.username = username != null ? username : email;
        u.firstName = first;
        u.lastName = last;
        u.organizationId = orgId;
        if (password != null) {
            u.plainPassword = password;
            u.hashedPassword = server.hash(password);
        }
        users.put(u.id, u);
        return u;
    }

    String addSite(String slug, String name, String orgId, String identityProviderId) {
        JsonObject s = new JsonObject();
        String id = "site" + (nextId++);
        s.addProperty("s9id", id);
        s.addProperty("organizationId", orgId);
        s.addProperty("name", name);
        s.addProperty("slug", slug);
        s.addProperty("isMigrated", true);
        if (identityProviderId != null) s.addProperty("identityProviderId", identityProviderId);
        s.addProperty("accessAllContent", false);
        s.addProperty("retainContentOnLogout", false);
        JsonObject brand = new JsonObject();
        brand.addProperty("version", "1");
        brand.addProperty("appName", name);
        brand.addProperty("backgroundColor", "FFFFFF");
        brand.addProperty("titleColor", "202020");
        brand.addProperty("accentColor", "1565C0");
        brand.addProperty("darkColor", "0D47A1");
        s.add("brandInfo", brand);
        sites.put(id, s);
        orgFeatures.computeIfAbsent(orgId, k -> new ArrayList<>());
        return id;
    }

    User findByLogin(String login, String orgId) {
        if (login == null) return null;
        for (User u : users.values()) {
            if (orgId != null && u.organizationId != null && !orgId.equals(u.organizationId)) continue;
            if (login.equalsIgnoreCase(u.email) || login.equalsIgnoreCase(u.username)) return u;
        }
        return null;
    }

    Token checkToken(String t) {
        Token tok = tokens.get(t);
        if (tok == null) throw new ApiError(401, "InvalidAccessToken", "Unknown or deleted access token");
        User u = users.get(tok.userId);
        if (u == null) throw new ApiError(401, "InvalidAccessToken", "Unknown user");
        if (u.disabled) throw new ApiError(403, "AccountDisabled", "Account disabled");
        if (!tok.limited && tok.deviceId != null && !u.devices.contains(tok.deviceId)) {
            throw new ApiError(401, "DeviceDeregistered", "This device was deregistered");
        }
        return tok;
    }

    Token newToken(User u, String deviceId, boolean limited) {
        Token t = new Token();
        t.token = randomHex(20);
        t.refreshToken = randomHex(20);
        t.userId = u.id;
        t.deviceId = deviceId;
        t.limited = limited;
        tokens.put(t.token, t);
        return t;
    }

    /** Signs a user in on a device after the credentials were checked; applies the device limit. */
    JsonObject signIn(User u, String deviceId) {
        if (u.disabled) throw new ApiError(403, "AccountDisabled", "Account disabled");
        if (deviceId != null && !u.devices.contains(deviceId)) {
            if (u.devices.size() >= deviceLimit) {
                ApiError e = new ApiError(403, "DeviceLimitExceeded", "Device limit of " + deviceLimit + " reached");
                Token limited = newToken(u, deviceId, true);
                e.info.addProperty("deviceCount", u.devices.size());
                e.info.addProperty("canDeregisterAll", u.canDeregisterAll);
                e.info.addProperty("accessToken", limited.token);
                e.info.addProperty("userId", u.id);
                throw e;
            }
            u.devices.add(deviceId);
        }
        u.failedLogins = 0;
        Token t = newToken(u, deviceId, false);
        JsonObject a = new JsonObject();
        a.addProperty("userId", u.id);
        a.addProperty("accessToken", t.token);
        a.addProperty("refreshToken", t.refreshToken);
        a.addProperty("userKey", StubServer.sha256Hex("userKey:" + u.id).substring(0, 32));
        if (u.passwordResetNeeded) a.addProperty("passwordResetToken", newResetToken(u));
        a.addProperty("passwordResetNeeded", u.passwordResetNeeded);
        a.addProperty("securityQuestionsNeeded", u.securityQuestionsNeeded);
        a.addProperty("passwordExpired", u.passwordExpired);
        return a;
    }

    private void sendToken(Req r, JsonObject accessToken) {
        JsonObject info = new JsonObject();
        info.addProperty("accessToken", accessToken.get("accessToken").getAsString());
        info.addProperty("userId", accessToken.get("userId").getAsString());
        server.send(r, 200, accessToken, info, null);
    }

    private User checkLoginAllowed(User u) {
        if (u == null) throw new ApiError(401, "InvalidCredentials", "Wrong email or password");
        if (u.failedLogins >= MAX_FAILED_LOGINS) throw new ApiError(403, "LoginAttemptExceeded", "Too many failed sign-ins");
        if (u.hashedPassword == null) throw new ApiError(400, "PasswordNotSet", "No password set for this account");
        return u;
    }

    private ApiError wrongPassword(User u) {
        u.failedLogins++;
        return new ApiError(401, "InvalidCredentials", "Wrong email or password");
    }

    /** Plain password check (site login, SSO page): the plain password or its hash must match. */
    boolean plainMatches(User u, String plain) {
        if (plain == null) return false;
        return plain.equals(u.plainPassword) || server.hash(plain).equalsIgnoreCase(u.hashedPassword);
    }

    String newResetToken(User u) {
        String t = randomHex(16);
        resetTokens.put(t, u.id);
        return t;
    }

    private void setPassword(User u, String hashed) {
        if (hashed == null || hashed.isEmpty()) throw new ApiError(400, "InvalidUserParameters", "hashedPassword missing");
        u.hashedPassword = hashed;
        u.plainPassword = null;
        u.passwordResetNeeded = false;
        u.passwordExpired = false;
        u.failedLogins = 0;
        resetTokens.values().removeIf(id -> id.equals(u.id));
    }

    private User userForResetToken(String token, String userId) {
        String id = token == null ? null : resetTokens.get(token);
        if (id == null || (userId != null && !userId.equals(id))) {
            throw new ApiError(400, "ExpiredPasswordResetToken", "Reset token is not valid");
        }
        return users.get(id);
    }

    private void mailReset(User u) {
        String t = newResetToken(u);
        if (u.email != null) mailedResetTokens.put(u.email.toLowerCase(), t);
        if (u.username != null) mailedResetTokens.put(u.username.toLowerCase(), t);
    }

    static JsonArray securityQuestionCatalogue() {
        String[][] pages = {
                {"What was the name of your first pet?", "What city were you born in?", "What was your first car?"},
                {"What is your mother's maiden name?", "What was the name of your primary school?", "What is your favourite book?"},
                {"What street did you grow up on?", "What was your childhood nickname?", "What is your favourite food?"}};
        JsonArray all = new JsonArray();
        int k = 1;
        for (String[] page : pages) {
            JsonArray list = new JsonArray();
            for (String q : page) {
                JsonObject o = new JsonObject();
                o.addProperty("key", "q" + (k++));
                o.addProperty("value", q);
                list.add(o);
            }
            all.add(list);
        }
        return all;
    }

    // ---------------------------------------------------------------- core API routes

    boolean routeCore(Req r) {
        if (r.is("GET", "/oauth/access_token")) {
            String grant = r.q("grant_type");
            if (grant != null && !grant.equals("password")) throw ApiError.bad("Unsupported grant_type " + grant);
            User u = checkLoginAllowed(findByLogin(r.q("username"), null));
            String pw = r.q("password");
            if (pw == null || !pw.equalsIgnoreCase(u.hashedPassword)) throw wrongPassword(u);
            sendToken(r, signIn(u, r.q("device_id")));
            return true;
        }
        if (r.is("DELETE", "/accesstokens/{token}")) {
            Token t = tokens.get(r.p("token"));
            if (t == null) throw ApiError.notFound("access token");
            tokens.remove(t.token);
            server.ok(r, new JsonObject());
            return true;
        }
        if (r.is("POST", "/accounts")) {
            JsonObject p = r.obj();
            String email = StubServer.str(p, "email");
            if (email == null || !EMAIL.matcher(email).matches()) throw new ApiError(400, "InvalidEmailAddress", "Invalid email address");
            if (findByLogin(email, null) != null) throw new ApiError(409, "EmailAlreadyExists", "An account with this email exists");
            String hashed = StubServer.str(p, "hashedPassword");
            if (hashed == null || hashed.isEmpty()) throw new ApiError(400, "InvalidUserParameters", "hashedPassword missing");
            User u = addUser(email, email, null, StubServer.str(p, "firstName"), StubServer.str(p, "lastName"), null);
            u.hashedPassword = hashed;
            JsonObject info = new JsonObject();
            info.addProperty("userId", u.id);
            server.send(r, 200, u.account(), info, null);
            return true;
        }
        if (r.is("GET", "/accounts/{id}")) {
            User u = r.user();
            if (!u.id.equals(r.p("id"))) throw ApiError.denied("Not your account");
            server.ok(r, u.account());
            return true;
        }
        if (r.is("PUT", "/accounts/{id}")) {
            User u = r.user();
            if (!u.id.equals(r.p("id"))) throw ApiError.denied("Not your account");
            JsonObject p = r.obj();
            String hashed = StubServer.str(p, "hashedPassword");
            if (hashed != null) {
                String old = StubServer.str(p, "oldHashedPassword");
                if (old == null || !old.equalsIgnoreCase(u.hashedPassword)) throw new ApiError(401, "InvalidCredentials", "Old password is wrong");
                setPassword(u, hashed);
            }
            if (p.has("firstName")) u.firstName = StubServer.str(p, "firstName");
            if (p.has("lastName")) u.lastName = StubServer.str(p, "lastName");
            server.ok(r, u.account());
            return true;
        }
        if (r.is("POST", "/accounts/{id}/deregisteralldevices")) {
            Token t = r.session();
            if (t == null) throw new ApiError(401, "AuthenticationRequired", "Sign in first");
            User u = users.get(t.userId);
            if (!u.id.equals(r.p("id"))) throw ApiError.denied("Not your account");
            if (!u.canDeregisterAll) throw ApiError.denied("Deregistering is not allowed for this account");
            u.devices.clear();
            if (t.limited) tokens.remove(t.token);
            server.ok(r, u.account());
            return true;
        }
        if (r.is("POST", "/forgottenpassword")) {
            JsonObject p = r.obj();
            String login = StubServer.str(p, "email") != null ? StubServer.str(p, "email") : StubServer.str(p, "username");
            User u = findByLogin(login, StubServer.str(p, "organizationId"));
            // the reset screen reads HTTPBadRequest as "no account with this email"
            if (u == null) throw new ApiError(400, "HTTPBadRequest", "No account for " + login);
            mailReset(u);
            server.ok(r, new JsonObject());
            return true;
        }
        if (r.is("PUT", "/forgottenpassword")) {
            JsonObject p = r.obj();
            String token = StubServer.str(p, "token");
            User u = userForResetToken(token, StubServer.str(p, "userId"));
            setPassword(u, StubServer.str(p, "hashedPassword"));
            server.ok(r, new JsonObject());
            return true;
        }
        if (r.is("GET", "/sites")) {
            String slug = r.q("slug");
            JsonArray out = new JsonArray();
            for (JsonObject s : sites.values()) {
                if (slug == null || slug.equalsIgnoreCase(StubServer.str(s, "slug"))) out.add(s);
            }
            server.ok(r, out);
            return true;
        }
        if (r.is("GET", "/orgfeatures/{id}")) {
            r.auth();
            List<String> f = orgFeatures.get(r.p("id"));
            if (f == null) throw ApiError.notFound("organization " + r.p("id"));
            JsonObject o = new JsonObject();
            o.addProperty("s9id", r.p("id"));
            o.add("enabledFeatures", StubServer.strings(f));
            server.ok(r, o);
            return true;
        }
        if (r.is("GET", "/profiles/{id}")) {
            r.auth();
            User u = users.get(r.p("id"));
            if (u == null) throw ApiError.notFound("user " + r.p("id"));
            server.ok(r, u.profile());
            return true;
        }
        if (r.is("GET", "/profiles")) {
            User me = r.user();
            String name = r.q("username") == null ? "" : r.q("username").toLowerCase(Locale.ROOT);
            List<JsonElement> out = new ArrayList<>();
            for (User u : users.values()) {
                if (me.organizationId != null && !me.organizationId.equals(u.organizationId)) continue;
                String un = u.username == null ? "" : u.username.toLowerCase(Locale.ROOT);
                if (un.startsWith(name) || (u.email != null && u.email.toLowerCase(Locale.ROOT).startsWith(name))) out.add(u.profile());
            }
            server.sendPage(r, out, 20);
            return true;
        }
        if (r.is("POST", "/multipost")) {
            User me = r.user();
            JsonObject body = r.obj();
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getKey().equals("userattribute")) throw ApiError.bad("Unknown multipost resource " + e.getKey());
                JsonArray statuses = new JsonArray();
                JsonArray objects = e.getValue().getAsJsonObject().getAsJsonArray("objects");
                boolean allOk = objects != null && objects.size() > 0;
                for (JsonElement el : objects == null ? new JsonArray() : objects) {
                    JsonObject o = el.getAsJsonObject();
                    String key = StubServer.str(o, "key"), value = StubServer.str(o, "value");
                    String uid = StubServer.str(o, "userId");
                    String code = "OK";
                    if (uid != null && !uid.equals(me.id)) code = "PermissionDenied";
                    else if (!"securityQuestion".equals(StubServer.str(o, "purpose")) || key == null || key.isBlank()
                            || value == null || value.isBlank()) code = "InvalidRequest";
                    else me.securityAnswers.put(key, value);
                    if (!code.equals("OK")) allOk = false;
                    JsonObject st = new JsonObject();
                    JsonObject status = new JsonObject();
                    status.addProperty("statusCode", code);
                    st.add("status", status);
                    statuses.add(st);
                }
                if (allOk) me.securityQuestionsNeeded = false;
                result.add(e.getKey(), statuses);
            }
            server.ok(r, result);
            return true;
        }
        if (r.is("POST", "/purchases")) {
            User me = r.user();
            JsonObject p = r.obj();
            String product = StubServer.str(p, "productId");
            if (product == null) throw ApiError.bad("productId missing");
            throw new ApiError(402, "InvalidPurchase", "Unpaid: no payment for " + product);
        }
        return false;
    }

    // ---------------------------------------------------------------- account service (accountsEndpoint)

    boolean routeAccountService(Req r) {
        if (r.is("POST", "/accesstokens")) {
            JsonObject p = r.obj();
            String orgId = StubServer.str(p, "organizationId");
            String siteId = StubServer.str(p, "siteId");
            JsonObject site = siteId == null ? null : sites.get(siteId);
            if (siteId != null && site == null) throw ApiError.notFound("site " + siteId);
            if (site != null && orgId != null && !orgId.equals(StubServer.str(site, "organizationId"))) {
                throw new ApiError(403, "InvalidForSite", "Site is not in this organization");
            }
            User u = findByLogin(StubServer.str(p, "username"), null);
            if (u != null && orgId != null && u.organizationId != null && !orgId.equals(u.organizationId)) {
                throw new ApiError(403, "InvalidForSite", "Account is not part of this site");
            }
            checkLoginAllowed(u);
            if (!plainMatches(u, StubServer.str(p, "password"))) throw wrongPassword(u);
            sendToken(r, signIn(u, StubServer.str(p, "deviceId")));
            return true;
        }
        if (r.is("DELETE", "/accesstokens/{token}")) {
            if (tokens.remove(r.p("token")) == null) throw ApiError.notFound("access token");
            server.ok(r, new JsonObject());
            return true;
        }
        if (r.is("GET", "/resettype")) {
            User u = findByLogin(r.q("username"), r.q("organizationId"));
            if (u == null) throw ApiError.notFound("account " + r.q("username"));
            String type = resetTypes.getOrDefault(r.q("organizationId"), "emailReset");
            if (type.equals("questionReset") && u.securityAnswers.isEmpty()) type = "emailReset";
            JsonObject o = new JsonObject();
            o.addProperty("resetType", type);
            server.ok(r, o);
            return true;
        }
        if (r.is("GET", "/securityquestionoptions")) {
            server.ok(r, securityQuestionCatalogue());
            return true;
        }
        if (r.is("GET", "/securityquestions")) {
            String username = r.q("username");
            if (username == null) throw ApiError.bad("username missing");
            // the questions a user chose, for the question-based reset
            User u = findByLogin(username, r.q("organizationId"));
            if (u == null) throw ApiError.notFound("account " + username);
            JsonArray list = new JsonArray();
            for (String q : u.securityAnswers.keySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("question", q);
                list.add(o);
            }
            server.ok(r, list);
            return true;
        }
        if (r.is("POST", "/passwordresetemail")) {
            JsonObject p = r.obj();
            String login = StubServer.str(p, "username") != null ? StubServer.str(p, "username") : StubServer.str(p, "email");
            User u = findByLogin(login, StubServer.str(p, "organizationId"));
            if (u == null) throw ApiError.notFound("account " + login);
            mailReset(u);
            server.ok(r, new JsonObject());
            return true;
        }
        if (r.is("POST", "/securityquestions/answers")) {
            JsonObject p = r.obj();
            User u = findByLogin(StubServer.str(p, "username"), StubServer.str(p, "organizationId"));
            if (u == null) throw ApiError.notFound("account");
            JsonArray given = p.getAsJsonArray("securityQuestions");
            int right = 0;
            for (JsonElement el : given == null ? new JsonArray() : given) {
                // {question, answer} or the app's form {<question text>: answer}
                JsonObject o = el.getAsJsonObject();
                Map<String, String> pairs = new HashMap<>();
                if (o.has("question")) pairs.put(StubServer.str(o, "question"), StubServer.str(o, "answer"));
                else for (Map.Entry<String, JsonElement> e : o.entrySet()) pairs.put(e.getKey(), StubServer.str(o, e.getKey()));
                for (Map.Entry<String, String> e : pairs.entrySet()) {
                    String expected = u.securityAnswers.get(e.getKey());
                    if (expected != null && e.getValue() != null && expected.trim().equalsIgnoreCase(e.getValue().trim())) right++;
                }
            }
            if (u.securityAnswers.isEmpty() || right < u.securityAnswers.size()) {
                u.failedLogins++;
                throw new ApiError(401, "InvalidCredentials", "Answers do not match");
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("passwordResetToken", newResetToken(u));
            server.ok(r, o);
            return true;
        }
        if (r.is("PUT", "/accounts/{userId}/password")) {
            JsonObject p = r.obj();
            String resetToken = r.q("resetToken");
            User u;
            if (resetToken != null) {
                u = userForResetToken(resetToken, r.p("userId"));
            } else {
                u = r.user();
                if (!u.id.equals(r.p("userId"))) throw ApiError.denied("Not your account");
                String old = StubServer.str(p, "oldPassword");
                boolean oldOk = old != null && (old.equalsIgnoreCase(u.hashedPassword) || plainMatches(u, old));
                if (!oldOk) throw new ApiError(401, "InvalidCredentials", "Old password is wrong");
            }
            String pw = StubServer.str(p, "password");
            if (pw == null || pw.isEmpty()) throw new ApiError(400, "InvalidUserParameters", "password missing");
            boolean hashed = !p.has("isHashed") || StubServer.bool(p, "isHashed");
            setPassword(u, hashed ? pw : server.hash(pw));
            server.ok(r, new JsonObject());
            return true;
        }
        if (r.is("POST", "/securityquestionanswers")) {
            User me = r.user();
            JsonArray answers = r.obj().getAsJsonArray("securityQuestionAnswers");
            if (answers == null || answers.size() == 0) throw ApiError.bad("No answers");
            Map<String, String> next = new LinkedHashMap<>();
            for (JsonElement el : answers) {
                JsonObject o = el.getAsJsonObject();
                String q = StubServer.str(o, "question"), a = StubServer.str(o, "answer");
                if (q == null || q.isBlank() || a == null || a.isBlank()) throw ApiError.bad("Empty question or answer");
                next.put(q, a);
            }
            me.securityAnswers.clear();
            me.securityAnswers.putAll(next);
            me.securityQuestionsNeeded = false;
            server.ok(r, new JsonObject());
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- SSO pages

    /**
     * GET /saml/v2/sso/?siteSlug&deviceType&deviceId sends the browser to the identity-provider
     * stand-in (on the other loopback name, so the app does not take it for an API page); its
     * form posts back, and /saml/v2/acs answers a page whose <pre> holds Response<SSO>.
     */
    boolean routePages(Req r) {
        if (r.is("GET", "/saml/v2/sso")) {
            String slug = r.q("siteSlug");
            JsonObject site = null;
            for (JsonObject s : sites.values()) if (slug != null && slug.equalsIgnoreCase(StubServer.str(s, "slug"))) site = s;
            if (site == null || StubServer.str(site, "identityProviderId") == null) {
                ssoResult(r, null, new ApiError(404, "ResourceNotFound", "No SSO site " + slug));
                return true;
            }
            String id = randomHex(12);
            Map<String, String> s = new HashMap<>();
            s.put("siteId", StubServer.str(site, "s9id"));
            s.put("deviceId", r.q("deviceId"));
            s.put("apiOrigin", r.origin());
            ssoSessions.put(id, s);
            server.redirect(r, otherOrigin(r) + "/idp/login?session=" + id);
            return true;
        }
        if (r.is("GET", "/idp/login")) {
            String session = r.q("session");
            if (session == null || !ssoSessions.containsKey(session)) throw ApiError.notFound("SSO session");
            server.sendHtml(r, 200, "<html><head><title>Sign in</title></head><body><h1>Organization sign-in</h1>"
                    + "<form method=\"post\" action=\"/idp/login\"><input type=\"hidden\" name=\"session\" value=\"" + session + "\">"
                    + "<label>Username <input name=\"username\" id=\"username\"></label><br>"
                    + "<label>Password <input type=\"password\" name=\"password\" id=\"password\"></label><br>"
                    + "<button type=\"submit\" id=\"signin\">Sign in</button></form></body></html>");
            return true;
        }
        if (r.is("POST", "/idp/login")) {
            Map<String, String> f = r.form();
            Map<String, String> s = ssoSessions.get(f.get("session"));
            if (s == null) throw ApiError.notFound("SSO session");
            JsonObject site = sites.get(s.get("siteId"));
            User u = findByLogin(f.get("username"), StubServer.str(site, "organizationId"));
            if (u == null || !plainMatches(u, f.get("password"))) {
                server.sendHtml(r, 200, "<html><body><p id=\"error\">Wrong username or password.</p>"
                        + "<a href=\"/idp/login?session=" + f.get("session") + "\">Try again</a></body></html>");
                return true;
            }
            s.put("userId", u.id);
            server.redirect(r, s.get("apiOrigin") + "/saml/v2/acs?session=" + f.get("session"));
            return true;
        }
        if (r.is("GET", "/saml/v2/acs")) {
            Map<String, String> s = ssoSessions.remove(r.q("session"));
            if (s == null || s.get("userId") == null) {
                ssoResult(r, null, new ApiError(401, "AccessTokenExpired", "SSO session expired"));
                return true;
            }
            try {
                JsonObject token = signIn(users.get(s.get("userId")), s.get("deviceId"));
                JsonObject sso = new JsonObject();
                sso.addProperty("refreshToken", token.get("refreshToken").getAsString());
                sso.add("accessToken", token);
                ssoResult(r, sso, null);
            } catch (ApiError e) {
                ssoResult(r, null, e);
            }
            return true;
        }
        return false;
    }

    private void ssoResult(Req r, JsonObject sso, ApiError e) {
        JsonObject env = new JsonObject();
        if (sso != null) env.add("result", sso);
        if (e != null) {
            JsonObject status = new JsonObject();
            status.addProperty("statusCode", e.code);
            status.addProperty("statusMsg", e.getMessage());
            env.add("status", status);
        }
        // Gson escapes <, > and & as \\u003c etc., so the JSON reads back unchanged from innerHTML.
        server.sendHtml(r, 200, "<html><body><pre>" + StubServer.GSON.toJson(env) + "</pre></body></html>");
    }

    private static String otherOrigin(Req r) {
        String origin = r.origin();
        if (origin.contains("://127.0.0.1")) return origin.replace("://127.0.0.1", "://localhost");
        if (origin.contains("://localhost")) return origin.replace("://localhost", "://127.0.0.1");
        return origin;
    }
}
