/*
 * Stand-in for the apps' servers: the taldavia feed, messages, gifts, user data, push registration and opens,
 * tracking pixels, poll and content pages and images, the HawkEye push events, the nativeo offer and
 * tracking servers and the GeoIP country web service. It answers on this machine from the JSON files
 * of a data folder (stubs/data; read on each request, so edits show at once) and keeps what it is
 * sent in memory, readable back at GET /_stored/<kind>. A string value in the data that starts with
 * "/" is served as a URL of this server. Run: BackendServer [port] [dataDir] (8765, stubs/data).
 */
package com.taldavia.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    /** The kinds of things the server stores, each readable at GET /_stored/<kind>. */
    private static final String[] KINDS = {"push_registrations", "userdata", "hawkeye_events", "clicks", "downloads",
            "poll_answers", "nativeo_users", "nativeo_events", "push_opens"};

    private final int port;
    private final File dataDir;
    private final Map<String, JsonArray> stored = new HashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public BackendServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
        for (String kind : KINDS) stored.put(kind, new JsonArray());
    }

    public void start() throws IOException {
        if (!dataDir.isDirectory()) throw new IOException("No data folder " + dataDir.getAbsolutePath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The port listened on (the one chosen by the system when 0 was given). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A copy of what was stored under one of the kinds. */
    public synchronized JsonArray getStored(String kind) {
        return stored.get(kind).deepCopy();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        backend.start();
        System.out.println("Backend stand-in on http://localhost:" + backend.getPort() + "/, data in " + backend.dataDir);
    }

    /** An error answer: the HTTP status and a JSON body {"code": ..., "error": ...}. */
    private static class Reply extends RuntimeException {
        final int status;
        final String code;

        Reply(int status, String code, String error) {
            super(error);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] seg = path.split("/");
        try {
            if (path.equals("/taldavia/feed")) {
                allow(ex, "GET");
                sendJson(ex, feed());
            } else if (path.equals("/taldavia/messages")) {
                allow(ex, "GET");
                sendJson(ex, read("messages.json"));
            } else if (path.equals("/taldavia/gifts")) {
                allow(ex, "GET");
                sendJson(ex, read("gifts.json"));
            } else if (path.equals("/taldavia/userdata")) {
                allow(ex, "POST");
                store("userdata", body(ex));
                sendJson(ex, status("OK"));
            } else if (path.equals("/push/register")) {
                allow(ex, "POST");
                JsonObject device = body(ex);
                boolean ok = !text(device, "registration_id", "").isEmpty() && !text(device, "app_id", "").isEmpty();
                if (ok) store("push_registrations", device);
                sendJson(ex, status(ok ? "OK" : "KO"));
            } else if (path.matches("/push/notifications/[^/]+")) {
                allow(ex, "PUT");
                JsonObject open = body(ex);
                open.addProperty("notification_id", seg[3]);
                store("push_opens", open);
                sendJson(ex, status("OK"));
            } else if (path.matches("/track/(click|download)/[^/]+")) {
                allow(ex, "GET");
                sendJson(ex, track(seg[2] + "s", seg[3]));
            } else if (path.matches("/taldavia/poll/[^/]+/[^/]+")) {
                allow(ex, "GET");
                sendHtml(ex, poll(seg[3], seg[4], query(ex, "answer")));
            } else if (path.matches("/pages/[^/]+")) {
                allow(ex, "GET");
                JsonObject page = read("pages.json").getAsJsonObject().getAsJsonObject(seg[2]);
                if (page == null) throw new Reply(404, "PAGE_NOT_FOUND", "No page " + seg[2]);
                sendHtml(ex, html(text(page, "title", ""), "<p>" + esc(text(page, "text", "")) + "</p>"));
            } else if (path.matches("/images/[^/]+\\.png")) {
                allow(ex, "GET");
                send(ex, 200, "image/png", png(seg[2]));
            } else if (path.equals("/hawkeye/events/push")) {
                allow(ex, "POST");
                store("hawkeye_events", body(ex));
                sendJson(ex, status("OK"));
            } else if (path.equals("/nativeo/configuration")) {
                allow(ex, "POST");
                sendJson(ex, configuration(ex));
            } else if (path.equals("/nativeo/offer")) {
                allow(ex, "POST");
                checkToken(ex);
                sendJson(ex, offer(ex));
            } else if (path.equals("/nativeo-tracking/user")) {
                allow(ex, "POST");
                checkToken(ex);
                store("nativeo_users", body(ex));
                sendJson(ex, new JsonPrimitive("OK"));
            } else if (path.matches("/nativeo-tracking/events/[^/]+")) {
                allow(ex, "POST");
                checkToken(ex);
                JsonObject event = body(ex);
                event.addProperty("path_name", seg[3]);
                store("nativeo_events", event);
                send(ex, 200, "application/json", new byte[0]);
            } else if (path.matches("/geoip/v2\\.1/country/[^/]+")) {
                allow(ex, "GET");
                sendJson(ex, country(ex, seg[4]));
            } else if (path.matches("/_stored/[^/]+") && stored.containsKey(seg[2])) {
                allow(ex, "GET");
                sendJson(ex, getStored(seg[2]));
            } else {
                throw new Reply(404, "NOT_FOUND", "No such path " + path);
            }
        } catch (Reply r) {
            JsonObject error = new JsonObject();
            error.addProperty("code", r.code);
            error.addProperty("error", r.getMessage());
            send(ex, r.status, "application/json; charset=UTF-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            // a data file that is missing or does not hold what the path needs
            send(ex, 500, "text/plain; charset=UTF-8", ("Data fault: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    private static void allow(HttpExchange ex, String method) {
        if (!method.equals(ex.getRequestMethod())) throw new Reply(405, "METHOD_NOT_ALLOWED", "Use " + method);
    }

    /** The feed with the offers whose window holds now; "start_hour"/"end_hour" give a daily window. */
    private JsonObject feed() throws IOException {
        JsonObject feed = read("taldavia-feed.json").getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        JsonArray apps = new JsonArray();
        for (JsonElement element : feed.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (app.has("start_hour")) {
                app.addProperty("start_time", midnight + (long) (3600 * app.remove("start_hour").getAsDouble()));
                app.addProperty("end_time", midnight + (long) (3600 * app.remove("end_hour").getAsDouble()));
            }
            if (app.get("start_time").getAsLong() <= now && now < app.get("end_time").getAsLong()) apps.add(app);
        }
        feed.add("apps", apps);
        return feed;
    }

    /** Counts a click or download of an offer of the feed data. */
    private JsonObject track(String kind, String offerId) throws IOException {
        boolean known = false;
        for (JsonElement app : read("taldavia-feed.json").getAsJsonObject().getAsJsonArray("apps")) {
            known |= offerId.equals(text(app.getAsJsonObject(), "app_store_id", null));
        }
        if (!known) throw new Reply(404, "OFFER_NOT_FOUND", "No offer " + offerId);
        JsonObject record = new JsonObject();
        record.addProperty("offer", offerId);
        record.addProperty("time", System.currentTimeMillis());
        store(kind, record);
        int count = 0;
        for (JsonElement e : getStored(kind)) count += offerId.equals(text(e.getAsJsonObject(), "offer", null)) ? 1 : 0;
        JsonObject answer = status("OK");
        answer.addProperty("count", count);
        return answer;
    }

    /** The poll form; with an answer, stores it and tells the app that the poll was submitted. */
    private String poll(String clientId, String gaid, String answer) throws IOException {
        JsonObject poll = read("poll.json").getAsJsonObject();
        if (answer != null) {
            JsonObject record = new JsonObject();
            record.addProperty("client_id", clientId);
            record.addProperty("gaid", gaid);
            record.addProperty("answer", answer);
            store("poll_answers", record);
            return html(text(poll, "title", ""), "<p>" + esc(text(poll, "thanks", "")) + "</p>"
                    + "<script>if (window.Android) Android.pollSubmitted();</script>");
        }
        StringBuilder form = new StringBuilder("<form method=\"get\"><p>" + esc(text(poll, "question", "")) + "</p>");
        for (JsonElement choice : poll.getAsJsonArray("choices")) {
            form.append("<p><button name=\"answer\" value=\"").append(esc(choice.getAsString())).append("\">")
                    .append(esc(choice.getAsString())).append("</button></p>");
        }
        form.append("</form><p><button onclick=\"Android.pollCancelled()\">Cancel</button></p>");
        return html(text(poll, "title", ""), form.toString());
    }

    /** Checks the Basic credentials of the app id and API key, and answers a new token and the placements. */
    private JsonObject configuration(HttpExchange ex) throws IOException {
        JsonObject nativeo = read("nativeo.json").getAsJsonObject();
        checkBasic(ex, text(nativeo, "app_id", ""), text(nativeo, "api_key", ""));
        body(ex);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("placements", nativeo.get("placements"));
        return answer;
    }

    /**
     * The offer named by the capture headers, else the offer of the day among the inventory offers for the
     * placement (those listing it in "placements", or having no such list). It is valid until midnight.
     */
    private JsonObject offer(HttpExchange ex) throws IOException {
        JsonElement placement = body(ex).get("taldavia_placement_id");
        String offerId = ex.getRequestHeaders().getFirst("X-Capture-OfferID");
        String inventory = ex.getRequestHeaders().getFirst("X-Capture-Inventory");
        JsonArray matches = new JsonArray();
        for (JsonElement element : read("nativeo.json").getAsJsonObject().getAsJsonArray("offers")) {
            JsonObject o = element.getAsJsonObject();
            if (offerId != null && inventory != null ? inventory.equals(text(o, "campaign_inventory", null))
                    && offerId.equals(text(o, "campaign_offer_id", null))
                    : !o.has("placements") || o.getAsJsonArray("placements").contains(placement)) {
                matches.add(o);
            }
        }
        if (matches.size() == 0) throw new Reply(404, "OFFER_NOT_FOUND", "No offer for this request");
        JsonObject offer = matches.get((int) (LocalDate.now().toEpochDay() % matches.size())).getAsJsonObject();
        long end = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        offer.addProperty("end_offer_date", end);
        offer.addProperty("validity_time", end - System.currentTimeMillis() / 1000);
        return offer;
    }

    private static void checkBasic(HttpExchange ex, String user, String password) {
        String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!("Basic " + credentials).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            throw new Reply(401, "AUTHORIZATION_INVALID", "Unknown credentials");
        }
    }

    private void checkToken(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            throw new Reply(401, "TOKEN_INVALID", "Unknown token");
        }
    }

    /** The country that geoip.json gives for an address ("me": the requester's), as the GeoIP2 country service. */
    private JsonObject country(HttpExchange ex, String address) throws IOException {
        JsonObject geoip = read("geoip.json").getAsJsonObject();
        checkBasic(ex, text(geoip, "account_id", ""), text(geoip, "license_key", ""));
        String ip = address.equals("me") ? ex.getRemoteAddress().getAddress().getHostAddress() : address;
        if (!ip.matches("[0-9a-fA-F:.]+")) throw new Reply(400, "IP_ADDRESS_INVALID", "Not an address: " + ip);
        // The country comes from the addresses listed in geoip.json, or from its default for any
        // address that is not listed, whereas the GeoIP2 service looks the address up in its own
        // database.
        String iso = text(geoip.getAsJsonObject("addresses"), ip, text(geoip, "default", null));
        if (iso == null) throw new Reply(404, "IP_ADDRESS_NOT_FOUND", "No country for " + ip);
        JsonObject country = new JsonObject();
        country.addProperty("iso_code", iso);
        JsonObject names = new JsonObject();
        // Only an English name is given, derived from the ISO code by Java's locale data, whereas
        // the GeoIP2 answer also gives names in several languages, geoname ids and the continent.
        names.addProperty("en", new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
        country.add("names", names);
        JsonObject traits = new JsonObject();
        traits.addProperty("ip_address", ip);
        JsonObject answer = new JsonObject();
        answer.add("country", country);
        // registered_country here is the same object as country, whereas the GeoIP2 service can
        // give a different country for where the address is registered.
        answer.add("registered_country", country);
        answer.add("traits", traits);
        return answer;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** The request body, which must be a JSON object. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        try {
            JsonElement body = JsonParser.parseString(bytes.toString("UTF-8"));
            if (body.isJsonObject()) return body.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new Reply(400, "BAD_JSON", "The body is not a JSON object");
    }

    private synchronized void store(String kind, JsonObject thing) {
        stored.get(kind).add(thing);
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** Turns each string starting with "/" into a URL of this server. */
    private static JsonElement expand(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(expand(entry.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, expand(array.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + getPort());
        send(ex, 200, "application/json; charset=UTF-8", expand(json, base).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** A small PNG of one colour drawn from its name, for an image that a data file names. */
    private byte[] png(String file) throws IOException {
        boolean named = false;
        for (File data : dataDir.listFiles((dir, name) -> name.endsWith(".json"))) {
            named |= new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).contains("/images/" + file);
        }
        if (!named) throw new Reply(404, "IMAGE_NOT_FOUND", "No image " + file);
        int size = 96;
        int rgb = file.hashCode() | 0x404040; // no channel darker than 64
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                out.write(0); // filter type of the row: none
                for (int x = 0; x < size; x++) out.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(size);
        headerOut.writeInt(size);
        headerOut.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits a channel, RGB, no interlace
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
