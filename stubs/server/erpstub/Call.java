// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// One HTTP request being answered: parameter access, the logged-in employee, and the answer writers.
package erpstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Call {
    /** Rows per page of the list calls. */
    static final int PAGE_SIZE = 20;

    /** Session attribute holding the logged-in employee's id (Integer). */
    static final String SESSION_EMP = "erpstub.empId";

    /** Dates as the client parses them; nulls are left out. */
    static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .disableHtmlEscaping()
            .create();

    final HttpServletRequest req;
    final HttpServletResponse resp;
    final Store store;
    private boolean answered;

    Call(HttpServletRequest req, HttpServletResponse resp, Store store) {
        this.req = req;
        this.resp = resp;
        this.store = store;
    }

    // ---- parameters ----

    /** The raw parameter (query string or form), or null when absent. */
    String param(String name) {
        return req.getParameter(name);
    }

    /** The parameter, with "", blanks and the literal "null" the client sends mapped to null. */
    String opt(String name) {
        String v = req.getParameter(name);
        if (v == null) return null;
        v = v.trim();
        return v.isEmpty() || "null".equals(v) ? null : v;
    }

    /** The parameter as an Integer, or null when absent, "null" or not a number. */
    Integer optInt(String name) {
        String v = opt(name);
        if (v == null) return null;
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The parameter as a Float, or null when absent, "null" or not a number. */
    Float optFloat(String name) {
        String v = opt(name);
        if (v == null) return null;
        try {
            return Float.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True when the parameter is "true" (check boxes send it only when checked). */
    boolean flag(String name) {
        return "true".equalsIgnoreCase(opt(name));
    }

    /** True when any parameter starts with {@code prefix} (e.g. "query."), even an empty one. */
    boolean hasAny(String prefix) {
        for (String k : req.getParameterMap().keySet()) if (k.startsWith(prefix)) return true;
        return false;
    }

    /** Page {@code page} (1-based, request parameter "page") of {@code all}, {@link #PAGE_SIZE} rows a page. */
    <T> List<T> page(List<T> all) {
        Integer p = optInt("page");
        int from = (p == null || p < 1 ? 0 : p - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ---- session ----

    /**
     * The employee logged in on this request's session. When there is none, answers
     * 203 (empty body, header noLogin: 1) and returns null: the handler must then just return.
     */
    Store.Employee employee() {
        Store.Employee e = employeeOrNull();
        if (e == null) notLoggedIn();
        return e;
    }

    /** The employee logged in on this request's session, or null; answers nothing. */
    Store.Employee employeeOrNull() {
        HttpSession s = req.getSession(false);
        if (s == null) return null;
        Object id;
        try {
            id = s.getAttribute(SESSION_EMP);
        } catch (IllegalStateException invalidated) {
            return null;
        }
        return id instanceof Integer ? store.employee((Integer) id) : null;
    }

    /** Creates (or reuses) the session and records the employee in it. */
    void login(Store.Employee e) {
        req.getSession(true).setAttribute(SESSION_EMP, e.id);
    }

    void logout() {
        HttpSession s = req.getSession(false);
        if (s != null) {
            try {
                s.invalidate();
            } catch (IllegalStateException alreadyInvalid) {
                // fine
            }
        }
    }

    // ---- answers ----

    /** 203, empty body, header noLogin (the client's "not logged in" signals). */
    void notLoggedIn() {
        resp.setStatus(203);
        resp.setHeader("noLogin", "1");
        resp.setContentLength(0);
        answered = true;
    }

    /** A plain text answer, exactly {@code text} (no newline), text/plain;charset=UTF-8. */
    void text(String text) throws IOException {
        write(200, "text/plain;charset=UTF-8", text);
    }

    /** A JSON answer of {@code value} (maps, lists, entity objects), application/json;charset=UTF-8. */
    void json(Object value) throws IOException {
        write(200, "application/json;charset=UTF-8", GSON.toJson(value));
    }

    /** An HTML page, text/html;charset=UTF-8. */
    void html(String html) throws IOException {
        html(200, html);
    }

    void html(int status, String html) throws IOException {
        write(status, "text/html;charset=UTF-8", html);
    }

    /** Raw bytes (images, builds), never compressed. */
    void bytes(String contentType, byte[] b) throws IOException {
        resp.setStatus(200);
        resp.setContentType(contentType);
        resp.setContentLength(b.length);
        resp.getOutputStream().write(b);
        answered = true;
    }

    void status(int code, String text) throws IOException {
        write(code, "text/plain;charset=UTF-8", text);
    }

    boolean answered() {
        return answered;
    }

    private void write(int status, String contentType, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        resp.setStatus(status);
        resp.setContentType(contentType);
        resp.setContentLength(b.length);
        resp.getOutputStream().write(b);
        answered = true;
    }
}
