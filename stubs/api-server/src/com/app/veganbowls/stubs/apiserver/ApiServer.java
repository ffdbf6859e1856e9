/*
 * Stand-in for the app's backend API, which can't be had: a small working replacement built on the JDK HttpServer
 * and Gson. It answers every endpoint of com.app.veganbowls.api.ApiInterface under /api/ on 127.0.0.1 with the
 * {statusCode, message, data} envelope, over an in-memory store seeded from stubs/api-server/seed.json
 * (system property veganbowls.seed). One-time codes are not mailed: each is appended as "<email> <code> <type>"
 * to the outbox file (system property veganbowls.outbox, default target/api-server-outbox.txt).
 * Google Play purchases can't be verified without Google's servers: purchase and restore are refused and every
 * user is reported unsubscribed.
 */
package com.app.veganbowls.stubs.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Requests enter through the synchronized handle, which answers image and video-feed paths
 * directly and otherwise looks up the Bearer token's User, parses the JSON body and passes a
 * "METHOD path" key to route. Route's per-endpoint methods then read and change the shared maps of
 * users, tokens, codes and ingredient lines. The constructor must expand the seed first, giving
 * each ingredient line and method step an id built from its recipe id and positions; detail,
 * shoppingAdd and selectMethod later check those ids. A thrown Fail becomes its own status and
 * message, and any other RuntimeException becomes a 400 "Invalid request".
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, JsonObject> recipes = new LinkedHashMap<>();
    private final Map<String, Ing> ings = new LinkedHashMap<>();
    private final Set<String> methodIds = new HashSet<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private int lastId = 1000;

    /** One ingredient line of a recipe (its recipe_ingredient_id is the map key). */
    static class Ing {
        String id, recipeId, sectionId, sectionName, ingredientId, measureId, subtitle;
        double qty;
    }

    static class Row {
        String id;
        Ing ing;
        boolean checked;
    }

    static class Personal {
        String id, name;
        boolean checked;
    }

    static class User {
        String id, email = "", salt, hash, deviceModel = "", osVersion = "", buildVersion = "", deviceToken = "",
                googleId = "", appleId = "";
        int unit = 1, role = 2, platform = 2, guest, loginType;
        int[] notify = {1, 1, 1, 1};
        final Set<String> likes = new HashSet<>(), steps = new HashSet<>();
        final Map<String, String> favourites = new LinkedHashMap<>();
        final List<Row> rows = new ArrayList<>();
        final Map<String, Integer> servings = new LinkedHashMap<>();
        final List<Personal> personal = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer(int port) throws IOException {
        Path file = Paths.get(System.getProperty("veganbowls.seed", "stubs/api-server/seed.json"));
        seed = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("recipes")) {
            JsonObject r = e.getAsJsonObject();
            String rid = r.get("id").getAsString();
            recipes.put(rid, r);
            int k = 0, n = 0;
            for (JsonElement s : r.getAsJsonArray("ing")) {
                k++;
                for (JsonElement l : s.getAsJsonArray().get(1).getAsJsonArray()) {
                    JsonArray a = l.getAsJsonArray();
                    Ing g = new Ing();
                    g.id = rid + "-i" + ++n;
                    g.recipeId = rid;
                    g.sectionId = rid + "-s" + k;
                    g.sectionName = s.getAsJsonArray().get(0).getAsString();
                    g.ingredientId = a.get(0).getAsString();
                    g.qty = a.get(1).getAsDouble();
                    g.measureId = a.get(2).getAsString();
                    g.subtitle = a.get(3).getAsString();
                    ings.put(g.id, g);
                }
            }
            k = 0;
            for (JsonElement s : r.getAsJsonArray("method")) {
                k++;
                for (int i = 1; i <= s.getAsJsonArray().get(1).getAsJsonArray().size(); i++) methodIds.add(rid + "-m" + k + "-" + i);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser();
            u.email = o.get("email").getAsString();
            setPassword(u, o.get("password").getAsString());
            u.unit = o.get("unit_preference").getAsInt();
            u.loginType = 1;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("API server could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("img/")) {
                type = "image/png";
                out = png(path);
            } else if (path.equals("videos/feed")) {
                type = "text/xml; charset=utf-8";
                out = feed().getBytes(StandardCharsets.UTF_8);
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                User me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                Object[] reply = route(ex.getRequestMethod() + " " + path, body, me, auth);
                out = envelope(200, (String) reply[0], reply[1], host);
            }
        } catch (Fail f) {
            status = f.status;
            out = envelope(status, f.getMessage(), null, null);
        } catch (RuntimeException e) {
            status = 400;
            out = envelope(400, "Invalid request", null, null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Photos are stored as "$IMG/name.png" and made absolute with the host the request came to. */
    private static byte[] envelope(int code, String message, Object data, String host) {
        String json = GSON.toJson(m("statusCode", code, "message", message, "data", data));
        if (host != null) json = json.replace("$IMG/", "http://" + host + "/api/img/");
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** A small solid-colour PNG whose colour follows the image name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private String feed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns=\"http://www.w3.org/2005/Atom\">\n <title>Vegan Bowls</title>\n");
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonArray v = e.getAsJsonArray();
            String id = v.get(0).getAsString();
            xml.append(" <entry><id>yt:video:").append(id).append("</id><yt:videoId>").append(id).append("</yt:videoId><title>")
                    .append(esc(v.get(1).getAsString())).append("</title></entry>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Object[] ok(String message, Object data) {
        return new Object[]{message, data};
    }

    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static int i(JsonObject b, String key, int def) {
        String v = s(b, key);
        return v.isEmpty() ? def : (int) Double.parseDouble(v);
    }

    private static List<String> list(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    private String id() {
        return String.valueOf(++lastId);
    }

    // ---- routing ----

    /** The requests that need no signed-in user; every other one answers 401 without a known token. */
    private static final Set<String> OPEN = Set.of("POST user/register", "POST user/login", "POST user/guest",
            "POST user/social-login", "POST user/send-mail", "POST user/verify-otp", "POST user/new-password");

    private Object[] route(String key, JsonObject b, User me, String auth) {
        if (me == null && !OPEN.contains(key)) throw new Fail(401, "Unauthorized");
        if (key.startsWith("GET guide/")) return ok("Success", guide(key.substring(10)));
        switch (key) {
            case "POST user/register": return ok("Registered successfully", register(b));
            case "POST user/login": return ok("Logged in successfully", login(b));
            case "POST user/guest": return ok("Success", guest(b));
            case "POST user/social-login": return ok("Logged in successfully", social(b));
            case "POST user/send-mail": return ok(sendMail(b, me), null);
            case "POST user/verify-otp": return ok(verifyOtp(b), null);
            case "POST user/new-password": return ok(newPassword(b), null);
            case "POST user/change-email": return ok(changeEmail(b, me), null);
            case "POST user/change-password": return ok(changePassword(b, me), null);
            case "POST user/delete": return ok(delete(b, me), null);
            case "POST user/unit-preference": return ok(unit(b, me), null);
            case "POST user/notification-preference": return ok(notifications(b, me), null);
            case "POST user/logout": tokens.remove(auth.substring(7).trim()); return ok("Logged out", null);
            case "GET faq/list": return ok("Success", m("faqList", seed.get("faq")));
            case "GET home": return ok("Success", home());
            case "GET subscription/detail": return ok("Success", m("is_subscription", 0));
            case "POST subscription/purchase": throw new Fail(400, "Purchase could not be verified");
            case "POST subscription/restore": throw new Fail(400, "No purchase to restore");
            case "POST recipe/categories": return ok("Success", categories(b));
            case "GET recipe/list": return ok("Success", recipeList());
            case "POST recipe/detail": return ok("Success", detail(me, recipe(b)));
            case "POST recipe/like": return ok(like(me, b), null);
            case "POST recipe/favourite": return ok(favourite(me, b), null);
            case "POST recipe/select-method": return ok(selectMethod(me, b), null);
            case "POST shopping/add": return ok(shoppingAdd(me, b), null);
            case "GET shopping/aisle": return ok("Success", aisles(me));
            case "GET shopping/recipe": return ok("Success", shoppingRecipes(me));
            case "POST shopping/custom-item": return ok(customItem(me, b), null);
            case "POST shopping/remove": return ok(shoppingRemove(me, b), null);
            case "POST shopping/select": return ok(shoppingSelect(me, b), null);
            case "GET favourite/list": return ok("Success", favourites(me));
            case "POST favourite/remove": return ok(favouriteRemove(me, b), null);
            default: throw new Fail(404, "Not found");
        }
    }

    // ---- accounts ----

    private User newUser() {
        User u = new User();
        u.id = id();
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.guest == 0 && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        u.salt = hex(salt);
        u.hash = hash(u.salt, password);
    }

    private static boolean passwordOk(User u, String password) {
        return u.hash != null && u.hash.equals(hash(u.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String email(JsonObject b) {
        String email = s(b, "email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email");
        return email;
    }

    /** Takes the device fields and unit of a sign-in request and returns the user with a new access token. */
    private Map<String, Object> signedIn(User u, JsonObject b) {
        u.deviceModel = s(b, "device_model");
        u.osVersion = s(b, "os_version");
        u.buildVersion = s(b, "build_version");
        u.deviceToken = s(b, "device_token");
        u.googleId = s(b, "google_client_id");
        u.appleId = s(b, "apple_client_id");
        u.platform = i(b, "platform_type", u.platform);
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return m("user_id", u.id, "email", u.email, "unit_preference", u.unit, "user_role", u.role,
                "device_model", u.deviceModel, "os_version", u.osVersion, "build_version", u.buildVersion,
                "device_token", u.deviceToken, "platform_type", u.platform, "access_token", token,
                "google_client_id", u.googleId, "apple_client_id", u.appleId, "is_guest", u.guest,
                "userNotificationPreference", m("new_recipe", u.notify[0], "new_guide", u.notify[1],
                        "new_products", u.notify[2], "general_announcements", u.notify[3]),
                "user_login_type", u.loginType);
    }

    /** The guest account named by the request's access_token becomes the new account, keeping its lists. */
    private User guestOrNew(JsonObject b) {
        User g = tokens.get(s(b, "access_token"));
        User u = g != null && g.guest == 1 ? g : newUser();
        u.guest = 0;
        u.unit = i(b, "unit_preference", u.unit);
        return u;
    }

    private Map<String, Object> register(JsonObject b) {
        String email = email(b), password = s(b, "password");
        if (password.isEmpty()) throw new Fail(400, "Please enter a password");
        if (byEmail(email) != null) throw new Fail(400, "Email already registered");
        User u = guestOrNew(b);
        u.email = email;
        u.loginType = 1;
        setPassword(u, password);
        return signedIn(u, b);
    }

    private Map<String, Object> login(JsonObject b) {
        User u = byEmail(s(b, "email"));
        if (u == null || !passwordOk(u, s(b, "password"))) throw new Fail(400, "Invalid email or password");
        return signedIn(u, b);
    }

    private Map<String, Object> guest(JsonObject b) {
        User u = newUser();
        u.guest = 1;
        u.unit = i(b, "unit_preference", 1);
        return signedIn(u, b);
    }

    private Map<String, Object> social(JsonObject b) {
        String email = email(b);
        User u = byEmail(email);
        if (u == null) {
            u = guestOrNew(b);
            u.email = email;
            u.loginType = 2;
            u.role = i(b, "user_role", u.role);
        }
        return signedIn(u, b);
    }

    private void mail(String email, String type, String userId) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(type + ":" + email, new String[]{code, userId});
        Path outbox = Paths.get(System.getProperty("veganbowls.outbox", "target/api-server-outbox.txt"));
        try {
            if (outbox.toAbsolutePath().getParent() != null) Files.createDirectories(outbox.toAbsolutePath().getParent());
            Files.writeString(outbox, email + " " + code + " " + type + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("Outbox not writable: " + outbox, e);
        }
    }

    private String sendMail(JsonObject b, User me) {
        String email = email(b), type = s(b, "type");
        if (type.equals("1")) {
            if (byEmail(email) == null) throw new Fail(400, "No account with this email");
            mail(email, type, null);
        } else {
            if (me == null) throw new Fail(401, "Unauthorized");
            if (byEmail(email) != null) throw new Fail(400, "Email already registered");
            mail(email, type, me.id);
        }
        return "A code has been sent to " + email;
    }

    /** Takes the code of that type and email if the given one matches (codes are compared as numbers). */
    private void takeCode(String type, String email, String otp) {
        String[] c = codes.get(type + ":" + email);
        try {
            if (c == null || Integer.parseInt(otp) != Integer.parseInt(c[0])) throw new Fail(400, "Invalid code");
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid code");
        }
        codes.remove(type + ":" + email);
    }

    private String verifyOtp(JsonObject b) {
        String email = email(b);
        takeCode("1", email, s(b, "otp"));
        verified.add(email);
        return "Code verified";
    }

    private String newPassword(JsonObject b) {
        String email = email(b), password = s(b, "password");
        User u = byEmail(email);
        if (u == null || !verified.contains(email)) throw new Fail(400, "Please verify the code first");
        if (password.isEmpty()) throw new Fail(400, "Please enter a password");
        setPassword(u, password);
        verified.remove(email);
        return "Password changed successfully";
    }

    private String changeEmail(JsonObject b, User me) {
        String email = email(b);
        String[] c = codes.get("3:" + email);
        if (c == null || !me.id.equals(c[1])) throw new Fail(400, "Invalid code");
        takeCode("3", email, s(b, "otp"));
        if (byEmail(email) != null) throw new Fail(400, "Email already registered");
        me.email = email;
        return "Email changed successfully";
    }

    private String changePassword(JsonObject b, User me) {
        if (!passwordOk(me, s(b, "old_password"))) throw new Fail(400, "Current password is incorrect");
        if (s(b, "password").isEmpty()) throw new Fail(400, "Please enter a password");
        setPassword(me, s(b, "password"));
        return "Password changed successfully";
    }

    private String delete(JsonObject b, User me) {
        if (me.loginType != 2 && me.guest == 0 && !passwordOk(me, s(b, "password"))) throw new Fail(400, "Incorrect password");
        users.remove(me.id);
        tokens.values().removeIf(u -> u == me);
        return "Account deleted";
    }

    private String unit(JsonObject b, User me) {
        me.unit = i(b, "unit_preference", me.unit);
        return "Unit preference saved";
    }

    private String notifications(JsonObject b, User me) {
        String[] keys = {"new_recipe", "new_guide", "new_products", "general_announcements"};
        for (int k = 0; k < 4; k++) me.notify[k] = i(b, keys[k], me.notify[k]) == 1 ? 1 : 0;
        return "Notification preference saved";
    }

    // ---- content ----

    private JsonObject recipe(JsonObject b) {
        JsonObject r = recipes.get(s(b, "recipe_id"));
        if (r == null) throw new Fail(400, "Recipe not found");
        return r;
    }

    private static List<Object> photos(JsonObject r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement p : r.getAsJsonArray("photos")) out.add(m("photo_url", p));
        return out;
    }

    private static Map<String, Object> recipeData(JsonObject r) {
        return m("recipe_id", r.get("id"), "recipe_name", r.get("name"), "recipe_photos", photos(r),
                "is_premium", r.get("premium"), "recipe_category_id_arr", r.get("cat"), "tag_id_arr", r.get("tag"),
                "serving_size", r.get("serves"));
    }

    private Object guide(String id) {
        for (JsonElement g : seed.getAsJsonArray("guides"))
            if (g.getAsJsonObject().get("guides_id").getAsString().equals(id)) return g;
        throw new Fail(400, "Guide not found");
    }

    private Map<String, Object> home() {
        List<Object> latest = new ArrayList<>();
        for (JsonObject r : recipes.values()) if (latest.size() < 5) latest.add(recipeData(r));
        return m("spotLightVideoData", seed.get("spotlight_video"),
                "spotLightRecipe", recipeData(recipes.get(seed.get("spotlight_recipe").getAsString())),
                "latestRecipeData", latest, "guidesData", seed.get("guides"),
                "featureProductsData", seed.get("products"), "latestPostData", seed.get("posts"));
    }

    private Map<String, Object> categories(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement c : seed.getAsJsonArray("categories")) rows.add(c.getAsJsonObject());
        String by = s(b, "sort_by");
        rows.sort(Comparator.comparing(c -> c.get(by).getAsString().toLowerCase()));
        int limit = i(b, "limit", 0), page = i(b, "page", 1);
        List<JsonObject> shown = rows.subList(Math.min(rows.size(), (page - 1) * limit), Math.min(rows.size(), page * limit));
        return m("categoryList", m("count", rows.size(), "rows", shown), "tagList", seed.get("tags"));
    }

    private Map<String, Object> recipeList() {
        List<Object> rows = new ArrayList<>();
        for (JsonObject r : recipes.values()) rows.add(recipeData(r));
        return m("count", rows.size(), "rows", rows);
    }

    private String name(Ing g) {
        return seed.getAsJsonObject("ingredients").getAsJsonArray(g.ingredientId).get(0).getAsString();
    }

    private String aisle(Ing g) {
        return seed.getAsJsonObject("ingredients").getAsJsonArray(g.ingredientId).get(1).getAsString();
    }

    private String measure(Ing g) {
        return seed.getAsJsonObject("measurements").get(g.measureId).getAsString();
    }

    private Row row(User u, Ing g) {
        for (Row r : u.rows) if (r.ing == g) return r;
        return null;
    }

    private Map<String, Object> detail(User me, JsonObject r) {
        String rid = r.get("id").getAsString();
        Map<String, Object> sections = new LinkedHashMap<>();
        for (Ing g : ings.values()) {
            if (!g.recipeId.equals(rid)) continue;
            @SuppressWarnings("unchecked") List<Object> lines = (List<Object>) ((Map<String, Object>) sections.computeIfAbsent(g.sectionId,
                    k -> m("ingredient_section_id", g.sectionId, "section_name", g.sectionName, "ingredient", new ArrayList<>()))).get("ingredient");
            lines.add(m("recipe_ingredient_id", g.id, "qty", g.qty, "ingredient_subtitle", g.subtitle,
                    "ingredientItem", m("ingredient_id", g.ingredientId, "ingredient_name", name(g), "is_selected", row(me, g) != null),
                    "measurement", m("recipe_ingredients_measurement_id", g.measureId, "name", measure(g))));
        }
        List<Object> instructions = new ArrayList<>();
        int k = 0;
        for (JsonElement s : r.getAsJsonArray("method")) {
            String sid = rid + "-m" + ++k;
            List<Object> steps = new ArrayList<>();
            int n = 0;
            for (JsonElement d : s.getAsJsonArray().get(1).getAsJsonArray()) {
                String mid = sid + "-" + ++n;
                steps.add(m("recipe_method_id", mid, "description", d, "is_checked", me.steps.contains(mid) ? 1 : 0));
            }
            instructions.add(m("instruction_section_id", sid, "section_name", s.getAsJsonArray().get(0), "recipe_method", steps));
        }
        List<String> categoryNames = new ArrayList<>();
        for (JsonElement c : seed.getAsJsonArray("categories"))
            if (list(r.get("cat")).contains(c.getAsJsonObject().get("recipe_category_id").getAsString()))
                categoryNames.add(c.getAsJsonObject().get("category_name").getAsString());
        int likes = 0;
        for (User u : users.values()) if (u.likes.contains(rid)) likes++;
        JsonArray by = r.getAsJsonArray("by");
        Map<String, Object> data = recipeData(r);
        data.putAll(m("description", r.get("desc"), "contributor_name", by.get(0), "contributor_type", by.get(1),
                "contributor_id", by.get(2), "contributor_url", by.get(3), "contributor_profile", "$IMG/contributor-" + rid + ".png",
                "recipe_category_name_arr", categoryNames, "video_url", r.get("video"), "like_count", likes,
                "ingredient_section", new ArrayList<>(sections.values()), "instructions_section", instructions));
        return m("is_favorite", me.favourites.containsValue(rid) ? 1 : 0, "is_liked", me.likes.contains(rid) ? 1 : 0, "recipeData", data);
    }

    private String like(User me, JsonObject b) {
        String rid = recipe(b).get("id").getAsString();
        if (i(b, "is_like", 0) == 1) me.likes.add(rid);
        else me.likes.remove(rid);
        return "Success";
    }

    private String favourite(User me, JsonObject b) {
        String rid = recipe(b).get("id").getAsString();
        if (i(b, "is_favourite", 0) != 1) me.favourites.values().remove(rid);
        else if (!me.favourites.containsValue(rid)) me.favourites.put(id(), rid);
        return "Success";
    }

    private String selectMethod(User me, JsonObject b) {
        recipe(b);
        String mid = s(b, "recipe_method_id");
        if (!methodIds.contains(mid) || !mid.startsWith(s(b, "recipe_id") + "-m")) throw new Fail(400, "Step not found");
        if (i(b, "is_action", 0) == 1) me.steps.add(mid);
        else me.steps.remove(mid);
        return "Success";
    }

    // ---- favourites ----

    private Map<String, Object> favourites(User me) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> f : me.favourites.entrySet())
            out.add(0, m("favorites_id", f.getKey(), "recipe_id", f.getValue(), "recipe", recipeData(recipes.get(f.getValue()))));
        return m("favouriteData", out);
    }

    private String favouriteRemove(User me, JsonObject b) {
        if (i(b, "is_delete_all", 0) == 1) me.favourites.clear();
        else me.favourites.keySet().removeAll(list(b.get("favorites_id")));
        return "Removed from favourites";
    }

    // ---- shopping list ----

    private String shoppingAdd(User me, JsonObject b) {
        String rid = recipe(b).get("id").getAsString();
        List<Ing> chosen = new ArrayList<>();
        for (String id : list(b.get("recipe_ingredient_id"))) {
            Ing g = ings.get(id);
            if (g == null || !g.recipeId.equals(rid)) throw new Fail(400, "Ingredient not found");
            chosen.add(g);
        }
        int action = i(b, "action", 1);
        if (action == 1) {
            me.servings.put(rid, Math.max(1, i(b, "serving_size", recipes.get(rid).get("serves").getAsInt())));
            for (Ing g : chosen) {
                if (row(me, g) != null) continue;
                Row r = new Row();
                r.id = id();
                r.ing = g;
                me.rows.add(r);
            }
        } else me.rows.removeIf(r -> chosen.contains(r.ing));
        tidy(me);
        return action == 1 ? "Added to shopping list" : "Removed from shopping list";
    }

    /** Drops the serving sizes of recipes that no longer have rows. */
    private static void tidy(User me) {
        me.servings.keySet().removeIf(rid -> me.rows.stream().noneMatch(r -> r.ing.recipeId.equals(rid)));
    }

    private List<Object> personal(User me) {
        List<Object> out = new ArrayList<>();
        for (Personal p : me.personal) out.add(m("user_ingredient_id", p.id, "ingredient_name", p.name, "isChecked", p.checked));
        return out;
    }

    private Map<String, Object> rowJson(User me, Row r) {
        Ing g = r.ing;
        return m("shopping_list_item_id", r.id, "recipe_id", g.recipeId, "ingredient_id", g.ingredientId,
                "ingredient_name", name(g), "recipe_ingredients_measurement_id", g.measureId,
                "recipe_ingredients_measurement", measure(g), "qty", g.qty,
                "serving_size", recipes.get(g.recipeId).get("serves"), "user_serving_qty", me.servings.get(g.recipeId),
                "isChecked", r.checked);
    }

    private Map<String, Object> aisles(User me) {
        Map<String, List<Object>> byAisle = new TreeMap<>();
        for (Row r : me.rows) byAisle.computeIfAbsent(aisle(r.ing), k -> new ArrayList<>()).add(rowJson(me, r));
        List<Object> out = new ArrayList<>();
        byAisle.forEach((name, rows) -> out.add(m("category_name", name, "aisleIngredient", rows)));
        return m("personalItems", personal(me), "aisleList", out);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> shoppingRecipes(User me) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : me.servings.entrySet()) {
            JsonObject r = recipes.get(e.getKey());
            Map<String, Object> sections = new LinkedHashMap<>();
            for (Ing g : ings.values()) {
                Row row = row(me, g);
                if (row == null || !g.recipeId.equals(e.getKey())) continue;
                ((List<Object>) ((Map<String, Object>) sections.computeIfAbsent(g.sectionId, k -> m("ingredient_section_id", g.sectionId,
                        "section_name", g.sectionName, "ingredient", new ArrayList<>()))).get("ingredient")).add(rowJson(me, row));
            }
            Map<String, Object> vb = recipeData(r);
            vb.put("ingredient_section", new ArrayList<>(sections.values()));
            out.add(m("user_serving_qty", e.getValue(), "vb_recipe", vb));
        }
        return m("personalItems", personal(me), "shoppingRecipeList", out);
    }

    private String customItem(User me, JsonObject b) {
        String name = s(b, "ingredient_name");
        if (name.isEmpty()) throw new Fail(400, "Please enter an item");
        Personal p = new Personal();
        p.id = id();
        p.name = name;
        me.personal.add(p);
        return "Item added";
    }

    private String shoppingRemove(User me, JsonObject b) {
        if (i(b, "is_delete_all", 0) == 1) {
            me.rows.clear();
            me.personal.clear();
        }
        Set<String> rowIds = new HashSet<>(list(b.get("shopping_list_item_id")));
        if (b.has("recipe"))
            for (JsonElement e : b.getAsJsonArray("recipe")) {
                String rid = s(e.getAsJsonObject(), "recipe_id");
                for (String id : list(e.getAsJsonObject().get("shopping_list_item_id")))
                    for (Row r : me.rows) if (r.id.equals(id) && r.ing.recipeId.equals(rid)) rowIds.add(id);
            }
        me.rows.removeIf(r -> rowIds.contains(r.id));
        List<String> personalIds = list(b.get("user_ingredient_id"));
        me.personal.removeIf(p -> personalIds.contains(p.id));
        tidy(me);
        return "Removed successfully";
    }

    private String shoppingSelect(User me, JsonObject b) {
        boolean checked = i(b, "is_checked", 0) == 1;
        String personalId = s(b, "user_ingredient_id");
        for (Personal p : me.personal) if (p.id.equals(personalId)) p.checked = checked;
        List<String> ids = list(b.get("shopping_list_item_id"));
        for (Row r : me.rows) if (ids.contains(r.id)) r.checked = checked;
        return "Success";
    }
}
