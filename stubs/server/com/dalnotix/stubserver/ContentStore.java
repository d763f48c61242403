/*
 * Stand-in for the app's backend API (the real one can't be had): the books, read from the
 * content folder given at start, and everything served about them: titles, collections, store
 * entries, bundles (multiget), bundle parts with signed download URLs (HTTP Range, base64 MD5
 * checksums), search index info and files, library search and suggestions, view locks, key
 * renewal (only a key the content carries), files/thumbnails and encoded videos.
 *
 * Content folder layout:
 *   <contentDir>/collections.json        optional: [CollectionResult {s9id, organizationId, color,
 *                                          localizedNames{lang:name}, rank}]
 *   <contentDir>/videos/<projectId>/<index>/{h264.mp4,webm_high.webm,webm_low.webm,hls.m3u8}
 *                                        optional: encoded videos (/encodedvideos/{projectId}/{index})
 *   <contentDir>/<isbn>/                 one book per folder
 *       title.json     optional {s9id (bundleHistoryId, default the folder name), title, author,
 *                      publisher, edition, shortName, trackName, language, revision (default 1),
 *                      collectionIds[], organizationIds[] (empty: every user), productIds[] (empty:
 *                      free; else a purchase of one is needed), userBundleKey (only a book that
 *                      carries a key gets one), marketingName, allowFeedback, purchaseDate (s),
 *                      lockedChapterIds[] (chapters its owners do not own: sold in the store),
 *                      s9version (default "3.6.0"), indexVersion (search index, default "2.1")}
 *       book/          the book's files as they sit on the device (assets/toc.s9ml, <chapterId>/...);
 *                      the server zips them: "<bhid>-ga" holds all, "<bhid>-<chapterId>" the chapter
 *       ga.zip, <chapterId>.zip   or prebuilt zips instead of book/ (file entries only)
 *       searchindex/   (fts/..., suggestion/...) or searchindex.zip: the Lucene index download
 *       cover.png      optional thumbnail, served as /files/<bhid>-cover
 *       files/<id>     optional other files, served as /files/<id>
 * Bundle ids are "<bhid>.<revision>"; part ids "<bundleId or bhid>-ga" / "-<chapterId>".
 */
package com.dalnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

final class ContentStore {
    static final long URL_LIFETIME_MS = 60 * 60 * 1000L;
    static final long LOCK_TIMEOUT_MS = 2 * 60 * 1000L;

    static final class Part {
        String id, chapterId;
        File zip;
        long size, uncompressedSize;
        String md5;
        Title title;
    }

    static final class Exhibit {
        String id, chapterId, chapterTitle, chapterDesignation, chapterEnumeration, title, designation, enumeration;
        String text;
    }

    static final class Title {
        String id, folder;
        File dir;
        JsonObject meta;
        int revision;
        String bundleId, language;
        JsonArray units = new JsonArray();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final List<String> chapterIds = new ArrayList<>();
        final List<Exhibit> exhibits = new ArrayList<>();
        File indexZip;
        String thumbnailId;
        double purchaseDate;

        String name() {
            String t = StubServer.str(meta, "title");
            return t == null ? id : t;
        }

        List<String> list(String field) {
            List<String> out = new ArrayList<>();
            JsonElement e = meta.get(field);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            return out;
        }
    }

    final StubServer server;
    final File contentDir;
    final Map<String, Title> titles = new LinkedHashMap<>();
    /** every bundle id ever loaded -> title id */
    final Map<String, String> bundleIds = new HashMap<>();
    final Map<String, JsonObject> collections = new LinkedHashMap<>();
    /** "userId|bhid" -> {deviceId, expiresAt} */
    final Map<String, Object[]> locks = new HashMap<>();
    private final byte[] urlSecret = new byte[32];
    private File cacheDir;
    private int nextCollection = 1;

    ContentStore(StubServer server, File contentDir) {
        this.server = server;
        this.contentDir = contentDir;
        new java.security.SecureRandom().nextBytes(urlSecret);
    }

    // ---------------------------------------------------------------- loading

    synchronized void load() throws IOException {
        if (cacheDir == null) {
            cacheDir = Files.createTempDirectory("stubserver-zips").toFile();
            cacheDir.deleteOnExit();
        }
        titles.clear();
        if (contentDir == null || !contentDir.isDirectory()) return;
        File cj = new File(contentDir, "collections.json");
        if (cj.isFile()) {
            for (JsonElement e : JsonParser.parseString(read(cj)).getAsJsonArray()) addCollection(e.getAsJsonObject());
        }
        File[] dirs = contentDir.listFiles(File::isDirectory);
        if (dirs == null) return;
        Arrays.sort(dirs);
        for (File d : dirs) {
            if (d.getName().equals("videos")) continue;
            if (new File(d, "title.json").isFile() || new File(d, "book").isDirectory() || new File(d, "ga.zip").isFile()) {
                addTitle(d);
            }
        }
    }

