/*
 * Stand-in for the app's backend API (the real one can't be had). A small working replacement
 * server on the JDK's HttpServer with Gson: it keeps real state (accounts, tokens, devices, sites,
 * titles and their bundle files, notations, CSOs, events, courses, teams, notices) and serves the
 * endpoints the app calls. Listens on the loopback address only.
 *
 *   StubServer server = new StubServer(contentDir); server.start(0); server.url(); server.stop();
 *   java com.dalnotix.stubserver.StubServer [port] [contentDir]
 *
 * Base paths: core and search at the root, the node services under /courses/, /teams/,
 * /notices/, /push/, /feedback/ and the account service under /accounts-api/ (each node route is
 * also answered at the root). Every answer, success or error, uses one envelope that both of the
 * app's readers understand: core com.dalnotix.api.Response {status,result,info{paging,...}} and
 * node NodeResponse {result,paging{start,next,count,remaining},info{status,code}} / NodeError
 * {error{message},info}. The content folder layout is described in ContentStore.
 */
package com.dalnotix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().create();

    /** Base paths of the node services and of the account service (see the file comment). */
    static final List<String> NODE_PREFIXES = Arrays.asList("/courses/", "/teams/", "/notices/", "/push/", "/feedback/");
    static final String ACCOUNTS_PREFIX = "/accounts-api/";

    final File contentDir;
    final Accounts accounts = new Accounts(this);
    final ContentStore content;
    final UserData userData = new UserData(this);
    final Learning learning = new Learning(this);
    /** How the app hashes passwords before sending them (CryptoUtil.hash); SHA-256 hex unless set. */
    Function<String, String> passwordHasher = StubServer::sha256Hex;

    /** "METHOD /path" of every request, in order (tests check what the app asked for). */
    private final List<String> requestLog = new ArrayList<>();

    /** "METHOD /path" -> HTTP status that such requests fail with (failRequests). */
    private final java.util.Map<String, String> failingRequests = new java.util.concurrent.ConcurrentHashMap<>();

    private HttpServer http;
    private ExecutorService pool;

    public StubServer(File contentDir) {
        this.contentDir = contentDir;
        this.content = new ContentStore(this, contentDir);
    }

    // ---------------------------------------------------------------- lifecycle

    public synchronized void start(int port) throws IOException {
        content.load();
        File seed = contentDir == null ? null : new File(contentDir, "seed.json");
        if (seed != null && seed.isFile()) loadSeed(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port (no trailing slash). */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            try {
                pool.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            http = null;
        }
    }

    /** Arguments: [port (default 8080)] [content dir (default ./content)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "content");
        StubServer server = new StubServer(dir);
        server.start(port);
        System.out.println("Stub backend at " + server.url() + " serving " + dir.getAbsolutePath()
                + " (" + server.content.titles.size() + " titles)");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        Req r = new Req(this, ex);
        synchronized (this) {
            requestLog.add(r.method + " " + r.rawPath);
        }
        try {
            String failing = failingRequests.get(r.method + " " + r.rawPath);
            if ("-1".equals(failing)) {
                return; // closed unanswered (finally), as when the device is offline
            }
            if (failing != null) throw new ApiError(Integer.parseInt(failing), "ServiceUnavailable", "Failing on request");
            // Big file bodies are sent outside the state lock.
            if (!content.routeFiles(r)) {
                boolean done;
                synchronized (this) {
                    done = route(r);
                }
                if (!done) throw new ApiError(404, "ResourceNotFound", "No such API path: " + r.method + " " + r.rawPath);
            }
        } catch (ApiError e) {
            sendError(r, e);
        } catch (Exception e) {
            ApiError err = new ApiError(500, "InternalError", String.valueOf(e));
            sendError(r, err);
        } finally {
            ex.close();
        }
    }

    private boolean route(Req r) throws IOException {
        if (r.rawPath.startsWith(ACCOUNTS_PREFIX)) {
            r.path = r.rawPath.substring(ACCOUNTS_PREFIX.length() - 1);
            if (accounts.routeAccountService(r)) return true;
            r.path = r.rawPath;
        }
        for (String prefix : NODE_PREFIXES) {
            if (r.rawPath.startsWith(prefix)) {
                r.path = r.rawPath.substring(prefix.length() - 1);
                if (routeNode(r)) return true;
                r.path = r.rawPath;
            }
        }
        return accounts.routeCore(r) || content.route(r) || userData.routeCore(r) || routeNode(r)
                || accounts.routePages(r);
    }

    private boolean routeNode(Req r) throws IOException {
        return learning.route(r) || userData.routeNode(r);
    }

    // ---------------------------------------------------------------- answers

    /** Success with a result and no paging. */
    void ok(Req r, JsonElement result) {
        send(r, 200, result, null, null);
    }

    /** Success as the core API answers one resource (e.g. a bundle part): with status HTTPOK. */
    void okWithStatus(Req r, JsonElement result) {
        JsonObject env = new JsonObject(), info = new JsonObject(), status = new JsonObject();
        env.add("result", result);
        info.addProperty("status", 200);
        info.addProperty("code", "OK");
        env.add("info", info);
        status.addProperty("statusCode", "HTTPOK");
        env.add("status", status);
        sendJson(r, 200, env);
    }

    /**
     * Success. coreInfo goes into info (next to status/code), nodePaging becomes the top-level
     * paging object.
     */
    void send(Req r, int http, JsonElement result, JsonObject coreInfo, JsonObject nodePaging) {
        JsonObject env = new JsonObject();
        env.add("result", result == null ? JsonNull.INSTANCE : result);
        JsonObject info = coreInfo == null ? new JsonObject() : coreInfo.deepCopy();
        info.addProperty("status", http);
        info.addProperty("code", "OK");
        env.add("info", info);
        if (nodePaging != null) env.add("paging", nodePaging);
        sendJson(r, http, env);
    }

    /**
     * One page of a list by offset: core callers send pageStart, node callers send start. Both
     * paging forms are in the answer.
     */
    void sendPage(Req r, List<? extends JsonElement> all, int defaultCount) {
        String startText = r.q("pageStart") != null ? r.q("pageStart") : r.q("start");
        int start = 0;
        if (startText != null) {
            try {
                start = Math.max(0, (int) Double.parseDouble(startText));
            } catch (NumberFormatException e) {
                throw ApiError.bad("Bad page start: " + startText);
            }
        }
        int count = r.qInt("count", defaultCount);
        if (count <= 0) count = defaultCount;
        int end = Math.min(all.size(), start + count);
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) page.add(all.get(i));
        boolean more = end < all.size();
        send(r, 200, page, corePaging(String.valueOf(start), more ? String.valueOf(end) : null, page.size(), all.size(), more),
                nodePaging(String.valueOf(start), more ? String.valueOf(end) : null, page.size(), Math.max(0, all.size() - end)));
    }

    static JsonObject corePaging(String pageStart, String pageNext, int count, int total, boolean more) {
        JsonObject p = new JsonObject();
        p.addProperty("pageStart", pageStart);
        if (pageNext != null) p.addProperty("pageNext", pageNext);
        p.addProperty("count", count);
        p.addProperty("totalCount", total);
        p.addProperty("moreResults", more);
        JsonObject info = new JsonObject();
        info.add("paging", p);
        return info;
    }

    static JsonObject nodePaging(String start, String next, int count, int remaining) {
        JsonObject p = new JsonObject();
        p.addProperty("start", start);
        if (next != null) p.addProperty("next", next);
        p.addProperty("count", count);
        p.addProperty("remaining", remaining);
        return p;
    }

    void sendError(Req r, ApiError e) {
        JsonObject env = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("statusCode", e.code);
        status.addProperty("statusMsg", e.getMessage());
        if (e.details.size() > 0) status.add("statusDetails", e.details);
        env.add("status", status);
        JsonObject error = new JsonObject();
        error.addProperty("message", e.getMessage());
        error.addProperty("code", e.code);
        env.add("error", error);
        JsonObject info = e.info.deepCopy();
        info.addProperty("status", e.http);
        info.addProperty("code", e.code);
        env.add("info", info);
        try {
            sendJson(r, e.http, env);
        } catch (RuntimeException ignored) {
            // headers already sent
        }
    }

    void sendJson(Req r, int http, JsonElement body) {
        sendBytes(r, http, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void sendHtml(Req r, int http, String html) {
        sendBytes(r, http, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void sendNoContent(Req r) {
        try {
            r.ex.sendResponseHeaders(204, -1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void redirect(Req r, String location) {
        try {
            r.ex.getResponseHeaders().set("Location", location);
            r.ex.sendResponseHeaders(302, -1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void sendBytes(Req r, int http, String type, byte[] bytes) {
        try {
            r.ex.getResponseHeaders().set("Content-Type", type);
            if (r.method.equals("HEAD")) {
                r.ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                r.ex.sendResponseHeaders(http, -1);
                return;
            }
            r.ex.sendResponseHeaders(http, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = r.ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String hash(String plain) {
        return passwordHasher.apply(plain);
    }

    static double nowSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray strings(Iterable<String> xs) {
        JsonArray a = new JsonArray();
        for (String x : xs) a.add(x);
        return a;
    }

    // ---------------------------------------------------------------- admin API for tests

    /**
     * Seeds state from a JSON file (read at start from <contentDir>/seed.json when present):
     * {deviceLimit,
     *  sites:[{slug, name, organizationId, identityProviderId, features:[..]}],
     *  users:[{email, username, password, firstName, lastName, organizationId, permissions:[..],
     *          passwordResetNeeded, securityQuestionsNeeded, purchases:[..], securityAnswers:{question:answer}}],
     *  courses:[PublishedCourse fields], teams:[{name, manager, members:[{user, role}]}],
     *  assignments:[{course (title), assignee, assignedBy}], notices:[Notice fields],
     *  alerts:{organizationId:{apiKey, appId, apiSecret}}}
     * Users are referred to by email or username.
     */
    public synchronized void loadSeed(File file) throws IOException {
        JsonObject seed = com.google.gson.JsonParser.parseString(ContentStore.read(file)).getAsJsonObject();
        if (seed.has("deviceLimit")) accounts.deviceLimit = seed.get("deviceLimit").getAsInt();
        for (JsonElement e : arr(seed, "sites")) {
            JsonObject o = e.getAsJsonObject();
            addSite(str(o, "slug"), str(o, "name"), str(o, "organizationId"), str(o, "identityProviderId"));
            java.util.List<String> f = accounts.orgFeatures.get(str(o, "organizationId"));
            for (JsonElement x : arr(o, "features")) if (!f.contains(x.getAsString())) f.add(x.getAsString());
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            Accounts.User u = accounts.addUser(str(o, "email"), str(o, "username"), str(o, "password"),
                    str(o, "firstName"), str(o, "lastName"), str(o, "organizationId"));
            for (JsonElement x : arr(o, "permissions")) u.permissions.add(x.getAsString());
            for (JsonElement x : arr(o, "purchases")) u.purchases.add(x.getAsString());
            u.passwordResetNeeded = bool(o, "passwordResetNeeded");
            u.securityQuestionsNeeded = bool(o, "securityQuestionsNeeded");
            if (o.has("securityAnswers")) {
                for (java.util.Map.Entry<String, JsonElement> a : o.getAsJsonObject("securityAnswers").entrySet()) {
                    u.securityAnswers.put(a.getKey(), a.getValue().getAsString());
                }
            }
        }
        java.util.Map<String, String> courseIds = new java.util.HashMap<>();
        for (JsonElement e : arr(seed, "courses")) courseIds.put(str(e.getAsJsonObject(), "title"), learning.addCourse(e.getAsJsonObject()));
        for (JsonElement e : arr(seed, "teams")) {
            JsonObject o = e.getAsJsonObject();
            String team = learning.createTeam(str(o, "name"), seedUser(str(o, "manager")));
            for (JsonElement m : arr(o, "members")) {
                learning.setMember(team, seedUser(str(m.getAsJsonObject(), "user")), str(m.getAsJsonObject(), "role"), true);
            }
        }
        for (JsonElement e : arr(seed, "assignments")) {
            JsonObject o = e.getAsJsonObject();
            String course = courseIds.get(str(o, "course"));
            if (course == null) throw new IOException("seed: no course titled " + str(o, "course"));
            learning.assign(course, seedUser(str(o, "assignee")), str(o, "assignedBy") == null ? null : seedUser(str(o, "assignedBy")), null);
        }
        for (JsonElement e : arr(seed, "notices")) learning.addNotice(e.getAsJsonObject());
        if (seed.has("alerts")) {
            for (java.util.Map.Entry<String, JsonElement> a : seed.getAsJsonObject("alerts").entrySet()) {
                JsonObject o = a.getValue().getAsJsonObject();
                learning.alerts.put(a.getKey(), new String[]{str(o, "apiKey"), str(o, "appId"), str(o, "apiSecret")});
            }
        }
    }

    private static JsonArray arr(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private String seedUser(String login) throws IOException {
        Accounts.User u = accounts.findByLogin(login, null);
        if (u == null) throw new IOException("seed: no user " + login);
        return u.id;
    }

    /** Sets how plain passwords are hashed, to match the app's CryptoUtil.hash. */
    public synchronized void setPasswordHasher(Function<String, String> hasher) {
        this.passwordHasher = hasher;
    }

    /** Adds a site; returns its id. A non-null identityProviderId makes it an SSO site. */
    public synchronized String addSite(String slug, String name, String organizationId, String identityProviderId) {
        return accounts.addSite(slug, name, organizationId, identityProviderId);
    }

    /** Replaces the enabled feature names of an organization (GET /orgfeatures/{id}). */
    public synchronized void setOrgFeatures(String organizationId, String... features) {
        accounts.orgFeatures.put(organizationId, new java.util.ArrayList<>(Arrays.asList(features)));
    }

    /** Adds a user with a plain password (stored as its hash); returns the user id. */
    public synchronized String addUser(String email, String username, String password, String firstName, String lastName,
                                       String organizationId) {
        return accounts.addUser(email, username, password, firstName, lastName, organizationId).id;
    }

    /** First sign-in state: must set a password and/or security questions. */
    public synchronized void setUserNeeds(String userId, boolean passwordReset, boolean securityQuestions) {
        Accounts.User u = accounts.need(userId);
        u.passwordResetNeeded = passwordReset;
        u.securityQuestionsNeeded = securityQuestions;
    }

    public synchronized void setUserPermissions(String userId, String... permissions) {
        accounts.need(userId).permissions = new java.util.ArrayList<>(Arrays.asList(permissions));
    }

    public synchronized void setUserDisabled(String userId, boolean disabled) {
        accounts.need(userId).disabled = disabled;
    }

    /** Security answers for the question-based password reset (question text to answer). */
    public synchronized void setSecurityAnswer(String userId, String question, String answer) {
        accounts.need(userId).securityAnswers.put(question, answer);
    }

    /** "emailReset" (default) or "questionReset" for an organization. */
    public synchronized void setResetType(String organizationId, String resetType) {
        accounts.resetTypes.put(organizationId, resetType);
    }

    public synchronized void setDeviceLimit(int limit) {
        accounts.deviceLimit = limit;
    }

    public synchronized void setCanDeregisterAll(String userId, boolean can) {
        accounts.need(userId).canDeregisterAll = can;
    }

    public synchronized List<String> devicesOf(String userId) {
        return new java.util.ArrayList<>(accounts.need(userId).devices);
    }

    /** The last password reset token mailed to this email (the stand-in for the email). */
    public synchronized String lastResetToken(String email) {
        return accounts.mailedResetTokens.get(email == null ? null : email.toLowerCase());
    }

    /** Gives a user a product directly. */
    public synchronized void grantPurchase(String userId, String productId) {
        accounts.need(userId).purchases.add(productId);
    }

    /** Adds a title from a folder laid out like one in the content dir; returns its id. */
    public synchronized String addTitle(File titleDir) throws IOException {
        return content.addTitle(titleDir);
    }

    /** Publishes a title's content again as its next revision; returns the new bundle id. */
    public synchronized String publishRevision(String titleId) throws IOException {
        content.publishRevision(titleId);
        return content.titles.get(titleId).bundleId;
    }

    /** Takes chapters of a title out of what its owners own (they are sold in the store). */
    public synchronized void lockChapters(String titleId, String... chapterIds) {
        content.titles.get(titleId).meta.add("lockedChapterIds", strings(java.util.Arrays.asList(chapterIds)));
    }

    /** Re-reads the content dir (e.g. after a test put a new revision there). */
    public synchronized void reloadContent() throws IOException {
        content.load();
    }

    /** Adds a collection: {s9id?, organizationId, color, localizedNames{}, rank}; returns its id. */
    public synchronized String addCollection(JsonObject collection) {
        return content.addCollection(collection);
    }

    /** Adds a published course (PublishedCourse fields; steps as CourseAssignmentStep); returns its id. */
    public synchronized String addCourse(JsonObject course) {
        return learning.addCourse(course);
    }

    /** Assigns a published course to a user (as the given assigner); returns the assignment id. */
    public synchronized String assignCourse(String publishedCourseId, String assigneeId, String assignedBy, List<String> supervisorIds) {
        return learning.assign(publishedCourseId, assigneeId, assignedBy, supervisorIds).get("assignedCourseId").getAsString();
    }

    /** Marks the first {@code steps} steps of an assignment complete at {@code at} (epoch ms), and the course too when all are. */
    public synchronized void completeSteps(String assignedCourseId, int steps, long at) {
        JsonObject a = learning.assignments.get(assignedCourseId);
        JsonArray all = a.getAsJsonArray("steps");
        for (int i = 0; i < steps; i++) all.get(i).getAsJsonObject().addProperty("assigneeCompletionTimestamp", at);
        if (steps >= all.size()) a.addProperty("assigneeCompletionTimestamp", at);
    }

    /** A copy of an assigned course (its steps with their completion and sign-off), or null once removed. */
    public synchronized JsonObject assignedCourse(String assignedCourseId) {
        JsonObject a = learning.assignments.get(assignedCourseId);
        return a == null ? null : a.deepCopy();
    }

    /** Copies of the user's assigned courses, oldest first. */
    public synchronized JsonArray assignedCoursesOf(String assigneeId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : learning.assignments.values()) if (assigneeId.equals(str(a, "assigneeId"))) out.add(a.deepCopy());
        return out;
    }

    /** Adds a team with its manager; returns the team id. */
    public synchronized String addTeam(String name, String managerId) {
        return learning.createTeam(name, managerId);
    }

    /** Adds or changes a member of a team (role manager, supervisor or member). */
    public synchronized void addTeamMember(String teamId, String userId, String role) {
        learning.setMember(teamId, userId, role, true);
    }

    /** The teams: {teamId, name, members: {username: role, or "-" when inactive}}. */
    public synchronized JsonArray teams() {
        JsonArray out = new JsonArray();
        for (Learning.Team t : learning.teams.values()) {
            JsonObject o = new JsonObject(), members = new JsonObject();
            o.addProperty("teamId", t.id);
            o.addProperty("name", t.name);
            t.members.forEach((id, m) -> members.addProperty(accounts.users.get(id).username,
                    bool(m, "active") ? str(m, "role") : "-"));
            o.add("members", members);
            out.add(o);
        }
        return out;
    }

    /** Adds a notice (Notice fields; organizationId decides who sees it); returns its id. */
    public synchronized String addNotice(JsonObject notice) {
        return learning.addNotice(notice);
    }

    /** Turns the alerts feed on for an organization (GET notifications/token answers 204 while off). */
    public synchronized void enableAlerts(String organizationId, String apiKey, String appId, String apiSecret) {
        learning.alerts.put(organizationId, new String[]{apiKey, appId, apiSecret});
    }

    /**
     * Adds an alert to the alerts-feed stand-in (Stream's feed API at /api/v1.0/feed/{slug}/{feedId}/,
     * for a Stream client built with scheme("http").host(...).port(...)); returns the group id.
     */
    public synchronized String addAlert(String slug, String feedId, JsonObject activity) {
        return learning.addAlert(slug, feedId, null, activity);
    }

    /** As above, in the named aggregation group (e.g. the app reads a team id from "SO:team:<org>-<teamId>_..."). */
    public synchronized String addAlert(String slug, String feedId, String group, JsonObject activity) {
        return learning.addAlert(slug, feedId, group, activity);
    }

    /** Sets the SCORM progress of a registration: COMPLETED, INCOMPLETE or UNKNOWN. */
    public synchronized void setScormProgress(String registrationId, String completion) {
        learning.setScorm(registrationId, completion);
    }

    public synchronized JsonArray events() {
        return userData.events.deepCopy();
    }

    public synchronized JsonArray feedback() {
        return userData.feedback.deepCopy();
    }

    /** Stores a notation that the user made elsewhere (e.g. on the web); returns its s9id. */
    public synchronized String addNotation(String userId, JsonObject notation) {
        return userData.addNotation(userId, notation);
    }

    /** The user's custom sync objects. */
    public synchronized JsonArray csos(String userId) {
        return userData.csosOf(userId);
    }

    /** Creates or updates a custom sync object of the user, as another device of the user would (POST /csos). */
    public synchronized JsonObject saveCso(String userId, JsonObject cso) {
        return userData.saveCso(userId, cso);
    }

    public synchronized JsonArray notations(String userId) {
        return userData.notationsOf(userId);
    }

    public synchronized JsonArray pushDevices() {
        return userData.pushDevicesJson();
    }

    /** "METHOD /path" (path without the query) of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /** The id of the user with this e-mail address or username, or null. */
    public synchronized String userId(String login) {
        for (Accounts.User u : accounts.users.values()) {
            if (login.equalsIgnoreCase(u.email) || login.equalsIgnoreCase(u.username)) return u.id;
        }
        return null;
    }

    /** How many access tokens of the user are live. */
    public synchronized int tokenCount(String userId) {
        int n = 0;
        for (Accounts.Token t : accounts.tokens.values()) if (userId.equals(t.userId)) n++;
        return n;
    }

    /** Deletes every access token of the user (as when the server revokes a session). */
    public synchronized void revokeTokens(String userId) {
        accounts.tokens.values().removeIf(t -> userId.equals(t.userId));
    }

    /** The product ids the user has purchased (or was granted). */
    public synchronized Set<String> purchasesOf(String userId) {
        return new HashSet<>(accounts.need(userId).purchases);
    }

    /** Gives a book the user bundle key (title.json userBundleKey) that its bundle parts and key renewals carry. */
    public synchronized void setUserBundleKey(String bundleHistoryId, String key) {
        content.titles.get(bundleHistoryId).meta.addProperty("userBundleKey", key);
    }

    /** Lets another device of the user hold the view lock of a book, as if the book were open there. */
    public synchronized void holdLock(String userId, String bundleHistoryId, String deviceId) {
        content.locks.put(userId + "|" + bundleHistoryId, new Object[]{deviceId, System.currentTimeMillis() + ContentStore.LOCK_TIMEOUT_MS});
    }

    /** Registers a device for the user, as if the user had signed in on it. */
    public synchronized void addDevice(String userId, String deviceId) {
        accounts.need(userId).devices.add(deviceId);
    }

    /** Answers every "METHOD /path" request with this HTTP error status (0: answer normally again; -1: drop the connection unanswered). */
    public void failRequests(String methodAndPath, int status) {
        if (status == 0) failingRequests.remove(methodAndPath);
        else failingRequests.put(methodAndPath, String.valueOf(status));
    }

    /** Whether the user's password is now this plain one. */
    public synchronized boolean passwordIs(String userId, String plain) {
        return accounts.plainMatches(accounts.need(userId), plain);
    }

    /** The user's security questions and their answers. */
    public synchronized java.util.Map<String, String> securityAnswersOf(String userId) {
        return new java.util.LinkedHashMap<>(accounts.need(userId).securityAnswers);
    }
}
