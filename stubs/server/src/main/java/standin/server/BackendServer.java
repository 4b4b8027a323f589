// Stand-in for the app's backend: serves the API of Network/SolbeDorApi (plus logos, files, short links, OCR and a
// sign-in page) on 127.0.0.1 from state it keeps in memory, starting from src/main/resources/configurations.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class BackendServer {
    public static final int PAGE_SIZE = 10;
    /** Bundle Status values: a new bundle is ReadyToProcess until processBundle makes it Processed. */
    public static final int READY_TO_PROCESS = 202, PROCESSED = 200;
    private static final Set<String> PDF_TYPES = Set.of("Photo", "Document", "DocumentChinese", "InvoiceOCR", "PolicyOCR");
    private static final Set<String> FIXED = Set.of("configurationID", "formID", "storageID", "deviceID", "GPS");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static final class Device {
        public String id, storageId, pushToken;
        public final Set<String> configurations = new LinkedHashSet<>();
        public final Map<String, String> userInfo = new HashMap<>();
    }

    public static final class Storage {
        public String id, accessKey;
        public final Set<String> pairedDevices = new LinkedHashSet<>();
    }

    public static final class Bundle {
        public int id, status = READY_TO_PROCESS;
        public String configurationId, formId, formName, storageId, deviceId, gps, userInfo;
        public boolean sharingDisabled;
        public Instant inputDate;
        public final List<Module> modules = new ArrayList<>();
    }

    public static final class Module {
        public String id, type, label, value;
        public final List<StoredFile> files = new ArrayList<>();
    }

    public static final class StoredFile {
        public String name, contentType;
        public byte[] data, thumbnail;
        public int exifOrientation;
    }

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        int code;
        String type, location;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final String base;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String defaultId;
    private final Map<String, JsonObject> configurations = new LinkedHashMap<>();
    private final Map<String, Integer> revisions = new HashMap<>();
    private final Map<String, String> blocked = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Storage> storages = new LinkedHashMap<>();
    private final TreeMap<Integer, Bundle> bundles = new TreeMap<>();
    private final Map<String, List<String>> links = new LinkedHashMap<>();
    private boolean forceUpdate;

    private BackendServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/configurations.json"), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
            defaultId = data.get("Default").getAsString();
            for (JsonElement c : data.getAsJsonArray("Configurations"))
                configurations.put(c.getAsJsonObject().get("ID").getAsString(), c.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on the port (0 = any free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() { return base; }

    public void stop() { http.stop(0); }

    // ---- state controls; the push-producing ones return the data message the push service would deliver

    public synchronized String defaultConfigurationId() { return defaultId; }

    public synchronized JsonObject configuration(String id) { return configurations.containsKey(id) ? configurations.get(id).deepCopy() : null; }

    public synchronized String configurationHash(String id) { return hash(id); }

    public synchronized Map<String, String> blockConfiguration(String id, String reason) {
        known(id);
        blocked.put(id, reason);
        return push("UserBlocked", "configurationID", id, "reason", reason, "isBlocked", "true");
    }

    public synchronized Map<String, String> unblockConfiguration(String id) {
        known(id);
        String reason = blocked.remove(id);
        return push("UserBlocked", "configurationID", id, "reason", reason == null ? "" : reason, "isBlocked", "false");
    }

    /** Applies the edit (may be null) and gives the configuration a new hash. */
    public synchronized Map<String, String> changeConfiguration(String id, Consumer<JsonObject> edit) {
        known(id);
        if (edit != null) edit.accept(configurations.get(id));
        revisions.merge(id, 1, Integer::sum);
        return push("ConfigurationChanged", "configurationID", id);
    }

    /** From now on the configuration answers 410. */
    public synchronized Map<String, String> removeConfiguration(String id) {
        known(id);
        configurations.remove(id);
        blocked.remove(id);
        return push("ConfigurationChanged", "configurationID", id);
    }

    /** While set, Configuration/Check answers 512. */
    public synchronized Map<String, String> setForceUpdate(boolean on) {
        forceUpdate = on;
        return push("ForceUpdate");
    }

    /** Marks the bundle Processed (Status 200). */
    public synchronized Map<String, String> processBundle(int id) {
        Bundle b = bundles.get(id);
        if (b == null) throw new IllegalArgumentException("No bundle " + id);
        b.status = PROCESSED;
        Map<String, String> message = push("BundleProcessed", "bundleID", String.valueOf(id));
        message.put("title", b.formName);
        message.put("body", description(b));
        return message;
    }

    public synchronized List<Bundle> bundles() { return new ArrayList<>(bundles.values()); }

    public synchronized Device device(String id) { return devices.get(id); }

    public synchronized String pushToken(String deviceId) { return devices.containsKey(deviceId) ? devices.get(deviceId).pushToken : null; }

    public synchronized Storage storage(String id) { return storages.get(id); }

    public synchronized Map<String, List<String>> shortLinks() { return new LinkedHashMap<>(links); }

    private Map<String, String> push(String type, String... properties) {
        Map<String, String> props = new LinkedHashMap<>();
        for (int i = 0; i + 1 < properties.length; i += 2) props.put(properties[i], properties[i + 1]);
        Map<String, String> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("properties", gson.toJson(props));
        return message;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), Forms.fields(ex.getRequestURI().getRawQuery()),
                        body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (HttpError e) {
            reply = error(e.code, e.getMessage());
        } catch (Exception e) {
            boolean bad = e instanceof IllegalArgumentException || e instanceof IllegalStateException || e instanceof JsonParseException;
            reply = error(bad ? 400 : 500, String.valueOf(e));
        }
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body == null || reply.body.length == 0;
        ex.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, String type) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        switch (method + " " + lower) {
            case "GET /api/configuration/default": return defaultConfiguration(q);
            case "GET /api/configuration/check": return check(q);
            case "GET /api/configuration/custom": return custom(q);
            case "POST /api/configuration/updateuserinfo": return updateUserInfo(Forms.fields(new String(body, StandardCharsets.UTF_8)));
            case "POST /api/configuration/deleteuserconfiguration": return deleteUserConfiguration(Forms.fields(new String(body, StandardCharsets.UTF_8)));
            case "GET /api/configuration/getbase64": return json(200, "Value", "data:image/png;base64," + Base64.getEncoder().encodeToString(Media.aztecPng(known(required(q, "configurationID")))));
            case "GET /api/storage": return json(200, "Value", (device(required(q, "deviceID"), true).storageId = newStorage().id));
            case "GET /api/pair": return pair(q);
            case "PUT /api/notificationsync": return notificationSync(Forms.fields(new String(body, StandardCharsets.UTF_8)));
            case "POST /api/bundle": return createBundle(Forms.multipart(body, type));
            case "GET /api/bundle": return bundleList(q);
            case "POST /api/shorturlbybundleid":
            case "POST /api/shorturl": return shortUrl(Forms.multipart(body, type), lower.endsWith("bundleid"));
            case "POST /ocr/api/tvr": return new Reply(200, "application/json; charset=utf-8", gson.toJson(Ocr.read(required(Forms.fields(new String(body, StandardCharsets.UTF_8)), "ocrdata"))).getBytes(StandardCharsets.UTF_8));
            default:
        }
        String[] s = path.split("/");
        if (method.equals("GET") && lower.startsWith("/api/bundle/") && s.length == 4) return json(200, details(bundle(s[3])));
        if (method.equals("GET") && s.length >= 4 && s[1].equals("files")) return file(s);
        if (method.equals("GET") && s.length == 3 && s[1].equals("logo") && s[2].endsWith(".png")) return logo(s[2].substring(0, s[2].length() - 4));
        if (method.equals("GET") && s.length == 3 && s[1].equals("s")) return shortLink(s[2]);
        if (s.length == 4 && s[1].equals("signin") && s[2].equals("android")) return signIn(s[3], Forms.fields(new String(body, StandardCharsets.UTF_8)));
        throw new HttpError(404, "No resource " + method + " " + path);
    }

    // ---- configurations

    private Reply defaultConfiguration(Map<String, String> q) {
        if (blocked.containsKey(defaultId)) throw new HttpError(403, blocked.get(defaultId));
        Device d = device(required(q, "deviceID"), true);
        d.configurations.add(defaultId);
        return configurationReply(known(defaultId), d);
    }

    private Reply check(Map<String, String> q) {
        String id = known(required(q, "configurationID"));
        if (forceUpdate) throw new HttpError(512, "The application must be updated");
        if (blocked.containsKey(id)) throw new HttpError(403, blocked.get(id));
        if (hash(id).equals(q.get("hash"))) return new Reply(204, null, null);
        return configurationReply(id, devices.get(q.get("deviceID")));
    }

    private Reply custom(Map<String, String> q) {
        String typed = required(q, "configurationID");
        String id = configurations.keySet().stream().filter(k -> k.equalsIgnoreCase(typed.trim())).findFirst()
                .orElseThrow(() -> new HttpError(410, "No configuration " + typed));
        Device d = devices.get(required(q, "deviceID"));
        if ((d == null || d.storageId == null) && !"true".equalsIgnoreCase(q.get("newStorage"))) throw new HttpError(400, "Unknown device");
        if (blocked.containsKey(id)) throw new HttpError(403, blocked.get(id));
        d = device(q.get("deviceID"), true);
        d.configurations.add(id);
        return configurationReply(id, d);
    }

    private Reply updateUserInfo(Map<String, String> f) {
        String id = known(required(f, "configurationID")), info = required(f, "userInfo").trim();
        if (blocked.containsKey(id)) throw new HttpError(403, blocked.get(id));
        if (info.isEmpty()) throw new HttpError(400, "No user info given");
        Device d = device(required(f, "deviceID"), false);
        d.userInfo.put(id, info);
        d.configurations.add(id);
        return json(200, "Value", info);
    }

    private Reply deleteUserConfiguration(Map<String, String> f) {
        Device d = device(required(f, "deviceID"), false);
        String id = required(f, "configurationID");
        d.configurations.remove(id);
        d.userInfo.remove(id);
        return json(200, new JsonObject());
    }

    private Reply configurationReply(String id, Device d) {
        JsonObject c = configurations.get(id).deepCopy();
        c.addProperty("Hash", hash(id));
        c.addProperty("StorageID", d == null ? null : d.storageId);
        c.addProperty("isBlocked", blocked.containsKey(id));
        return json(200, JsonParser.parseString(c.toString().replace("{base}", base)));
    }

    private String hash(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((known(id) + configurations.get(id) + "#" + revisions.getOrDefault(id, 0)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String known(String id) {
        if (id == null || !configurations.containsKey(id)) throw new HttpError(410, "No configuration " + id);
        return id;
    }

    private Reply logo(String id) {
        if (!configurations.containsKey(id)) throw new HttpError(404, "No logo " + id);
        return new Reply(200, "image/png", Media.solidPng(hash(id).hashCode() & 0xFFFFFF, 128));
    }

    private Reply signIn(String id, Map<String, String> form) {
        String name = configurations.containsKey(id) ? configurations.get(id).get("Name").getAsString() : null;
        if (name == null) throw new HttpError(404, "No configuration " + id);
        String user = form.getOrDefault("userInfo", "").trim();
        String page = user.isEmpty()
                ? "<h1>Sign in to " + html(name) + "</h1><form method=\"post\"><input name=\"userInfo\"><button>Sign in</button></form>"
                : "<h1>Signed in to " + html(name) + " as " + html(user) + "</h1>";
        Reply reply = new Reply(user.isEmpty() ? 200 : 303, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
        // A completed sign-in sends the browser back to the app with the signed-in user.
        if (!user.isEmpty()) reply.location = "solbedor://oauth?userInfo=" + java.net.URLEncoder.encode(user, StandardCharsets.UTF_8);
        return reply;
    }

    // ---- devices and storages

    private Device device(String id, boolean withStorage) {
        Device d = devices.computeIfAbsent(id, k -> {
            Device n = new Device();
            n.id = k;
            return n;
        });
        if (withStorage && d.storageId == null) d.storageId = newStorage().id;
        return d;
    }

    private Storage newStorage() {
        Storage s = new Storage();
        s.id = java.util.UUID.randomUUID().toString();
        s.accessKey = randomCode(8).toUpperCase(Locale.ROOT);
        storages.put(s.id, s);
        return s;
    }

    private Reply pair(Map<String, String> q) {
        String key = required(q, "storageAccessKey"), sid = required(q, "storageID"), did = required(q, "deviceID");
        Storage target = storages.values().stream().filter(s -> s.accessKey.equalsIgnoreCase(key.trim())).findFirst()
                .orElseThrow(() -> new HttpError(410, "No storage with this access key"));
        access(did, sid);
        target.pairedDevices.add(did);
        return json(200, "Value", target.id);
    }

    private Reply notificationSync(Map<String, String> f) {
        device(required(f, "deviceID"), false).pushToken = required(f, "handle");
        return json(200, new JsonObject());
    }

    /** The device must belong to the storage or have been paired with it. */
    private void access(String deviceId, String storageId) {
        Device d = devices.get(deviceId);
        Storage s = storages.get(storageId);
        if (d == null || s == null || !(storageId.equals(d.storageId) || s.pairedDevices.contains(deviceId)))
            throw new HttpError(403, "Device " + deviceId + " has no access to storage " + storageId);
    }

    // ---- bundles

    private Reply createBundle(List<Forms.Part> parts) {
        Map<String, String> f = new HashMap<>();
        Map<String, List<Forms.Part>> outputs = new LinkedHashMap<>();
        for (Forms.Part p : parts)
            if (FIXED.contains(p.name) && p.filename == null) f.putIfAbsent(p.name, p.text());
            else outputs.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p);
        String cid = known(required(f, "configurationID"));
        if (blocked.containsKey(cid)) throw new HttpError(403, blocked.get(cid));
        JsonObject form = null;
        for (JsonElement e : configurations.get(cid).getAsJsonArray("Forms"))
            if (e.getAsJsonObject().get("ID").getAsString().equals(required(f, "formID"))) form = e.getAsJsonObject();
        if (form == null) throw new HttpError(400, "No form " + f.get("formID") + " in configuration " + cid);
        access(required(f, "deviceID"), required(f, "storageID"));
        Set<String> moduleIds = new LinkedHashSet<>();
        for (JsonElement e : form.getAsJsonArray("Modules")) moduleIds.add(e.getAsJsonObject().get("ID").getAsString());
        Bundle b = new Bundle();
        b.id = bundles.isEmpty() ? 1 : bundles.lastKey() + 1;
        b.configurationId = cid;
        b.formId = f.get("formID");
        b.formName = form.get("Name").getAsString();
        b.storageId = f.get("storageID");
        b.deviceId = f.get("deviceID");
        b.gps = f.getOrDefault("GPS", "");
        b.userInfo = devices.get(b.deviceId).userInfo.getOrDefault(cid, "");
        b.sharingDisabled = configurations.get(cid).has("SharingDisabled") && configurations.get(cid).get("SharingDisabled").getAsBoolean();
        b.inputDate = Instant.now();
        for (Map.Entry<String, List<Forms.Part>> e : outputs.entrySet()) {
            if (!moduleIds.contains(e.getKey())) throw new HttpError(400, "No module " + e.getKey() + " in form " + b.formId);
            List<Forms.Part> texts = e.getValue().stream().filter(p -> p.filename == null).collect(Collectors.toList());
            if (texts.size() < 3) throw new HttpError(400, "Module " + e.getKey() + " needs type, label and value");
            Module m = new Module();
            m.id = e.getKey();
            m.type = texts.get(0).text();
            m.label = texts.get(1).text();
            m.value = texts.get(texts.size() - 1).text();
            for (Forms.Part p : e.getValue()) {
                if (p.filename == null) continue;
                StoredFile file = new StoredFile();
                file.name = p.filename.isEmpty() ? "file" + m.files.size() : p.filename.replaceAll(".*[/\\\\]", "");
                file.contentType = p.type == null ? "application/octet-stream" : p.type;
                file.data = p.data;
                file.exifOrientation = Media.exifOrientation(p.data);
                file.thumbnail = file.contentType.startsWith("image/") ? Media.thumbnail(p.data, file.exifOrientation) : null;
                m.files.add(file);
            }
            b.modules.add(m);
        }
        bundles.put(b.id, b);
        return json(200, "ID", String.valueOf(b.id));
    }

    private Reply bundleList(Map<String, String> q) {
        String sid = required(q, "storageID"), did = required(q, "deviceID");
        access(did, sid);
        Set<String> statuses = q.containsKey("status") ? Arrays.stream(q.get("status").split(",")).map(String::trim).collect(Collectors.toSet()) : null;
        int from = number(q, "bundleIdFrom", Integer.MIN_VALUE), to = number(q, "bundleIdTo", Integer.MAX_VALUE), page = number(q, "page", 1);
        List<Bundle> list = bundles.descendingMap().values().stream()
                .filter(b -> b.storageId.equals(sid) && b.id >= from && b.id <= to && (statuses == null || statuses.contains(statusName(b))))
                .collect(Collectors.toList());
        int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page < 1 || page > pages) throw new HttpError(400, "No page " + page);
        JsonArray results = new JsonArray();
        for (Bundle b : list.subList((page - 1) * PAGE_SIZE, Math.min(list.size(), page * PAGE_SIZE))) results.add(info(b));
        JsonObject o = new JsonObject();
        o.add("Results", results);
        o.addProperty("TotalNumberOfRecords", list.size());
        o.addProperty("TotalNumberOfPages", pages);
        o.addProperty("PageSize", PAGE_SIZE);
        o.addProperty("PageNumber", page);
        StringBuilder next = new StringBuilder(base + "/api/Bundle?");
        for (String k : List.of("storageID", "deviceID", "status", "bundleIdFrom", "bundleIdTo"))
            if (q.containsKey(k)) next.append(k).append('=').append(URLEncoder.encode(q.get(k), StandardCharsets.UTF_8)).append('&');
        o.addProperty("NextPage", page < pages ? next + "page=" + (page + 1) : "");
        return json(200, o);
    }

    private static String statusName(Bundle b) { return b.status == PROCESSED ? "Processed" : "ReadyToProcess"; }

    private JsonObject info(Bundle b) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", String.valueOf(b.id));
        o.addProperty("FormName", b.formName);
        o.addProperty("Thumbnail", firstThumbnail(b));
        o.addProperty("Description", description(b));
        o.addProperty("UserInfo", b.userInfo);
        o.addProperty("URL", base + "/api/Bundle/" + b.id);
        o.addProperty("InputDate", DATE.format(b.inputDate));
        o.addProperty("Status", b.status);
        return o;
    }

    private String firstThumbnail(Bundle b) {
        for (int mi = 0; mi < b.modules.size(); mi++)
            for (int fi = 0; fi < b.modules.get(mi).files.size(); fi++)
                if (b.modules.get(mi).files.get(fi).thumbnail != null) return thumbUrl(b, mi, fi);
        return null;
    }

    /** The non-empty Textbox values, joined. */
    private static String description(Bundle b) {
        return b.modules.stream().filter(m -> m.type.equals("Textbox") && !m.value.isBlank()).map(m -> m.value).collect(Collectors.joining(", "));
    }

    private JsonObject details(Bundle b) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", b.id);
        o.addProperty("FormName", b.formName);
        o.addProperty("FormID", b.formId);
        o.addProperty("URL", base + "/files/" + b.id + "/bundle.zip");
        o.addProperty("SharingDisabled", b.sharingDisabled);
        o.addProperty("StorageID", b.storageId);
        o.addProperty("ConfigurationID", b.configurationId);
        JsonArray modules = new JsonArray();
        for (int mi = 0; mi < b.modules.size(); mi++) {
            Module m = b.modules.get(mi);
            JsonObject jm = new JsonObject();
            jm.addProperty("ID", m.id);
            jm.addProperty("Type", m.type);
            jm.addProperty("Label", m.label);
            JsonArray values = new JsonArray();
            if (!m.value.isEmpty()) values.add(ocrResults(m));
            jm.add("Values", values);
            JsonArray urls = new JsonArray();
            boolean images = false;
            for (int fi = 0; fi < m.files.size(); fi++) {
                StoredFile file = m.files.get(fi);
                String kind = file.thumbnail != null ? "Photo" : file.contentType.startsWith("video/") ? "Video" : file.contentType.startsWith("audio/") ? "Audio" : "Document";
                images |= file.thumbnail != null;
                urls.add(url(file.thumbnail != null ? thumbUrl(b, mi, fi) : "", base + "/files/" + b.id + "/" + mi + "/" + fi + "/" + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20"), file.name, kind, file.exifOrientation));
            }
            if (images && PDF_TYPES.contains(m.type)) {
                urls.add(url("", base + "/files/" + b.id + "/" + mi + "/module.pdf", m.id + ".pdf", "Pdf", 0));
                urls.add(url("", base + "/files/" + b.id + "/" + mi + "/module.zip", m.id + ".zip", "Zip", 0));
            }
            jm.add("URLs", urls);
            jm.addProperty("SharingDisabled", b.sharingDisabled);
            modules.add(jm);
        }
        o.add("Modules", modules);
        return o;
    }

    /** OCR modules carry an OcrListModel JSON; the details list its results array, as the OCR viewer reads them. */
    private static String ocrResults(Module m) {
        if (!m.type.equals("OCRDetector") && !m.type.equals("TVR")) return m.value;
        try {
            return JsonParser.parseString(m.value).getAsJsonObject().getAsJsonArray("results").toString();
        } catch (RuntimeException e) {
            return m.value;
        }
    }

    private static JsonObject url(String thumbnail, String url, String name, String type, int exif) {
        JsonObject o = new JsonObject();
        o.addProperty("Thumbnail", thumbnail);
        o.addProperty("URL", url);
        o.addProperty("Name", name);
        o.addProperty("Type", type);
        o.addProperty("ExifOrientation", exif);
        return o;
    }

    private String thumbUrl(Bundle b, int mi, int fi) { return base + "/files/" + b.id + "/" + mi + "/" + fi + "/thumbnail"; }

    private Bundle bundle(String id) {
        try {
            Bundle b = bundles.get(Integer.parseInt(id.trim()));
            if (b != null) return b;
        } catch (NumberFormatException e) {
            // not a bundle id
        }
        throw new HttpError(410, "No bundle " + id);
    }

    /** /files/{bundle}/bundle.zip, /files/{bundle}/{module}/module.pdf|module.zip, /files/{bundle}/{module}/{file}/{name}|thumbnail */
    private Reply file(String[] s) throws IOException {
        Bundle b = bundle(s[2]);
        try {
            if (s.length == 4 && s[3].equals("bundle.zip")) return new Reply(200, "application/zip", Media.zip(entries(b.modules, true)));
            Module m = b.modules.get(Integer.parseInt(s[3]));
            if (s.length == 5 && s[4].equals("module.zip")) return new Reply(200, "application/zip", Media.zip(entries(List.of(m), false)));
            if (s.length == 5 && s[4].equals("module.pdf")) {
                List<byte[]> images = m.files.stream().filter(f -> f.thumbnail != null).map(f -> f.data).collect(Collectors.toList());
                if (images.isEmpty()) throw new HttpError(404, "No images in module " + m.id);
                return new Reply(200, "application/pdf", Media.pdf(images));
            }
            StoredFile f = m.files.get(Integer.parseInt(s[4]));
            if (s.length == 6 && s[5].equals("thumbnail") && f.thumbnail != null) return new Reply(200, "image/png", f.thumbnail);
            if (s.length == 6) return new Reply(200, f.contentType, f.data);
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // falls through to 404
        }
        throw new HttpError(404, "No such file");
    }

    private static Map<String, byte[]> entries(List<Module> modules, boolean folders) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Module m : modules)
            for (int i = 0; i < m.files.size(); i++) entries.put((folders ? m.id + "/" : "") + i + "_" + m.files.get(i).name, m.files.get(i).data);
        return entries;
    }

    // ---- short links

    private Reply shortUrl(List<Forms.Part> parts, boolean wholeBundle) {
        Map<String, String> f = new HashMap<>();
        List<String> urls = new ArrayList<>();
        for (Forms.Part p : parts)
            if (p.name.equals("urls[]")) urls.add(p.text());
            else f.putIfAbsent(p.name, p.text());
        Bundle b = bundle(required(f, "bundleID"));
        String sid = required(f, "storageID");
        access(required(f, "deviceID"), sid);
        if (!b.storageId.equals(sid)) throw new HttpError(403, "Bundle " + b.id + " is not in storage " + sid);
        if (b.sharingDisabled) throw new HttpError(403, "Sharing is disabled for bundle " + b.id);
        List<String> target = wholeBundle ? List.of(base + "/files/" + b.id + "/bundle.zip") : urls;
        if (target.isEmpty()) throw new HttpError(400, "No urls[] given");
        String code = links.entrySet().stream().filter(e -> e.getValue().equals(target)).map(Map.Entry::getKey).findFirst().orElse(null);
        while (code == null || !links.getOrDefault(code, target).equals(target)) code = randomCode(6);
        links.put(code, target);
        return json(200, "url", base + "/s/" + code);
    }

    /** One target: a redirect to it; several: a page linking them. */
    private Reply shortLink(String code) {
        List<String> urls = links.get(code);
        if (urls == null) throw new HttpError(404, "No short link " + code);
        if (urls.size() == 1) {
            Reply r = new Reply(302, null, null);
            r.location = urls.get(0);
            return r;
        }
        String items = urls.stream().map(u -> "<li><a href=\"" + html(u) + "\">" + html(u) + "</a></li>").collect(Collectors.joining());
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><ul>" + items + "</ul></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) throw new HttpError(400, "Missing " + name);
        return v;
    }

    private static int number(Map<String, String> q, String name, int otherwise) {
        try {
            return q.containsKey(name) ? Integer.parseInt(q.get(name).trim()) : otherwise;
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a number: " + name);
        }
    }

    private String randomCode(int length) {
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < length; i++) c.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        return c.toString();
    }

    private static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private Reply json(int code, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return json(code, o);
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int code, String message) { return json(code, "message", message); }
}