    String addCollection(JsonObject c) {
        JsonObject copy = c.deepCopy();
        if (!copy.has("s9id")) copy.addProperty("s9id", "col" + (nextCollection++));
        if (!copy.has("rank")) copy.addProperty("rank", collections.size());
        if (!copy.has("localizedNames")) copy.add("localizedNames", new JsonObject());
        collections.put(copy.get("s9id").getAsString(), copy);
        return copy.get("s9id").getAsString();
    }

    String addTitle(File dir) throws IOException {
        return addTitle(dir, null);
    }

    /** The title's files published again as its next revision (a content update). */
    String publishRevision(String id) throws IOException {
        Title old = titles.get(id);
        JsonObject meta = old.meta.deepCopy();
        meta.addProperty("revision", old.revision + 1);
        return addTitle(old.dir, meta);
    }

    private String addTitle(File dir, JsonObject meta) throws IOException {
        Title t = new Title();
        t.dir = dir;
        t.folder = dir.getName();
        File tj = new File(dir, "title.json");
        t.meta = meta != null ? meta : tj.isFile() ? JsonParser.parseString(read(tj)).getAsJsonObject() : new JsonObject();
        t.id = StubServer.str(t.meta, "s9id") != null ? StubServer.str(t.meta, "s9id") : t.folder;
        t.revision = t.meta.has("revision") ? t.meta.get("revision").getAsInt() : 1;
        t.bundleId = t.id + "." + t.revision;
        t.purchaseDate = t.meta.has("purchaseDate") ? t.meta.get("purchaseDate").getAsDouble() : dir.lastModified() / 1000L;
        File work = new File(cacheDir, t.id + "." + t.revision);
        work.mkdirs();
        work.deleteOnExit();

        File book = new File(dir, "book");
        File ga = new File(dir, "ga.zip");
        if (book.isDirectory()) {
            ga = new File(work, "ga.zip");
            zipTree(book, "", ga);
        }
        if (!ga.isFile()) throw new IOException("Book " + dir + " has neither book/ nor ga.zip");
        parseToc(t, ga);
        addPart(t, null, ga);
        for (String chapterId : t.chapterIds) {
            File z;
            if (book.isDirectory()) {
                File chapterDir = new File(book, chapterId);
                if (!chapterDir.isDirectory()) continue;
                z = new File(work, chapterId + ".zip");
                zipTree(chapterDir, chapterId + "/", z);
            } else {
                z = new File(dir, chapterId + ".zip");
                if (!z.isFile()) continue;
            }
            addPart(t, chapterId, z);
        }
        File idx = new File(dir, "searchindex");
        if (idx.isDirectory()) {
            t.indexZip = new File(work, "searchindex.zip");
            zipTree(idx, "", t.indexZip);
        } else if (new File(dir, "searchindex.zip").isFile()) {
            t.indexZip = new File(dir, "searchindex.zip");
        }
        if (new File(dir, "cover.png").isFile()) t.thumbnailId = t.id + "-cover";
        titles.put(t.id, t);
        bundleIds.put(t.bundleId, t.id);
        return t.id;
    }

