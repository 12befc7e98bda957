// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// The in-memory data of the stand-in, loaded from the seed JSON file (stubs/server/seed.json).
package erpstub;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All data of the stand-in. One instance per seed load; {@link ErpServer#reset()} replaces it with a
 * fresh one. Lookups and (later) updates are synchronized on the instance.
 * To add a table: add a list to {@link Seed}, to seed.json, and lookup methods here.
 */
final class Store {

    /** Config-server row (server-spec §16 company_conf) plus the company name. */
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

    /** Employee row (server-spec §14.7, §16). password is the plain text; the client sends its MD5. */
    static final class Employee {
        Integer id;
        Integer companyId;
        String name;
        String phone;
        String password;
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

        boolean passwordMatches(String md5) {
            return password != null && md5 != null && md5Hex(password).equalsIgnoreCase(md5.trim());
        }
    }

    /** Shape of seed.json. */
    static final class Seed {
        List<Company> companies = new ArrayList<>();
        List<Employee> employees = new ArrayList<>();
    }

    final Path seedFile;
    private final List<Company> companies;
    private final List<Employee> employees;

    private Store(Path seedFile, Seed seed) {
        this.seedFile = seedFile;
        this.companies = seed.companies != null ? seed.companies : new ArrayList<>();
        this.employees = seed.employees != null ? seed.employees : new ArrayList<>();
        for (Employee e : employees) {
            if (e.id == null || e.companyId == null || e.phone == null)
                throw new IllegalStateException("seed " + seedFile + ": employee without id/companyId/phone");
            if (e.companyName == null) {
                Company c = company(e.companyId);
                if (c != null) e.companyName = c.companyName;
            }
        }
    }

    /** The seed file: system property erpstub.seed, else stubs/server/seed.json in the working directory. */
    static Path seedPath() {
        return Path.of(System.getProperty("erpstub.seed", "stubs/server/seed.json")).toAbsolutePath();
    }

    static Store load() {
        Path p = seedPath();
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(r, Seed.class);
            if (seed == null) throw new IllegalStateException("seed file is empty: " + p);
            return new Store(p, seed);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("cannot read the ERP stand-in seed " + p + ": " + e, e);
        }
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

    private static void put(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }
}
