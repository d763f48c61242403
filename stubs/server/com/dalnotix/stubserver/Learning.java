/*
 * Stand-in for the app's backend API (the real one can't be had): the learning services: published
 * courses, course assignments with their steps and completion, SCORM registration and progress
 * (with a small launch page), teams, memberships and team permissions, notices with per-user read
 * status, and the alerts-feed token (204 while alerts are off for the organization).
 */
package com.dalnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the learning data in insertion-ordered in-memory maps (courses, assignments, SCORM
 * registrations, teams, notices, alert settings and notification feeds). These are filled through
 * addCourse, assign, createTeam, setMember, addNotice and addAlert, and served by route, which
 * answers a request it recognizes and returns true, or returns false for any other path.
 * Assignments copy a course's fields and steps when assign runs, so a later change to the course
 * does not reach them. One counter, nextId, numbers every generated id.
 */
final class Learning {
    static final class Team {
        String id, name, managerId, organizationId;
        /** userId -> {teamMembershipId, role, active} */
        final Map<String, JsonObject> members = new LinkedHashMap<>();
    }

    final StubServer server;
    final Map<String, JsonObject> courses = new LinkedHashMap<>();
    final Map<String, JsonObject> assignments = new LinkedHashMap<>();
    final Map<String, JsonObject> scorm = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, JsonObject> notices = new LinkedHashMap<>();
    /** "userId|noticeId" -> read time (ms) */
    final Map<String, Long> noticeReads = new HashMap<>();
    /** organizationId -> {apiKey, appId, apiSecret} */
    final Map<String, String[]> alerts = new HashMap<>();
    /** Alerts-feed stand-in (Stream's feeds API): "slug:feedId" -> notification groups, newest last. */
    final Map<String, List<JsonObject>> feeds = new HashMap<>();
    private int nextId = 1;

    Learning(StubServer server) {
        this.server = server;
    }