    private void addPart(Title t, String chapterId, File zip) throws IOException {
        Part p = new Part();
        p.title = t;
        p.chapterId = chapterId;
        p.id = t.bundleId + "-" + (chapterId == null ? "ga" : chapterId);
        p.zip = zip;
        p.size = zip.length();
        p.md5 = Base64.getEncoder().encodeToString(md5(zip));
        try (ZipFile z = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                p.uncompressedSize += Math.max(0, en.nextElement().getSize());
            }
        }
        t.parts.put(chapterId == null ? "ga" : chapterId, p);
    }

    /** Zips the files under dir (file entries only, fixed times so checksums stay the same). */
    private static void zipTree(File dir, String prefix, File out) throws IOException {
        out.deleteOnExit();
        TreeMap<String, File> files = new TreeMap<>();
        collect(dir, prefix, files);
        try (ZipOutputStream zos = new ZipOutputStream(new java.io.FileOutputStream(out))) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(315532800000L);
                zos.putNextEntry(entry);
                Files.copy(e.getValue().toPath(), zos);
                zos.closeEntry();
            }
        }
    }

    private static void collect(File dir, String prefix, Map<String, File> out) {
        File[] fs = dir.listFiles();
        if (fs == null) return;
        for (File f : fs) {
            if (f.isDirectory()) collect(f, prefix + f.getName() + "/", out);
            else out.put(prefix + f.getName(), f);
        }
    }

    private void parseToc(Title t, File ga) throws IOException {
        try (ZipFile z = new ZipFile(ga)) {
            ZipEntry tocEntry = z.getEntry("assets/toc.s9ml");
            if (tocEntry == null) throw new IOException("No assets/toc.s9ml in " + t.dir);
            Document doc;
            try (InputStream in = z.getInputStream(tocEntry)) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setExpandEntityReferences(false);
                doc = f.newDocumentBuilder().parse(in);
            } catch (Exception e) {
                throw new IOException("Bad toc.s9ml in " + t.dir + ": " + e, e);
            }
            Element root = doc.getDocumentElement();
            t.language = StubServer.str(t.meta, "language");
            for (Element md : children(root, "metadata")) {
                for (Element lang : children(md, "language")) if (t.language == null) t.language = lang.getTextContent().trim();
            }
            if (t.language == null || t.language.isEmpty()) t.language = "en";
            for (Element spine : children(root, "spine")) {
                for (Element unit : children(spine, "unit")) {
                    JsonObject u = new JsonObject();
                    u.addProperty("unitId", unit.getAttribute("id"));
                    u.addProperty("title", childText(unit, "title"));
                    u.addProperty("enumeration", unit.getAttribute("enumeration"));
                    u.addProperty("designation", unit.getAttribute("designation"));
                    JsonArray chapters = new JsonArray();
                    for (Element ch : children(unit, "chapter")) {
                        String cid = ch.getAttribute("id");
                        JsonObject c = new JsonObject();
                        c.addProperty("chapterId", cid);
                        c.addProperty("title", childText(ch, "title"));
                        c.addProperty("enumeration", ch.getAttribute("enumeration"));
                        c.addProperty("designation", ch.getAttribute("designation"));
                        chapters.add(c);
                        t.chapterIds.add(cid);
                        collectExhibits(t, z, ch, c);
                    }
                    u.add("chapters", chapters);
                    t.units.add(u);
                }
            }
        }
    }

    private void collectExhibits(Title t, ZipFile z, Element parent, JsonObject chapter) {
        for (Element ex : children(parent, "exhibit")) {
            Exhibit e = new Exhibit();
            e.id = ex.getAttribute("id");
            e.chapterId = chapter.get("chapterId").getAsString();
            e.chapterTitle = StubServer.str(chapter, "title");
            e.chapterDesignation = StubServer.str(chapter, "designation");
            e.chapterEnumeration = StubServer.str(chapter, "enumeration");
            e.title = childText(ex, "title");
            e.designation = ex.getAttribute("designation");
            e.enumeration = ex.getAttribute("enumeration");
            StringBuilder text = new StringBuilder();
            String prefix = e.chapterId + "/" + e.id + "/";
            for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                ZipEntry ze = en.nextElement();
                String n = ze.getName().toLowerCase(Locale.ROOT);
                if (ze.getName().startsWith(prefix) && (n.endsWith(".html") || n.endsWith(".htm") || n.endsWith(".xhtml"))) {
                    try (InputStream in = z.getInputStream(ze)) {
                        text.append(' ').append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                        // unreadable entry: searched by title only
                    }
                }
            }
            e.text = text.toString().replaceAll("(?s)<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            t.exhibits.add(e);
            collectExhibits(t, z, ex, chapter);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) out.add((Element) n);
        }
        return out;
    }

    private static String childText(Element parent, String tag) {
        List<Element> c = children(parent, tag);
        return c.isEmpty() ? null : c.get(0).getTextContent().trim();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] md5(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) d.update(buf, 0, n);
            return d.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- entitlement

    boolean entitled(Accounts.User u, Title t) {
        List<String> orgs = t.list("organizationIds");
        if (!orgs.isEmpty() && (u.organizationId == null || !orgs.contains(u.organizationId))) return false;
        List<String> products = t.list("productIds");
        if (products.isEmpty()) return true;
        for (String p : products) if (u.purchases.contains(p)) return true;
        return false;
    }

    /** The title the user may read, or an error: 404 unknown, 403 not owned. */
    Title owned(Req r, String id) {
        Accounts.User u = r.user();
        Title t = titles.get(id);
        if (t == null && bundleIds.containsKey(id)) t = titles.get(bundleIds.get(id));
        if (t == null) for (Title x : titles.values()) if (x.folder.equals(id)) t = x;
        if (t == null) throw ApiError.notFound("title " + id);
        if (!entitled(u, t)) throw new ApiError(403, "BundleHistoryNotOwned", "You do not own " + id);
        return t;
    }

    List<Title> visible(Accounts.User u) {
        List<Title> out = new ArrayList<>();
        for (Title t : titles.values()) if (entitled(u, t)) out.add(t);
        out.sort((a, b) -> a.purchaseDate != b.purchaseDate ? Double.compare(a.purchaseDate, b.purchaseDate) : a.name().compareTo(b.name()));
        return out;
    }

    // ---------------------------------------------------------------- JSON

    JsonObject titleJson(Title t) {
        JsonObject o = new JsonObject();
        o.addProperty("s9id", t.id);
        o.addProperty("isbn", t.folder);
        o.addProperty("title", t.name());
        for (String f : new String[]{"author", "publisher", "edition", "shortName", "trackName"}) {
            if (t.meta.has(f)) o.add(f, t.meta.get(f));
        }
        if (!o.has("shortName")) o.addProperty("shortName", t.folder);
        if (!o.has("trackName")) o.addProperty("trackName", "default");
        o.addProperty("language", t.language);
        o.addProperty("latestRevision", t.revision);
        o.addProperty("latestBundleId", t.bundleId);
        o.addProperty("purchaseDate", t.purchaseDate);
        o.addProperty("chapterCount", t.chapterIds.size());
        o.addProperty("totalChapters", t.chapterIds.size());
        o.add("collectionIds", StubServer.strings(t.list("collectionIds")));
        JsonArray chapters = new JsonArray();
        for (String c : t.chapterIds) {
            if (t.list("lockedChapterIds").contains(c)) continue;
            JsonObject ch = new JsonObject();
            ch.addProperty("chapterId", c);
            chapters.add(ch);
        }
        o.add("chapters", chapters);
        if (t.thumbnailId != null) o.addProperty("thumbnailId", t.thumbnailId);
        return o;
    }

    private JsonObject devicePart(Part p) {
        JsonObject d = new JsonObject();
        d.addProperty("size", p.size);
        d.addProperty("uncompressedSize", p.uncompressedSize);
        d.addProperty("fileId", p.id);
        return d;
    }

    JsonObject bundleJson(Title t) {
        JsonObject b = new JsonObject();
        b.addProperty("s9id", t.bundleId);
        b.addProperty("bundleHistoryId", t.id);
        b.addProperty("title", t.name());
        for (String f : new String[]{"author", "publisher", "edition"}) if (t.meta.has(f)) b.add(f, t.meta.get(f));
        b.addProperty("revision", t.revision);
        b.addProperty("trackBuildNumber", t.meta.has("trackBuildNumber") ? t.meta.get("trackBuildNumber").getAsInt() : t.revision);
        b.addProperty("s9version", t.meta.has("s9version") ? StubServer.str(t.meta, "s9version") : "3.6.0");
        b.addProperty("commit", "r" + t.revision);
        b.addProperty("publicationDate", t.meta.has("publicationDate") ? t.meta.get("publicationDate").getAsDouble() : t.purchaseDate);
        if (t.thumbnailId != null) b.addProperty("thumbnailId", t.thumbnailId);
        b.addProperty("updateEnabled", true);
        JsonObject parts = new JsonObject();
        JsonObject ga = new JsonObject();
        ga.addProperty("title", t.name());
        JsonArray gaParts = new JsonArray();
        gaParts.add(devicePart(t.parts.get("ga")));
        ga.add("deviceParts", gaParts);
        parts.add("ga", ga);
        JsonArray units = t.units.deepCopy();
        for (JsonElement ue : units) {
            for (JsonElement ce : ue.getAsJsonObject().getAsJsonArray("chapters")) {
                JsonObject c = ce.getAsJsonObject();
                Part p = t.parts.get(c.get("chapterId").getAsString());
                JsonArray dp = new JsonArray();
                if (p != null) {
                    c.addProperty("bundlePartId", p.id);
                    dp.add(devicePart(p));
                }
                c.add("deviceParts", dp);
            }
        }
        parts.add("units", units);
        b.add("parts", parts);
        return b;
    }

    // ---------------------------------------------------------------- signed URLs

    private String sign(String what, String userId, long exp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(urlSecret, "HmacSHA256"));
            byte[] s = mac.doFinal((what + "|" + userId + "|" + exp).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String signedUrl(Req r, String kind, String id, String userId, long exp) {
        return r.origin() + "/content/" + kind + "/" + id + "?u=" + userId + "&exp=" + exp + "&sig=" + sign(kind + "/" + id, userId, exp);
    }

    // ---------------------------------------------------------------- file bodies (outside the lock)

    /** Signed bundle/index downloads, files and videos. Returns false for any other path. */
    boolean routeFiles(Req r) throws IOException {
        File file;
        if (r.is("GET", "/content/{kind}/{id}")) {
            String kind = r.p("kind"), id = r.p("id");
            String u = r.q("u"), sig = r.q("sig");
            long exp;
            try {
                exp = Long.parseLong(r.q("exp"));
            } catch (RuntimeException e) {
                throw new ApiError(403, "PermissionDenied", "Unsigned URL");
            }
            if (sig == null || u == null || !sig.equals(sign(kind + "/" + id, u, exp))) throw new ApiError(403, "PermissionDenied", "Bad signature");
            if (System.currentTimeMillis() > exp) throw new ApiError(403, "AccessTokenExpired", "URL expired");
            synchronized (server) {
                file = null;
                Accounts.User user = server.accounts.users.get(u);
                for (Title t : titles.values()) {
                    if (kind.equals("parts")) {
                        for (Part p : t.parts.values()) if (p.id.equals(id)) file = p.zip;
                    } else if (kind.equals("index") && t.id.equals(id)) {
                        file = t.indexZip;
                    }
                    if (file != null) {
                        if (user == null || !entitled(user, t)) throw new ApiError(403, "BundleHistoryNotOwned", "Not owned");
                        break;
                    }
                }
            }
            if (file == null) throw ApiError.notFound(kind + " " + id);
            sendFile(r, file, "application/zip");
            return true;
        }
        if (r.is("GET", "/files/{id}")) {
            String id = r.p("id");
            synchronized (server) {
                file = null;
                for (Title t : titles.values()) {
                    if (id.equals(t.thumbnailId)) file = new File(t.dir, "cover.png");
                    File f = new File(new File(t.dir, "files"), id);
                    if (file == null && !id.contains("/") && !id.contains("..") && f.isFile()) file = f;
                }
            }
            if (file == null) throw ApiError.notFound("file " + id);
            sendFile(r, file, guessType(file.getName()));
            return true;
        }
        if (r.is("GET", "/videofiles/{project}/{index}/{name}")) {
            String[] segs = {r.p("project"), r.p("index"), r.p("name")};
            for (String s : segs) if (s.contains("..") || s.contains("/")) throw ApiError.bad("Bad path");
            file = new File(new File(new File(new File(contentDir, "videos"), segs[0]), segs[1]), segs[2]);
            if (!file.isFile()) throw ApiError.notFound("video file");
            sendFile(r, file, guessType(file.getName()));
            return true;
        }
        return false;
    }

    private static String guessType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".webm")) return "video/webm";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        return "application/octet-stream";
    }

    /** Sends a file, honouring "Range: bytes=a-b" / "bytes=a-" with 206 and Content-Range. */
    private void sendFile(Req r, File f, String type) throws IOException {
        long len = f.length(), from = 0, to = len - 1;
        int status = 200;
        String range = r.header("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (m.matches()) {
                if (m.group(1).isEmpty()) {
                    long suffix = m.group(2).isEmpty() ? 0 : Long.parseLong(m.group(2));
                    from = Math.max(0, len - suffix);
                } else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) to = Math.min(len - 1, Long.parseLong(m.group(2)));
                }
                if (from >= len || from > to) {
                    r.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    r.ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            }
        }
        long n = to - from + 1;
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (r.method.equals("HEAD")) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
            r.ex.sendResponseHeaders(status, -1);
            return;
        }
        r.ex.sendResponseHeaders(status, n == 0 ? -1 : n);
        if (n == 0) return;
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = r.ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[65536];
            long left = n;
            while (left > 0) {
                int k = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (k < 0) break;
                out.write(buf, 0, k);
                left -= k;
            }
        }
    }

    // ---------------------------------------------------------------- API routes

    boolean route(Req r) {
        if (r.is("GET", "/titles")) {
            List<JsonElement> all = new ArrayList<>();
            for (Title t : visible(r.user())) all.add(titleJson(t));
            server.sendPage(r, all, 75);
            return true;
        }
        if (r.is("GET", "/titles/{id}")) {
            server.ok(r, titleJson(owned(r, r.p("id"))));
            return true;
        }
        if (r.is("GET", "/collections")) {
            r.auth();
            String org = r.q("organizationId");
            // the app sends its site id here; a site stands for its organization
            JsonObject site = org == null ? null : server.accounts.sites.get(org);
            String siteOrg = site == null ? null : StubServer.str(site, "organizationId");
            List<JsonElement> all = new ArrayList<>();
            for (JsonObject c : collections.values()) {
                String co = StubServer.str(c, "organizationId");
                if (org == null || co == null || org.equals(co) || co.equals(siteOrg)) all.add(c);
            }
            server.sendPage(r, all, 20);
            return true;
        }
        if (r.is("GET", "/storeentries/bh-{id}")) {
            Title t = owned(r, r.p("id"));
            JsonObject o = new JsonObject();
            o.addProperty("s9id", "bh-" + t.id);
            for (String f : r.qs("field")) {
                if (f.equals("marketingName")) o.addProperty(f, StubServer.str(t.meta, "marketingName") != null ? StubServer.str(t.meta, "marketingName") : t.name());
                else if (f.equals("allowFeedback")) o.addProperty(f, !t.meta.has("allowFeedback") || StubServer.bool(t.meta, "allowFeedback"));
                else if (t.meta.has(f)) o.add(f, t.meta.get(f));
            }
            server.ok(r, o);
            return true;
        }
        if (r.is("POST", "/multiget")) {
            multiget(r);
            return true;
        }
        if (r.is("GET", "/bundleparts/{id}")) {
            bundlePart(r);
            return true;
        }
        if (r.is("GET", "/searchindex")) {
            String id = r.q("bundleHistoryId");
            if (id == null) throw ApiError.bad("bundleHistoryId missing");
            Title t = owned(r, id);
            JsonObject o = new JsonObject();
            o.addProperty("revision", t.revision);
            o.addProperty("indexVersion", t.meta.has("indexVersion") ? StubServer.str(t.meta, "indexVersion") : "2.1"); // <major>.<build>: the app keeps only a parsable major-2 index (IndexVersion)
            if (t.indexZip != null) {
                o.addProperty("status", "success");
                o.addProperty("url", signedUrl(r, "index", t.id, r.auth().userId, System.currentTimeMillis() + URL_LIFETIME_MS));
            } else {
                o.addProperty("status", "failure");
            }
            server.ok(r, o);
            return true;
        }
        if (r.is("GET", "/librarysearchresults")) {
            search(r);
            return true;
        }
        if (r.is("GET", "/librarysearchsuggestions")) {
            suggestions(r);
            return true;
        }
        if (r.is("POST", "/bundlehistorylocks")) {
            Accounts.Token tok = r.auth();
            JsonObject p = r.obj();
            String id = StubServer.str(p, "bundleHistoryId");
            if (id == null) throw ApiError.bad("bundleHistoryId missing");
            Title t = owned(r, id);
            String key = tok.userId + "|" + t.id;
            String holder = tok.deviceId != null ? tok.deviceId : tok.token;
            Object[] lock = locks.get(key);
            long now = System.currentTimeMillis();
            boolean heldByOther = lock != null && (Long) lock[1] > now && !holder.equals(lock[0]);
            JsonObject o = new JsonObject();
            o.addProperty("bundleHistoryId", t.id);
            if (StubServer.bool(p, "expire")) {
                if (lock != null && !heldByOther) locks.remove(key);
                o.addProperty("expired", true);
            } else {
                if (heldByOther) throw new ApiError(409, "LockAlreadyExists", "Open on another device");
                locks.put(key, new Object[]{holder, now + LOCK_TIMEOUT_MS});
                o.addProperty("expiration", (now + LOCK_TIMEOUT_MS) / 1000.0);
            }
            server.ok(r, o);
            return true;
        }
        if (r.is("GET", "/encodedvideos/{project}/{index}")) {
            r.auth();
            String project = r.p("project"), index = r.p("index");
            if (project.contains("..") || index.contains("..")) throw ApiError.bad("Bad id");
            File dir = new File(new File(new File(contentDir, "videos"), project), index);
            String[][] names = {{"h264", "h264.mp4"}, {"webm_high", "webm_high.webm"}, {"webm_low", "webm_low.webm"}, {"hls", "hls.m3u8"}};
            JsonObject enc = new JsonObject();
            for (String[] n : names) {
                if (new File(dir, n[1]).isFile()) enc.addProperty(n[0], r.origin() + "/videofiles/" + project + "/" + index + "/" + n[1]);
            }
            if (enc.size() == 0) throw ApiError.notFound("video " + project + "/" + index);
            JsonObject v = new JsonObject();
            v.addProperty("projectId", project);
            v.addProperty("streamName", index);
            v.add("encodings", enc);
            v.add("thumbnails", new JsonArray());
            server.ok(r, v);
            return true;
        }
        return false;
    }

    private void bundlePart(Req r) {
        Accounts.Token tok = r.auth();
        String id = r.p("id");
        Part part = null;
        Title title = null;
        // "<bundleId or bhid>-<ga|chapterId>"; ids may hold dashes, so try every split
        for (int i = id.indexOf('-'); i > 0 && part == null; i = id.indexOf('-', i + 1)) {
            String owner = id.substring(0, i), which = id.substring(i + 1);
            Title t = titles.get(owner);
            if (t == null && bundleIds.containsKey(owner)) t = titles.get(bundleIds.get(owner));
            if (t != null && t.parts.containsKey(which)) {
                title = t;
                part = t.parts.get(which);
            }
        }
        if (part == null) throw ApiError.notFound("bundle part " + id);
        owned(r, title.id);
        if (title.list("lockedChapterIds").contains(part.chapterId)) throw new ApiError(403, "BundleHistoryNotOwned", "You do not own " + id);
        JsonObject o = new JsonObject();
        long exp = System.currentTimeMillis() + URL_LIFETIME_MS;
        o.addProperty("s9id", part.id);
        if (part.chapterId != null) o.addProperty("chapterId", part.chapterId);
        o.addProperty("checksum", part.md5);
        o.addProperty("size", part.size);
        o.addProperty("uncompressedSize", part.uncompressedSize);
        o.addProperty("offset", 0);
        o.addProperty("expiration", exp / 1000.0);
        int from = r.qInt("fromRevision", title.revision);
        o.addProperty("contentUpdate", from < title.revision);
        if (!"false".equals(r.q("includeUrl"))) o.addProperty("temporaryUrl", signedUrl(r, "parts", part.id, tok.userId, exp));
        String key = StubServer.str(title.meta, "userBundleKey");
        if (key != null) o.addProperty("userBundleKey", key);
        List<String> fields = r.qs("field");
        if (!fields.isEmpty()) {
            JsonObject only = new JsonObject();
            only.add("s9id", o.get("s9id"));
            for (String f : fields) if (o.has(f)) only.add(f, o.get(f));
            o = only;
        }
        server.okWithStatus(r, o);
    }

    private void multiget(Req r) {
        Accounts.User u = r.user();
        JsonObject body = r.obj();
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String resource = e.getKey().replace("/", "");
            JsonObject q = e.getValue().getAsJsonObject();
            JsonObject answers = new JsonObject();
            JsonArray ids = q.has("ids") && q.get("ids").isJsonArray() ? q.getAsJsonArray("ids") : new JsonArray();
            for (JsonElement idEl : ids) {
                String id = idEl.getAsString();
                JsonObject one = new JsonObject();
                JsonElement value = null;
                String code = "ResourceNotFound";
                if (resource.equals("bundle")) {
                    Title t = titles.get(bundleIds.getOrDefault(id, id));
                    if (t != null && !entitled(u, t)) code = "BundleHistoryNotOwned";
                    else if (t != null && (id.equals(t.bundleId) || id.equals(t.id))) value = bundleJson(t);
                } else if (resource.equals("profile") || resource.equals("user") || resource.equals("account")) {
                    Accounts.User x = server.accounts.users.get(id);
                    if (x != null) value = x.profile();
                } else {
                    code = "InvalidRequest";
                }
                if (value != null) {
                    one.add("result", filterFields(value.getAsJsonObject(), q));
                } else {
                    JsonObject status = new JsonObject();
                    status.addProperty("statusCode", code);
                    one.add("status", status);
                }
                answers.add(id, one);
            }
            result.add(e.getKey(), answers);
        }
        server.ok(r, result);
    }

    private static JsonObject filterFields(JsonObject value, JsonObject q) {
        if (!q.has("fields") || !q.get("fields").isJsonArray() || q.getAsJsonArray("fields").size() == 0) return value;
        JsonObject out = new JsonObject();
        out.add("s9id", value.get("s9id"));
        for (JsonElement f : q.getAsJsonArray("fields")) {
            // a nested path ("parts.units[*].chapters[*].chapterId") selects its top-level field whole
            String name = f.getAsString().split("[.\\[]", 2)[0];
            if (value.has(name)) out.add(name, value.get(name));
        }
        return out;
    }

    // ---------------------------------------------------------------- library search

    private List<Title> searchScope(Req r) {
        String collection = r.q("collectionId");
        List<Title> out = new ArrayList<>();
        for (Title t : visible(r.user())) {
            if (collection == null || t.list("collectionIds").contains(collection)) out.add(t);
        }
        return out;
    }

    private static String highlight(String text, List<String> words, String pre, String post) {
        if (text == null) return null;
        String out = text;
        for (String w : words) {
            if (w.isEmpty()) continue;
            out = out.replaceAll("(?i)(" + Pattern.quote(w) + ")", Matcher.quoteReplacement(pre) + "$1" + Matcher.quoteReplacement(post));
        }
        return out;
    }

    private static boolean matches(String text, List<String> words) {
        if (text == null) return false;
        String low = text.toLowerCase(Locale.ROOT);
        for (String w : words) if (!low.contains(w)) return false;
        return true;
    }

    private static String snippet(String text, List<String> words) {
        if (text == null || text.isEmpty()) return "";
        int at = text.toLowerCase(Locale.ROOT).indexOf(words.isEmpty() ? "" : words.get(0));
        int from = Math.max(0, at - 60);
        int to = Math.min(text.length(), Math.max(at, 0) + 140);
        return (from > 0 ? "..." : "") + text.substring(from, to) + (to < text.length() ? "..." : "");
    }

    private void search(Req r) {
        String query = r.q("query");
        if (query == null) throw ApiError.bad("query missing");
        List<String> words = new ArrayList<>();
        for (String w : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!w.isEmpty()) words.add(w);
        String pre = r.q("highlightPreTag") == null ? "" : r.q("highlightPreTag");
        String post = r.q("highlightPostTag") == null ? "" : r.q("highlightPostTag");
        String type = r.q("documentType") == null ? "title" : r.q("documentType");
        List<JsonElement> all = new ArrayList<>();
        for (Title t : searchScope(r)) {
            if (type.equals("title")) {
                String author = StubServer.str(t.meta, "author");
                if (matches(t.name() + " " + (author == null ? "" : author), words)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "title");
                    o.addProperty("bundleHistoryId", t.id);
                    o.addProperty("title", highlight(t.name(), words, pre, post));
                    o.addProperty("bookTitle", t.name());
                    if (author != null) o.addProperty("author", author);
                    o.add("highlightingTokens", StubServer.strings(words));
                    o.add("highlightingCJKTokens", new JsonArray()); // the app reads both lists
                    all.add(o);
                }
            } else {
                for (Exhibit e : t.exhibits) {
                    if (!matches((e.title == null ? "" : e.title) + " " + e.text, words)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "exhibit");
                    o.addProperty("bundleHistoryId", t.id);
                    o.addProperty("bookTitle", t.name());
                    o.addProperty("title", t.name());
                    o.addProperty("exhibitId", e.id);
                    o.addProperty("chapterId", e.chapterId);
                    o.addProperty("chapterTitle", e.chapterTitle);
                    o.addProperty("chapterDesignation", e.chapterDesignation);
                    o.addProperty("chapterEnumeration", e.chapterEnumeration);
                    o.addProperty("exhibitTitle", highlight(e.title, words, pre, post));
                    o.addProperty("exhibitDesignation", e.designation);
                    o.addProperty("exhibitEnumeration", e.enumeration);
                    o.addProperty("contents", highlight(snippet(e.text, words), words, pre, post));
                    o.add("highlightingTokens", StubServer.strings(words));
                    o.add("highlightingCJKTokens", new JsonArray()); // the app reads both lists
                    all.add(o);
                }
            }
        }
        server.sendPage(r, all, 20);
    }

    private void suggestions(Req r) {
        String query = r.q("query");
        if (query == null) throw ApiError.bad("query missing");
        String q = query.toLowerCase(Locale.ROOT).trim();
        String pre = r.q("highlightPreTag") == null ? "" : r.q("highlightPreTag");
        String post = r.q("highlightPostTag") == null ? "" : r.q("highlightPostTag");
        List<String> one = List.of(q);
        JsonArray out = new JsonArray();
        TreeMap<String, Integer> terms = new TreeMap<>();
        for (Title t : searchScope(r)) {
            if (matches(t.name(), one)) {
                JsonObject o = new JsonObject();
                o.addProperty("type", "title");
                o.addProperty("bundleHistoryId", t.id);
                o.addProperty("rawSuggestion", t.name());
                o.addProperty("suggestion", highlight(t.name(), one, pre, post));
                out.add(o);
            }
            StringBuilder text = new StringBuilder(t.name());
            for (Exhibit e : t.exhibits) text.append(' ').append(e.title).append(' ').append(e.text);
            for (String w : text.toString().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (w.length() > q.length() && w.startsWith(q)) terms.merge(w, 1, Integer::sum);
            }
        }
        terms.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10).forEach(e -> {
            JsonObject o = new JsonObject();
            o.addProperty("type", "suggestion");
            o.addProperty("rawSuggestion", e.getKey());
            o.addProperty("suggestion", highlight(e.getKey(), one, pre, post));
            out.add(o);
        });
        server.ok(r, out);
    }
}
