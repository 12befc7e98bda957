// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// The single servlet under /rerp: a map from path (and method) to handler, and the company, login and session handlers.
// The other areas register their routes from DictCalls, HouseCalls, PhotoCalls, CustomerCalls,
// MessageCalls and WebCalls.
package erpstub;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Paths are relative to the context path /rerp, e.g. "/mLogin" or
 * "/mobile/house!getHouseList1.action". To add an endpoint: write a
 * {@code void x(Call c) throws IOException} method and register it in the constructor (or in the
 * register method of its area class). Requests are answered one at a time per Store instance.
 */
final class ErpServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    interface Handler {
        void handle(Call c) throws IOException;
    }

    private record Route(Set<String> methods, Handler handler) {}

    private final transient Map<String, Route> routes = new HashMap<>();
    private final transient Map<String, Route> prefixes = new LinkedHashMap<>();
    private final transient Supplier<Store> store;

    ErpServlet(Supplier<Store> store) {
        this.store = store;
        // company, login and session
        route("POST", "/getConf", this::getConf);
        route("POST", "/mLogin", this::mLogin);
        route("GET,POST", "/home.action", this::home);
        route("GET", "/exit.action", this::exit);
        DictCalls.register(this);
        HouseCalls.register(this);
        PhotoCalls.register(this);
        CustomerCalls.register(this);
        MessageCalls.register(this);
        WebCalls.register(this);
    }

    /** Registers {@code h} for {@code path}; {@code methods} is "GET", "POST" or "GET,POST". */
    void route(String methods, String path, Handler h) {
        routes.put(path, new Route(Set.of(methods.split(",")), h));
    }

    /** Registers {@code h} for every path starting with {@code prefix} (e.g. "/upload/"). */
    void prefix(String methods, String prefix, Handler h) {
        prefixes.put(prefix, new Route(Set.of(methods.split(",")), h));
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
        Call c = new Call(req, resp, store.get());
        Route r = routes.get(path);
        if (r == null)
            for (Map.Entry<String, Route> e : prefixes.entrySet()) if (path.startsWith(e.getKey())) r = e.getValue();
        if (r == null) {
            c.status(404, "not found: " + req.getRequestURI());
        } else if (!r.methods().contains(req.getMethod())) {
            resp.setHeader("Allow", String.join(", ", r.methods()));
            c.status(405, "method not allowed: " + req.getMethod() + " " + req.getRequestURI());
        } else {
            synchronized (c.store) {
                r.handler().handle(c);
            }
            if (!c.answered()) c.status(500, "erpstub: handler gave no answer for " + path);
        }
        if (ErpServer.verbose)
            System.out.println("erpstub: " + req.getMethod() + " " + req.getRequestURI()
                    + (req.getQueryString() != null ? "?" + req.getQueryString() : "") + " -> " + resp.getStatus());
    }

    // ---------------------------------------------------------------- company, login and session

    /** Config server: skey (6 characters) -> companyId, companyName, serverUrl. */
    private void getConf(Call c) throws IOException {
        String skey = c.opt("skey");
        if (skey == null) {
            c.text("error:请输入企业编号！");
            return;
        }
        Store.Company co = c.store.companyBySkey(skey);
        if (co == null) {
            c.text("error:企业编号不存在！");
            return;
        }
        c.json(co.toConfJson());
    }

    /** Login: companyId, m (phone), p (MD5 of the password), device_id -> Employee + session. */
    private void mLogin(Call c) throws IOException {
        Integer companyId = c.optInt("companyId");
        if (companyId == null || c.store.company(companyId) == null) {
            c.text("error:企业不存在，请重新输入企业编号！");
            return;
        }
        String phone = c.opt("m");
        String md5 = c.opt("p");
        Store.Employee e = c.store.employeeByPhone(companyId, phone);
        if (e == null || !e.passwordMatches(md5)) {
            c.text("error:用户名或密码错误！");
            return;
        }
        c.login(e);
        c.json(e.toJson());
    }

    /** Session probe: 200 when logged in, else 203 (+ noLogin header). */
    private void home(Call c) throws IOException {
        if (c.employee() == null) return;
        c.text("ok");
    }

    /** Logout: drops the session; the client ignores the answer. */
    private void exit(Call c) throws IOException {
        c.logout();
        c.text("ok");
    }
}