    private String id(String prefix) {
        return prefix + (nextId++);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static void dflt(JsonObject o, String name, Object value) {
        if (o.has(name) && !o.get(name).isJsonNull()) return;
        if (value instanceof String) o.addProperty(name, (String) value);
        else if (value instanceof Number) o.addProperty(name, (Number) value);
        else if (value instanceof Boolean) o.addProperty(name, (Boolean) value);
    }

    // ---------------------------------------------------------------- courses

    String addCourse(JsonObject c) {
        JsonObject o = c.deepCopy();
        if (StubServer.str(o, "title") == null) throw new IllegalArgumentException("A course needs a title");
        String id = id("pc");
        o.addProperty("publishedCourseId", id);
        dflt(o, "authoredCourseId", "ac" + id.substring(2));
        dflt(o, "version", 1);
        dflt(o, "organizationId", "");
        dflt(o, "audienceId", "all");
        dflt(o, "requiresOrderedCompletion", false);
        dflt(o, "courseLevelSignOffRequired", false);
        dflt(o, "isDeleted", false);
        dflt(o, "isRevoked", false);
        dflt(o, "draft", false);
        dflt(o, "coverColor", "#1565C0");
        dflt(o, "publishedBy", "");
        dflt(o, "createdAt", now());
        dflt(o, "updatedAt", now());
        JsonArray steps = o.has("steps") ? o.getAsJsonArray("steps") : new JsonArray();
        int n = 1;
        for (JsonElement se : steps) {
            JsonObject s = se.getAsJsonObject();
            dflt(s, "title", "Step " + n);
            dflt(s, "description", ""); // the app's step screens require one
            dflt(s, "estimatedTimeInMinutes", 5);
            dflt(s, "trainerSignOffRequired", false); // the trainee detail screen reads it as always set
            dflt(s, "type", s.has("inkdoc") ? "inkdoc" : s.has("scorm") ? "scorm" : s.has("externalUrl") ? "externalUrl" : "activity");
            dflt(s, "stepId", id + "-s" + n);
            dflt(s, "assignedCourseStepId", s.get("stepId").getAsString());
            dflt(s, "assignedCourseId", "");
            dflt(s, "createdAt", now());
            dflt(s, "updatedAt", now());
            n++;
        }
        o.add("steps", steps);
        courses.put(id, o);
        return id;
    }

    JsonObject assign(String publishedCourseId, String assigneeId, String assignedBy, List<String> supervisorIds) {
        JsonObject c = courses.get(publishedCourseId);
        if (c == null) throw ApiError.notFound("published course " + publishedCourseId);
        if (!server.accounts.users.containsKey(assigneeId)) throw ApiError.notFound("user " + assigneeId);
        String id = id("as");
        JsonObject a = new JsonObject();
        for (String f : new String[]{"publishedCourseId", "version", "title", "description", "coverImageId", "authoredCourseId",
                "requiresOrderedCompletion", "courseLevelSignOffRequired", "coverColor"}) {
            if (c.has(f)) a.add(f, c.get(f));
        }
        a.addProperty("assignedCourseId", id);
        a.addProperty("assigneeId", assigneeId);
        a.add("supervisorIds", StubServer.strings(supervisorIds == null ? new ArrayList<>() : supervisorIds));
        a.addProperty("assignedBy", assignedBy == null ? "" : assignedBy);
        Accounts.User assignee = server.accounts.users.get(assigneeId);
        a.addProperty("organizationId", assignee.organizationId == null ? StubServer.str(c, "organizationId") : assignee.organizationId);
        a.addProperty("createdAt", now());
        a.addProperty("updatedAt", now());
        JsonArray steps = new JsonArray();
        int n = 1;
        for (JsonElement se : c.getAsJsonArray("steps")) {
            JsonObject s = se.getAsJsonObject().deepCopy();
            s.addProperty("assignedCourseStepId", id + "-s" + (n++));
            s.addProperty("assignedCourseId", id);
            s.addProperty("createdAt", now());
            s.addProperty("updatedAt", now());
            steps.add(s);
        }
        a.add("steps", steps);
        assignments.put(id, a);
        return a;
    }

    private static boolean startedNotDone(JsonObject a) {
        if (completed(a)) return false;
        for (JsonElement s : a.getAsJsonArray("steps")) if (s.getAsJsonObject().has("assigneeCompletionTimestamp")) return true;
        return false;
    }

    private static boolean completed(JsonObject a) {
        return a.has("assigneeCompletionTimestamp") && !a.get("assigneeCompletionTimestamp").isJsonNull();
    }

    /** Teams where the user is an active manager or supervisor. */
    private List<Team> ledBy(String userId) {
        List<Team> out = new ArrayList<>();
        for (Team t : teams.values()) {
            JsonObject m = t.members.get(userId);
            if (m != null && StubServer.bool(m, "active") && !"member".equals(StubServer.str(m, "role"))) out.add(t);
        }
        return out;
    }

    private static boolean inTeam(Team t, String userId) {
        JsonObject m = t.members.get(userId);
        return m != null && StubServer.bool(m, "active");
    }

    private Team leadTeam(Req r, String teamId) {
        Team t = teams.get(teamId);
        if (t == null) throw ApiError.notFound("team " + teamId);
        String me = r.auth().userId;
        if (!ledBy(me).contains(t) && !isTeamAdmin(me)) throw ApiError.denied("Not a manager or supervisor of " + teamId);
        return t;
    }

    private boolean canSee(String me, JsonObject a) {
        String assignee = StubServer.str(a, "assigneeId");
        if (me.equals(assignee) || me.equals(StubServer.str(a, "assignedBy"))) return true;
        for (JsonElement s : a.getAsJsonArray("supervisorIds")) if (me.equals(s.getAsString())) return true;
        for (Team t : ledBy(me)) if (inTeam(t, assignee)) return true;
        return false;
    }

    private JsonObject assignmentFor(Req r) {
        JsonObject a = assignments.get(r.p("id"));
        if (a == null || !canSee(r.auth().userId, a)) throw ApiError.notFound("assigned course " + r.p("id"));
        return a;
    }

    private List<JsonObject> teamAssignments(Team t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : assignments.values()) if (inTeam(t, StubServer.str(a, "assigneeId"))) out.add(a);
        return out;
    }

    private boolean stateMatches(JsonObject a, String state) {
        if (state == null) return true;
        if (state.equals("completed")) return completed(a);
        if (state.equals("active")) return !completed(a);
        return true;
    }

    private static List<JsonElement> newestFirst(List<JsonObject> xs) {
        xs.sort((x, y) -> Long.compare(y.get("createdAt").getAsLong(), x.get("createdAt").getAsLong()));
        return new ArrayList<>(xs);
    }

    // ---------------------------------------------------------------- SCORM

    void setScorm(String registrationId, String completion) {
        JsonObject s = scorm.get(registrationId);
        if (s == null) throw new IllegalArgumentException("No registration " + registrationId);
        s.addProperty("registrationCompletion", completion);
        if ("COMPLETED".equals(completion)) s.addProperty("completedDate", java.time.Instant.now().toString());
    }

