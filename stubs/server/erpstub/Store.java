// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// The in-memory data of the stand-in, loaded from the seed JSON file (stubs/server/seed.json).
package erpstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * All data of the stand-in. One instance per seed load; {@link ErpServer#reset()} replaces it with a
 * fresh one (and {@link #dispose()} drops the old one's uploaded files). The servlet handles one
 * request at a time on the instance (it locks it), so the tables are plain lists.
 * To add a table: add a list to {@link Seed}, to seed.json, and lookup methods here.
 */
final class Store {

    /** Config-server row plus the company name. */
    static final class Company {
        String skey;
        Integer companyId;
        String companyName;
        String serverUrl;
        String realServerUrl; // only used when serverUrl is "yun"

        /** The getConf answer: companyId, companyName, serverUrl (+ realServerUrl if set). */
        Map<String, Object> toConfJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("companyId", companyId);
            m.put("companyName", companyName);
            m.put("serverUrl", serverUrl);
            if (realServerUrl != null) m.put("realServerUrl", realServerUrl);
            return m;
        }
    }

    /** Employee row. password is the plain text; the client sends its MD5. */
    static final class Employee {
        Integer id;
        Integer companyId;
        String name;
        String phone;
        String password;
        String passwordMd5; // set by changePassword (the client only sends hashes); wins over password
        String email;
        String photoPath;
        String orgName;
        String posName;
        String companyName;
        String cityId;
        String cityName;

        /** The Employee JSON the client parses (Java field names of entity/Employee; nulls left out). */
        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            put(m, "id", id);
            put(m, "name", name);
            put(m, "phone", phone);
            put(m, "email", email);
            put(m, "photoPath", photoPath);
            put(m, "orgName", orgName);
            put(m, "posName", posName);
            put(m, "companyName", companyName);
            put(m, "cityId", cityId);
            put(m, "cityName", cityName);
            return m;
        }

        String md5() {
            return passwordMd5 != null ? passwordMd5 : password != null ? md5Hex(password) : null;
        }

        boolean passwordMatches(String md5) {
            return md5() != null && md5 != null && md5().equalsIgnoreCase(md5.trim());
        }
    }

    /** Shape of seed.json. */
    static final class Seed {
        List<Company> companies = new ArrayList<>();
        List<Employee> employees = new ArrayList<>();
        List<Rows.Code> codes = new ArrayList<>();
        List<Rows.Area> areas = new ArrayList<>();
        List<Rows.Estate> estates = new ArrayList<>();
        List<Rows.House> houses = new ArrayList<>();
        List<Rows.Photo> photos = new ArrayList<>();
        List<Rows.Customer> customers = new ArrayList<>();
        List<Rows.Follow> follows = new ArrayList<>();
        List<Rows.Favorite> favorites = new ArrayList<>();
        List<Rows.View> recentViews = new ArrayList<>();
        List<Rows.Message> messages = new ArrayList<>();
        List<Map<String, Object>> houseRequired = new ArrayList<>();
        List<Map<String, Object>> customerRequired = new ArrayList<>();
        List<Rows.Release> releases = new ArrayList<>();
    }

    final Path seedFile;
    private final List<Company> companies;
    private final List<Employee> employees;
    final List<Rows.Code> codes;
    final List<Rows.Area> areas;
    final List<Rows.Estate> estates;
    final List<Rows.House> houses;
    final List<Rows.Photo> photos;
    final List<Rows.Customer> customers;
    final List<Rows.Follow> follows;
    final List<Rows.Favorite> favorites;
    final List<Rows.View> views;
    final List<Rows.Message> messages;
    final List<Map<String, Object>> houseRequired;
    final List<Map<String, Object>> customerRequired;
    final List<Rows.Release> releases;
    /** Generated bytes by path: PNGs for the seeded photo paths, zips for the generated releases. */
    private final Map<String, byte[]> generated = new HashMap<>();
    private Path uploadDir; // created on the first upload
    private int lastId;

    private Store(Path seedFile, Seed seed) {
        this.seedFile = seedFile;
        this.companies = nn(seed.companies);
        this.employees = nn(seed.employees);
        this.codes = nn(seed.codes);
        this.areas = nn(seed.areas);
        this.estates = nn(seed.estates);
        this.houses = nn(seed.houses);
        this.photos = nn(seed.photos);
        this.customers = nn(seed.customers);
        this.follows = nn(seed.follows);
        this.favorites = nn(seed.favorites);
        this.views = nn(seed.recentViews);
        this.messages = nn(seed.messages);
        this.houseRequired = nn(seed.houseRequired);
        this.customerRequired = nn(seed.customerRequired);
        this.releases = nn(seed.releases);
        for (Employee e : employees) {
            if (e.id == null || e.companyId == null || e.phone == null)
                throw new IllegalStateException("seed " + seedFile + ": employee without id/companyId/phone");
            if (e.companyName == null) {
                Company c = company(e.companyId);
                if (c != null) e.companyName = c.companyName;
            }
            if (e.photoPath != null) generated.put(e.photoPath, png(e.photoPath));
        }
        for (Rows.Photo p : photos) generated.put(p.path, png(p.path));
        for (Rows.Release r : releases) if (r.generate) generated.put("/clientUpdate/" + r.fileName, fakeApk(r));
        for (Rows.House h : houses) {
            if (h.importBroker == null) h.importBroker = h.attrBroker;
            h.follow = (int) follows.stream().filter(f -> "house".equals(f.type) && h.id.equals(f.targetId)).count();
            h.followDate = follows.stream().filter(f -> "house".equals(f.type) && h.id.equals(f.targetId))
                    .map(f -> f.followDate).max(Comparator.naturalOrder()).orElse(null);
        }
        for (Rows.Customer c : customers) {
            c.follow = (int) follows.stream().filter(f -> "custom".equals(f.type) && c.id.equals(f.targetId)).count();
            c.followDate = follows.stream().filter(f -> "custom".equals(f.type) && c.id.equals(f.targetId))
                    .map(f -> f.followDate).max(Comparator.naturalOrder()).orElse(null);
            if (c.modifyDate == null) c.modifyDate = c.entrDate;
        }
        for (List<Map<String, Object>> t : List.of(houseRequired, customerRequired))
            for (Map<String, Object> m : t) // Gson reads JSON numbers of a Map as Double: the client wants an Integer id
                m.replaceAll((k, v) -> v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).intValue() : v);
        for (Rows.House x : houses) lastId = Math.max(lastId, x.id);
        for (Rows.Customer x : customers) lastId = Math.max(lastId, x.id);
        for (Rows.Photo x : photos) lastId = Math.max(lastId, x.id);
        for (Rows.Follow x : follows) lastId = Math.max(lastId, x.id);
        for (Rows.Message x : messages) lastId = Math.max(lastId, x.id);
    }

    /** The seed file: system property erpstub.seed, else stubs/server/seed.json in the working directory. */
    static Path seedPath() {
        return Path.of(System.getProperty("erpstub.seed", "stubs/server/seed.json")).toAbsolutePath();
    }

    static Store load() {
        Path p = seedPath();
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Seed seed = gson.fromJson(r, Seed.class);
            if (seed == null) throw new IllegalStateException("seed file is empty: " + p);
            return new Store(p, seed);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("cannot read the ERP stand-in seed " + p + ": " + e, e);
        }
    }

    /** Deletes the uploaded files of this instance (called when reset() replaces it). */
    synchronized void dispose() {
        if (uploadDir == null) return;
        try (Stream<Path> s = Files.walk(uploadDir)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
            // temp files only
        }
        uploadDir = null;
    }

    /** A new row id, unique over all tables of this instance. */
    int nextId() {
        return ++lastId;
    }

    // ---- companies ----

    synchronized Company companyBySkey(String skey) {
        if (skey == null) return null;
        for (Company c : companies) if (skey.trim().equals(c.skey)) return c;
        return null;
    }

    synchronized Company company(Integer companyId) {
        if (companyId == null) return null;
        for (Company c : companies) if (companyId.equals(c.companyId)) return c;
        return null;
    }

    synchronized List<Company> companies() {
        return new ArrayList<>(companies);
    }

    // ---- employees ----

    synchronized Employee employee(Integer id) {
        if (id == null) return null;
        for (Employee e : employees) if (id.equals(e.id)) return e;
        return null;
    }

    /** The employee of the company whose login phone is {@code phone}, or null. */
    synchronized Employee employeeByPhone(Integer companyId, String phone) {
        if (companyId == null || phone == null) return null;
        for (Employee e : employees)
            if (companyId.equals(e.companyId) && phone.trim().equals(e.phone)) return e;
        return null;
    }

    synchronized List<Employee> employees(Integer companyId) {
        List<Employee> out = new ArrayList<>();
        for (Employee e : employees) if (companyId == null || companyId.equals(e.companyId)) out.add(e);
        return out;
    }

    String employeeName(Integer id) {
        Employee e = employee(id);
        return e == null ? null : e.name;
    }

    // ---- dictionary and areas ----

    Rows.Code code(Integer id) {
        for (Rows.Code c : codes) if (c.id.equals(id)) return c;
        return null;
    }

    List<Rows.Code> codes(Integer pid) {
        List<Rows.Code> out = new ArrayList<>();
        for (Rows.Code c : codes) if (c.pid.equals(pid)) out.add(c);
        return out;
    }

    /** The name of code {@code value} when it is an id among the children of {@code pid}, else value itself. */
    String codeName(int pid, String value) {
        Integer id = toInt(value);
        Rows.Code c = id == null ? null : code(id);
        return c != null && c.pid == pid ? c.name : value;
    }

    /** The id (as text) of a child of {@code pid} given by id or exact name, else null. */
    String codeId(int pid, String idOrName) {
        if (idOrName == null) return null;
        for (Rows.Code c : codes(pid))
            if (String.valueOf(c.id).equals(idOrName) || c.name.equals(idOrName)) return String.valueOf(c.id);
        return null;
    }

    Rows.Area area(Integer id) {
        for (Rows.Area a : areas) if (a.id.equals(id)) return a;
        return null;
    }

    List<Rows.Area> areas(Integer pid) {
        List<Rows.Area> out = new ArrayList<>();
        for (Rows.Area a : areas) if (a.pid.equals(pid)) out.add(a);
        return out;
    }

    String areaName(String id) {
        Rows.Area a = area(toInt(id));
        return a == null ? null : a.name;
    }

    /** True when area {@code id} is {@code ancestor} or lies below it. */
    boolean areaWithin(Integer id, Integer ancestor) {
        for (Rows.Area a = area(id); a != null; a = area(a.pid)) if (a.id.equals(ancestor)) return true;
        return false;
    }

    Rows.Estate estate(Integer id) {
        for (Rows.Estate e : estates) if (e.id.equals(id)) return e;
        return null;
    }

    // ---- houses, photos, customers, follows, favourites, recent views ----

    Rows.House house(Integer companyId, Integer id) {
        for (Rows.House h : houses) if (h.id.equals(id) && h.companyId.equals(companyId)) return h;
        return null;
    }

    Rows.Customer customer(Integer companyId, Integer id) {
        for (Rows.Customer c : customers) if (c.id.equals(id) && c.companyId.equals(companyId)) return c;
        return null;
    }

    List<Rows.Photo> photos(Integer houseId) {
        List<Rows.Photo> out = new ArrayList<>();
        for (Rows.Photo p : photos) if (p.houseId.equals(houseId)) out.add(p);
        return out;
    }

    /** The follow-ups of a house ("house") or customer ("custom"), newest first. */
    List<Rows.Follow> follows(String type, Integer targetId) {
        List<Rows.Follow> out = new ArrayList<>();
        for (Rows.Follow f : follows) if (f.type.equals(type) && f.targetId.equals(targetId)) out.add(f);
        out.sort(Comparator.comparing((Rows.Follow f) -> f.followDate).thenComparing(f -> f.id).reversed());
        return out;
    }

    boolean isFav(Integer userId, int type, Integer targetId) {
        for (Rows.Favorite f : favorites)
            if (f.userId.equals(userId) && f.type == type && f.targetId.equals(targetId)) return true;
        return false;
    }

    /** The user's favourites of a type, newest first. */
    List<Integer> favIds(Integer userId, int type) {
        List<Integer> out = new ArrayList<>();
        for (Rows.Favorite f : favorites) if (f.userId.equals(userId) && f.type == type) out.add(0, f.targetId);
        return out;
    }

    void setFav(Integer userId, int type, Integer targetId, boolean on) {
        favorites.removeIf(f -> f.userId.equals(userId) && f.type == type && f.targetId.equals(targetId));
        if (on) {
            Rows.Favorite f = new Rows.Favorite();
            f.userId = userId;
            f.type = type;
            f.targetId = targetId;
            favorites.add(f);
        }
    }

    /** Records that the user opened a house (1) or customer (2). */
    void viewed(Integer userId, int type, Integer targetId) {
        views.removeIf(v -> v.userId.equals(userId) && v.type == type && v.targetId.equals(targetId));
        Rows.View v = new Rows.View();
        v.userId = userId;
        v.type = type;
        v.targetId = targetId;
        v.viewed = new java.util.Date();
        views.add(v);
    }

    /** The ids the user viewed, most recent first. */
    List<Integer> viewedIds(Integer userId, int type) {
        List<Rows.View> mine = new ArrayList<>();
        for (Rows.View v : views) if (v.userId.equals(userId) && v.type == type) mine.add(v);
        mine.sort(Comparator.comparing((Rows.View v) -> v.viewed).reversed());
        List<Integer> out = new ArrayList<>();
        for (Rows.View v : mine) out.add(v.targetId);
        return out;
    }

    Map<String, Object> required(List<Map<String, Object>> table, Integer companyId) {
        for (Map<String, Object> m : table) if (String.valueOf(companyId).equals(String.valueOf(m.get("company")))) return m;
        return null;
    }

    // ---- files: generated images and builds, uploads ----

    /** Bytes of a generated file (seeded photo, employee photo, generated build), or null. */
    byte[] generated(String path) {
        return generated.get(path);
    }

    /** The folder of this instance's uploads, in the JVM's temp dir. */
    Path uploadDir() {
        if (uploadDir == null) {
            try {
                uploadDir = Files.createTempDirectory("erpstub-upload-");
                Runtime.getRuntime().addShutdownHook(new Thread(this::dispose, "erpstub-cleanup"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return uploadDir;
    }

    /** A small solid-colour PNG, its colour derived from the path. */
    static byte[] png(String path) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A small zip named like an APK: no manifest, unsigned, so the app must refuse to install it. */
    static byte[] fakeApk(Rows.Release r) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write(("ERP server stand-in: placeholder build " + r.fileName + " (version " + r.version
                        + "). Not an APK of com.sf.scanhouse and not signed.\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- helpers ----

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Integer toInt(String s) {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void put(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    private static <T> List<T> nn(List<T> l) {
        return l != null ? l : new ArrayList<>();
    }
}