    private JsonObject registration(String userId, String stepId) {
        for (JsonObject s : scorm.values()) {
            if (Objects.equals(userId, StubServer.str(s, "userId")) && Objects.equals(stepId, StubServer.str(s, "courseStepId"))) return s;
        }
        return null;
    }

    // ---------------------------------------------------------------- teams

    boolean isTeamAdmin(String userId) {
        Accounts.User u = server.accounts.users.get(userId);
        return u != null && u.permissions.contains("team-admin");
    }

    String createTeam(String name, String managerId) {
        Accounts.User manager = server.accounts.users.get(managerId);
        if (manager == null) throw ApiError.notFound("user " + managerId);
        Team t = new Team();
        t.id = id("team");
        t.name = name;
        t.managerId = managerId;
        t.organizationId = manager.organizationId;
        teams.put(t.id, t);
        setMember(t.id, managerId, "manager", true);
        return t.id;
    }

    void setMember(String teamId, String userId, String role, boolean active) {
        Team t = teams.get(teamId);
        if (t == null) throw ApiError.notFound("team " + teamId);
        if (!server.accounts.users.containsKey(userId)) throw ApiError.notFound("user " + userId);
        if (role != null && !role.equals("manager") && !role.equals("supervisor") && !role.equals("member")) {
            throw ApiError.bad("Unknown role " + role);
        }
        JsonObject m = t.members.get(userId);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("teamMembershipId", id("tm"));
            m.addProperty("role", role == null ? "member" : role);
            t.members.put(userId, m);
        } else if (role != null) {
            m.addProperty("role", role);
        }
        m.addProperty("active", active);
    }

    private JsonObject teamJson(Team t, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("teamId", t.id);
        o.addProperty("name", t.name);
        JsonObject m = t.members.get(me);
        if (m != null && StubServer.bool(m, "active")) o.addProperty("role", StubServer.str(m, "role"));
        int active = 0;
        for (JsonObject x : t.members.values()) if (StubServer.bool(x, "active")) active++;
        o.addProperty("activeMembers", active);
        o.addProperty("onlyHabitatModifiable", false);
        return o;
    }

    private JsonArray membersJson(Team t) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : t.members.entrySet()) {
            Accounts.User u = server.accounts.users.get(e.getKey());
            JsonObject o = e.getValue().deepCopy();
            o.addProperty("userId", e.getKey());
            o.addProperty("username", u.username);
            o.addProperty("firstName", u.firstName);
            o.addProperty("lastName", u.lastName);
            a.add(o);
        }
        return a;
    }

    private Team visibleTeam(Req r, String teamId) {
        Team t = teams.get(teamId);
        String me = r.auth().userId;
        Accounts.User u = server.accounts.users.get(me);
        boolean admin = isTeamAdmin(me) && Objects.equals(u.organizationId, t == null ? null : t.organizationId);
        if (t == null || !(t.members.containsKey(me) || admin)) throw ApiError.notFound("team " + teamId);
        return t;
    }

    // ---------------------------------------------------------------- notices

    String addNotice(JsonObject n) {
        JsonObject o = n.deepCopy();
        String id = id("notice");
        o.addProperty("noticeId", id);
        dflt(o, "createdAt", now());
        dflt(o, "updatedAt", now());
        dflt(o, "state", "active");
        dflt(o, "draft", false);
        dflt(o, "priority", "normal");
        notices.put(id, o);
        return id;
    }

    private boolean noticeVisible(JsonObject n, Accounts.User u, long t) {
        String org = StubServer.str(n, "organizationId");
        if (org != null && !org.equals(u.organizationId)) return false;
        if (StubServer.bool(n, "draft") || !"active".equals(StubServer.str(n, "state"))) return false;
        if (n.has("startAt") && !n.get("startAt").isJsonNull() && n.get("startAt").getAsLong() > t) return false;
        return !(n.has("endAt") && !n.get("endAt").isJsonNull() && n.get("endAt").getAsLong() < t);
    }

    // ---------------------------------------------------------------- alerts

    static String jwt(String secret, String userId) {
        try {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String body = b64.encodeToString(("{\"user_id\":\"" + userId + "\"}").getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an activity to a notification feed as its own group (named group, or verb_n when null); returns the group id. */
    String addAlert(String slug, String feedId, String group, JsonObject activity) {
        String n = String.format("%08d", nextId++);
        String time = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).toString();
        JsonObject a = activity.deepCopy();
        dflt(a, "id", "act" + n);
        dflt(a, "time", time);
        dflt(a, "verb", "notice");
        dflt(a, "actor", "system");
        dflt(a, "object", "");
        // Each call makes a new group that holds exactly one activity, so two alerts given the
        // same group name show up as two separate groups, each with activity_count 1. A Stream
        // notification feed instead aggregates activities that share a group key into one group
        // and counts them.
        JsonObject g = new JsonObject();
        g.addProperty("id", "g" + n);
        g.addProperty("group", group != null ? group : StubServer.str(a, "verb") + "_" + n);
        g.addProperty("verb", StubServer.str(a, "verb"));
        g.addProperty("activity_count", 1);
        g.addProperty("actor_count", 1);
        g.addProperty("is_read", false);
        g.addProperty("is_seen", false);
        g.addProperty("created_at", time);
        g.addProperty("updated_at", time);
        JsonArray acts = new JsonArray();
        acts.add(a);
        g.add("activities", acts);
        feeds.computeIfAbsent(slug + ":" + feedId, k -> new ArrayList<>()).add(g);
        return "g" + n;
    }

    /** Checks a Stream-style JWT ("Authorization: <jwt>") against the configured secrets. */
    private void checkStreamToken(Req r) {
        String a = r.header("Authorization");
        if (a != null && a.startsWith("Bearer ")) a = a.substring(7);
        if (a != null) {
            String[] parts = a.split("\\.");
            for (String[] cfg : alerts.values()) {
                if (parts.length == 3 && a.equals(jwtWith(cfg[2], parts[0], parts[1]))) return;
            }
        }
        throw new ApiError(401, "NotAllowed", "Invalid feed token");
    }

    private static String jwtWith(String secret, String head, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return head + "." + body + "." + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void feed(Req r) {
        checkStreamToken(r);
        List<JsonObject> groups = feeds.getOrDefault(r.p("slug") + ":" + r.p("id"), new ArrayList<>());
        List<JsonObject> newest = new ArrayList<>(groups);
        java.util.Collections.reverse(newest);
        String idLt = r.q("id_lt");
        int limit = r.qInt("limit", 25), offset = r.qInt("offset", 0);
        JsonArray page = new JsonArray();
        int skipped = 0;
        for (JsonObject g : newest) {
            if (idLt != null && g.get("id").getAsString().compareTo(idLt) >= 0) continue;
            if (skipped++ < offset) continue;
            if (page.size() >= limit) break;
            page.add(g.deepCopy());
        }
        markFeed(groups, r.q("mark_seen"), "is_seen");
        markFeed(groups, r.q("mark_read"), "is_read");
        int unseen = 0, unread = 0;
        for (JsonObject g : groups) {
            if (!StubServer.bool(g, "is_seen")) unseen++;
            if (!StubServer.bool(g, "is_read")) unread++;
        }
        JsonObject o = new JsonObject();
        o.add("results", page);
        // next is always an empty string and duration is always "0ms", so a client never gets a
        // link to a following page and learns of further groups only by passing id_lt or offset
        // itself. Stream sets next to the URL of the next page when more results remain, and
        // reports the measured request time.
        o.addProperty("next", "");
        o.addProperty("unseen", unseen);
        o.addProperty("unread", unread);
        o.addProperty("duration", "0ms");
        server.sendJson(r, 200, o);
    }

    private static void markFeed(List<JsonObject> groups, String mark, String flag) {
        if (mark == null || mark.equals("false")) return;
        List<String> ids = mark.equals("true") ? null : java.util.Arrays.asList(mark.split(","));
        for (JsonObject g : groups) if (ids == null || ids.contains(g.get("id").getAsString())) g.addProperty(flag, true);
    }

    // ---------------------------------------------------------------- routes

    boolean route(Req r) {
        // ----- course assignments
        if (r.is("GET", "/assignedCourses")) {
            String me = r.auth().userId;
            String teamId = r.q("teamId"), state = r.q("state"), authored = r.q("authoredCourseId");
            List<JsonObject> found = new ArrayList<>();
            if (teamId != null) {
                for (JsonObject a : teamAssignments(leadTeam(r, teamId))) {
                    if (stateMatches(a, state) && (authored == null || authored.equals(StubServer.str(a, "authoredCourseId")))) found.add(a);
                }
            } else if (state == null && authored == null) {
                // no filter at all (the supervisor-or-manager check): the assignments the caller oversees
                for (JsonObject a : assignments.values()) {
                    if (!me.equals(StubServer.str(a, "assigneeId")) && canSee(me, a)) found.add(a);
                }
            } else {
                // the caller's own courses
                for (JsonObject a : assignments.values()) {
                    if (me.equals(StubServer.str(a, "assigneeId")) && stateMatches(a, state)
                            && (authored == null || authored.equals(StubServer.str(a, "authoredCourseId")))) found.add(a);
                }
            }
            List<JsonElement> page = newestFirst(found);
            // the app's My courses list takes the leading in-progress courses (a step done) as its carousel
            if ("active".equals(state)) page.sort(java.util.Comparator.comparing((JsonElement e) -> !startedNotDone(e.getAsJsonObject())));
            // and its completed list splits the last seven days off the front: latest completion first
            if ("completed".equals(state)) page.sort(java.util.Comparator.comparing((JsonElement e) -> -e.getAsJsonObject().get("assigneeCompletionTimestamp").getAsLong()));
            server.sendPage(r, page, 20);
            return true;
        }
        if (r.is("GET", "/assignedCourses/{id}")) {
            server.ok(r, assignmentFor(r));
            return true;
        }
        if (r.is("DELETE", "/assignedCourses/{id}")) {
            String me = r.auth().userId;
            JsonObject a = assignments.get(r.p("id"));
            if (a == null) throw ApiError.notFound("assigned course " + r.p("id"));
            boolean allowed = me.equals(StubServer.str(a, "assignedBy"));
            if (r.q("teamId") != null) {
                Team t = leadTeam(r, r.q("teamId"));
                allowed |= inTeam(t, StubServer.str(a, "assigneeId"));
            }
            if (!allowed) throw ApiError.denied("You cannot remove this assignment");
            assignments.remove(r.p("id"));
            server.ok(r, new com.google.gson.JsonPrimitive(r.p("id")));
            return true;
        }
        if (r.is("POST", "/assignedCourses")) {
            String me = r.auth().userId;
            JsonElement body = r.json();
            if (!body.isJsonArray()) throw ApiError.bad("Expected a list of assignments");
            Accounts.User meUser = server.accounts.users.get(me);
            JsonArray created = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String course = StubServer.str(p, "publishedCourseId"), assignee = StubServer.str(p, "assigneeId");
                Accounts.User target = assignee == null ? null : server.accounts.users.get(assignee);
                if (target == null) throw ApiError.notFound("user " + assignee);
                if (!Objects.equals(target.organizationId, meUser.organizationId)) throw ApiError.denied("User is in another organization");
                List<String> sups = new ArrayList<>();
                if (p.has("supervisorIds") && p.get("supervisorIds").isJsonArray()) {
                    for (JsonElement s : p.getAsJsonArray("supervisorIds")) sups.add(s.getAsString());
                }
                JsonObject a = assign(course, assignee, me, sups);
                JsonObject c = new JsonObject();
                for (String f : new String[]{"publishedCourseId", "version", "assigneeId", "supervisorIds", "assignedCourseId",
                        "assignedBy", "organizationId", "createdAt", "updatedAt"}) {
                    if (a.has(f)) c.add(f, a.get(f));
                }
                created.add(c);
            }
            server.send(r, 201, created, null, null); // the app (CreateAssignCourseDataSource) takes only info.status 201 as created
            return true;
        }
        if (r.is("POST", "/assignedCourses/{id}/completion")) {
            JsonObject a = assignmentFor(r);
            JsonObject p = r.obj();
            for (JsonElement s : a.getAsJsonArray("steps")) {
                if (!s.getAsJsonObject().has("assigneeCompletionTimestamp")) throw ApiError.bad("Not every step is complete");
            }
            if (completed(a) && !StubServer.bool(a, "courseLevelSignOffRequired")) throw ApiError.bad("Already complete");
            long t = now();
            if (!completed(a)) a.addProperty("assigneeCompletionTimestamp", t);
            if (StubServer.bool(a, "courseLevelSignOffRequired") && StubServer.str(p, "signOffTrainerName") != null) {
                a.addProperty("trainerSignOffTimestamp", t);
                a.addProperty("signOffTrainerName", StubServer.str(p, "signOffTrainerName"));
                a.addProperty("signOffTrainerUsername", StubServer.str(p, "signOffTrainerUsername"));
            }
            a.addProperty("updatedAt", t);
            server.ok(r, a);
            return true;
        }
        if (r.is("POST", "/assignedCourses/{id}/steps/{stepId}/completion")) {
            JsonObject a = assignmentFor(r);
            String me = r.auth().userId;
            JsonObject p = r.json().isJsonObject() ? r.obj() : new JsonObject();
            JsonObject step = null;
            boolean earlierOpen = false;
            for (JsonElement se : a.getAsJsonArray("steps")) {
                JsonObject s = se.getAsJsonObject();
                if (r.p("stepId").equals(StubServer.str(s, "assignedCourseStepId"))) {
                    step = s;
                    break;
                }
                if (!s.has("assigneeCompletionTimestamp")) earlierOpen = true;
            }
            if (step == null) throw ApiError.notFound("step " + r.p("stepId"));
            if (earlierOpen && StubServer.bool(a, "requiresOrderedCompletion")) throw ApiError.bad("Complete the earlier steps first");
            if ("scorm".equals(StubServer.str(step, "type"))) {
                JsonObject reg = registration(StubServer.str(a, "assigneeId"), r.p("stepId"));
                if (reg == null || !"COMPLETED".equals(StubServer.str(reg, "registrationCompletion"))) {
                    throw ApiError.bad("The SCORM content is not complete");
                }
            }
            String initials = StubServer.str(p, "trainerInitials");
            // a step that needs a trainer's sign-off may be completed first, its initials sent later (the app's "Submit initials")
            if (!me.equals(StubServer.str(a, "assigneeId")) && initials == null) throw ApiError.denied("Only the assignee completes a step");
            long t = now();
            if (!step.has("assigneeCompletionTimestamp")) step.addProperty("assigneeCompletionTimestamp", t);
            if (initials != null && !initials.isBlank()) {
                step.addProperty("trainerInitials", initials);
                step.addProperty("trainerSignOffTimestamp", t);
            }
            step.addProperty("updatedAt", t);
            a.addProperty("updatedAt", t);
            server.ok(r, a);
            return true;
        }
        if (r.is("GET", "/authoredCourses/assigned")) {
            String teamId = r.q("teamId");
            if (teamId == null) throw ApiError.bad("teamId missing");
            Map<String, JsonObject> distinct = new LinkedHashMap<>();
            for (JsonObject a : teamAssignments(leadTeam(r, teamId))) {
                String ac = StubServer.str(a, "authoredCourseId");
                if (distinct.containsKey(ac)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("authoredCourseId", ac);
                o.addProperty("title", StubServer.str(a, "title"));
                o.addProperty("coverImageId", StubServer.str(a, "coverImageId") == null ? "" : StubServer.str(a, "coverImageId"));
                distinct.put(ac, o);
            }
            server.sendPage(r, new ArrayList<JsonElement>(distinct.values()), 20);
            return true;
        }
        if (r.is("GET", "/authoredCourses/{id}/assignees")) {
            String teamId = r.q("teamId");
            if (teamId == null) throw ApiError.bad("teamId missing");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject a : teamAssignments(leadTeam(r, teamId))) {
                if (!r.p("id").equals(StubServer.str(a, "authoredCourseId"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("assigneeId", StubServer.str(a, "assigneeId"));
                o.add("createdAt", a.get("createdAt"));
                if (completed(a)) o.add("assigneeCompletionTimestamp", a.get("assigneeCompletionTimestamp"));
                out.add(o);
            }
            server.sendPage(r, out, 20);
            return true;
        }
        if (r.is("GET", "/publishedCourses")) {
            Accounts.User me = r.user();
            String audience = r.q("audienceId");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject c : courses.values()) {
                String org = StubServer.str(c, "organizationId");
                if (org != null && !org.isEmpty() && !org.equals(me.organizationId)) continue;
                if (StubServer.bool(c, "isDeleted") || StubServer.bool(c, "isRevoked") || StubServer.bool(c, "draft")) continue;
                if (audience != null && !audience.equals(StubServer.str(c, "audienceId"))) continue;
                out.add(c);
            }
            server.sendPage(r, out, 20);
            return true;
        }
        // ----- SCORM
        if (r.is("POST", "/scorm/registration")) {
            String me = r.auth().userId;
            JsonObject p = r.obj();
            JsonObject learner = p.has("learnerInfo") ? p.getAsJsonObject("learnerInfo") : new JsonObject();
            String userId = StubServer.str(learner, "id") != null ? StubServer.str(learner, "id") : me;
            if (!userId.equals(me)) throw ApiError.denied("You can only register yourself");
            String step = StubServer.str(p, "courseStepId");
            if (step == null || StubServer.str(p, "rusticiCourseId") == null) throw ApiError.bad("courseStepId and rusticiCourseId are required");
            JsonObject reg = registration(userId, step);
            if (reg == null) {
                reg = new JsonObject();
                reg.addProperty("id", id("reg"));
                reg.addProperty("userId", userId);
                reg.addProperty("courseStepId", step);
                reg.addProperty("rusticiCourseId", StubServer.str(p, "rusticiCourseId"));
                reg.addProperty("registrationCompletion", "UNKNOWN");
                reg.addProperty("registrationSuccess", "UNKNOWN");
                reg.addProperty("firstAccessDate", java.time.Instant.now().toString());
                reg.add("learner", learner);
                scorm.put(reg.get("id").getAsString(), reg);
            }
            reg.addProperty("redirectOnExitUrl", StubServer.str(p, "redirectOnExitUrl"));
            JsonObject link = new JsonObject();
            link.addProperty("registrationId", reg.get("id").getAsString());
            link.addProperty("launchLink", r.origin() + "/scorm/launch/" + reg.get("id").getAsString());
            link.addProperty("redirectOnExitUrl", StubServer.str(p, "redirectOnExitUrl"));
            server.ok(r, link);
            return true;
        }
        if (r.is("GET", "/scorm/registrationProgress")) {
            String me = r.auth().userId;
            String userId = r.q("userId") == null ? me : r.q("userId");
            JsonObject reg = registration(userId, r.q("courseStepId"));
            if (reg == null) throw ApiError.notFound("registration");
            JsonObject o = new JsonObject();
            o.addProperty("id", reg.get("id").getAsString());
            o.addProperty("registrationCompletion", StubServer.str(reg, "registrationCompletion"));
            o.addProperty("registrationSuccess", StubServer.str(reg, "registrationSuccess"));
            o.add("score", new JsonObject());
            o.addProperty("totalSecondsTracked", 0);
            o.addProperty("firstAccessDate", StubServer.str(reg, "firstAccessDate"));
            o.addProperty("lastAccessDate", StubServer.str(reg, "lastAccessDate"));
            o.addProperty("completedDate", StubServer.str(reg, "completedDate"));
            o.add("learner", reg.get("learner"));
            o.addProperty("registrationCompletionAmount", "COMPLETED".equals(StubServer.str(reg, "registrationCompletion")) ? 100 : 0);
            server.ok(r, o);
            return true;
        }
        if (r.is("GET", "/scorm/launch/{id}")) {
            JsonObject reg = scorm.get(r.p("id"));
            if (reg == null) throw ApiError.notFound("registration");
            reg.addProperty("lastAccessDate", java.time.Instant.now().toString());
            if ("UNKNOWN".equals(StubServer.str(reg, "registrationCompletion"))) reg.addProperty("registrationCompletion", "INCOMPLETE");
            server.sendHtml(r, 200, "<html><body><h1>SCORM course " + StubServer.str(reg, "rusticiCourseId") + "</h1>"
                    + "<a id=\"finish\" href=\"/scorm/launch/" + r.p("id") + "/finish\">Finish</a></body></html>");
            return true;
        }
        if (r.is("GET", "/scorm/launch/{id}/finish")) {
            JsonObject reg = scorm.get(r.p("id"));
            if (reg == null) throw ApiError.notFound("registration");
            setScorm(r.p("id"), "COMPLETED");
            reg.addProperty("registrationSuccess", "PASSED");
            String back = StubServer.str(reg, "redirectOnExitUrl");
            if (back != null) server.redirect(r, back);
            else server.sendHtml(r, 200, "<html><body><p>Course complete.</p></body></html>");
            return true;
        }
        // ----- alerts token
        if (r.is("GET", "/notifications/token")) {
            Accounts.User me = r.user();
            String[] cfg = alerts.get(me.organizationId);
            if (cfg == null) {
                server.sendNoContent(r);
                return true;
            }
            JsonObject o = new JsonObject();
            o.addProperty("apiKey", cfg[0]);
            o.addProperty("appId", cfg[1]);
            o.addProperty("userToken", jwt(cfg[2], me.id));
            server.ok(r, o);
            return true;
        }
        if (r.is("GET", "/api/v1.0/feed/{slug}/{id}") || r.is("GET", "/api/v1.0/enrich/feed/{slug}/{id}")) {
            feed(r);
            return true;
        }
        // ----- teams
        if (r.is("GET", "/teams/user/{userId}")) {
            String me = r.auth().userId;
            String userId = r.p("userId");
            if (!userId.equals(me) && !isTeamAdmin(me)) throw ApiError.denied("Not your teams");
            List<String> roles = r.qs("role");
            List<JsonElement> out = new ArrayList<>();
            for (Team t : teams.values()) {
                JsonObject m = t.members.get(userId);
                if (m == null || !StubServer.bool(m, "active")) continue;
                if (!roles.isEmpty() && !roles.contains(StubServer.str(m, "role"))) continue;
                out.add(teamJson(t, userId));
            }
            server.sendPage(r, out, 20);
            return true;
        }
        if (r.is("POST", "/teamPermissions")) {
            Accounts.User me = r.user();
            JsonObject p = r.obj();
            JsonArray out = new JsonArray();
            if (p.has("permissions")) {
                for (JsonElement e : p.getAsJsonArray("permissions")) if (me.permissions.contains(e.getAsString())) out.add(e.getAsString());
            }
            server.ok(r, out);
            return true;
        }
        if (r.is("POST", "/teams")) {
            String me = r.auth().userId;
            JsonObject p = r.obj();
            String name = StubServer.str(p, "name");
            String manager = StubServer.str(p, "managerId") == null ? me : StubServer.str(p, "managerId");
            if (name == null || name.isBlank()) throw ApiError.bad("name missing");
            if (!isTeamAdmin(me)) throw ApiError.denied("Creating teams needs the team-admin permission");
            Accounts.User mu = server.accounts.users.get(manager);
            if (mu == null || !Objects.equals(mu.organizationId, server.accounts.users.get(me).organizationId)) throw ApiError.notFound("user " + manager);
            server.send(r, 201, teamJson(teams.get(createTeam(name, manager)), me), null, null); // the app takes only 201 as created
            return true;
        }
        if (r.is("GET", "/teams/{id}/memberships")) {
            server.ok(r, membersJson(visibleTeam(r, r.p("id"))));
            return true;
        }
        if (r.is("PUT", "/teams/{id}/memberships")) {
            String me = r.auth().userId;
            Team t = visibleTeam(r, r.p("id"));
            JsonObject mine = t.members.get(me);
            boolean manager = mine != null && StubServer.bool(mine, "active") && "manager".equals(StubServer.str(mine, "role"));
            if (!manager && !isTeamAdmin(me)) throw ApiError.denied("Only a manager changes the team");
            JsonArray list = r.obj().getAsJsonArray("memberships");
            if (list == null) throw ApiError.bad("memberships missing");
            for (JsonElement e : list) {
                JsonObject m = e.getAsJsonObject();
                String uid = StubServer.str(m, "userId");
                Accounts.User u = uid == null ? null : server.accounts.users.get(uid);
                if (u == null || !Objects.equals(u.organizationId, t.organizationId)) throw ApiError.notFound("user " + uid);
                setMember(t.id, uid, StubServer.str(m, "role"), !m.has("active") || m.get("active").isJsonNull() || m.get("active").getAsBoolean());
            }
            server.send(r, 201, membersJson(t), null, null); // the app (UpdateMembershipsCallback) takes only 201 as done
            return true;
        }
        if (r.is("PUT", "/teams/{id}")) {
            String me = r.auth().userId;
            Team t = visibleTeam(r, r.p("id"));
            JsonObject mine = t.members.get(me);
            boolean manager = mine != null && StubServer.bool(mine, "active") && "manager".equals(StubServer.str(mine, "role"));
            if (!manager && !isTeamAdmin(me)) throw ApiError.denied("Only a manager renames the team");
            String name = StubServer.str(r.obj(), "name");
            if (name == null || name.isBlank()) throw ApiError.bad("name missing");
            t.name = name;
            server.ok(r, teamJson(t, me));
            return true;
        }
        if (r.is("GET", "/teams/{id}")) {
            server.ok(r, teamJson(visibleTeam(r, r.p("id")), r.auth().userId));
            return true;
        }
        // ----- notices
        if (r.is("GET", "/notices")) {
            Accounts.User me = r.user();
            long t = now();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : notices.values()) {
                if (!noticeVisible(n, me, t)) continue;
                JsonObject o = n.deepCopy();
                Long read = noticeReads.get(me.id + "|" + StubServer.str(n, "noticeId"));
                if (read != null) o.addProperty("lastReadAt", read);
                found.add(o);
            }
            server.sendPage(r, newestFirst(found), 20);
            return true;
        }
        if (r.is("PUT", "/notices/{id}/readStatus")) {
            Accounts.User me = r.user();
            JsonObject n = notices.get(r.p("id"));
            if (n == null || !noticeVisible(n, me, now())) throw ApiError.notFound("notice " + r.p("id"));
            noticeReads.put(me.id + "|" + r.p("id"), now());
            server.sendNoContent(r); // the app (NoticesRepository.markAsRead) takes only 204 as done
            return true;
        }
        return false;
    }
}
