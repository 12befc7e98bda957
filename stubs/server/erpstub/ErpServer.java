// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
//
// A small in-memory replacement of the ERP server and of the company-key "config server",
// answering from the data in stubs/server/seed.json. Both host names the client
// uses (config.example, erp.server.example; see stubs/hosts) point at this one server:
// http://127.0.0.1:8001/rerp (port: system property erpstub.port; seed file: erpstub.seed).
//
// Seeded data (seed.json):
//   company key (skey) 100001 -> companyId 1 "安家地产" (city 1 深圳)
//     login 13800000001 / 123456  -> employee 1001 张伟 (东门店 置业顾问)
//     login 13800000002 / abc123  -> employee 1002 李娜 (西门店 店长)
//     login 13800000003 / wq2024  -> employee 1003 王强 (no email)
//   company key (skey) 100002 -> companyId 2 "乐居置业" (city 2 广州)
//     login 13900000001 / 654321  -> employee 2001 陈静
//     login 13800000001 / 222222  -> employee 2002 赵磊 (same phone as 1001, other company)
// The client sends p = MD5(password) in hex; it is compared case-insensitively.
//   codes: 763 purposes (764...50000), 926, 1075-1078, 918, 917, 937/934/938,
//     942, 957/959/958, 954/955/956, 947, 1095 (1097 出租, 1098 出售, 1099 租售), 1096 (1100 有效...),
//     930, 931, 807 (80701 公盘, 80702 私盘), 1302 (1303 私客, 1304 公客), 1290 customer states,
//     1352 price units (1353, 1354), follow methods 1114 (house) / 431 (customer) with 带看, 陪看, 议价.
//   areas: 1 深圳 -> 101-104 districts -> 10101... circles; 2 广州 -> 201, 202 -> 20101...
//   estates 501-509 (company 1), 601-602 (company 2), with buildings/units/rooms.
//   houses 1-27 (company 1, every purpose group, serial FY10001...), 101-103 (company 2); photos;
//   customers 1-24 (company 1, KY30001...), 101-102 (company 2); follow-ups; favourites of 1001
//   (houses 1,3,5,8,13,19; customers 2,4,7) and its recent views (houses 2,1,4,6,10,21; customers
//   1,3,5, then the other 21 of company 1); messages between 1001, 1002 and 1003 (ids 3, 4, 5 unread
//   for 1001; 7 for 2001);
//   builds 1.0 and 1.1 (scanhouse-1.1.apk: a zip generated at start, not an APK of the app).
//   私盘 houses (limits 80702: 1, 9, 17, 25 of 1001; 2, 6, 14, 18, 26 of 1002; 10, 22 of 1003) refuse
//   getPhoneNumber to everyone but their broker; so do 私客 customers (pupr 1303), but to their importBroker.
//   More than a page of recent views: 1003 viewed houses 1-27 (27 the latest); house 4 has 6 follow-ups.
// Run it by hand: mvn -B -q test-compile exec:java
package erpstub;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Entry points of the stand-in. Public methods use plain Java types only (tests call them from Robolectric). */
public final class ErpServer {
    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8001;
    public static final String CONTEXT_PATH = "/rerp";

    static volatile boolean verbose = Boolean.getBoolean("erpstub.verbose");

    private static Server server;
    private static volatile Store store;
    private static final Set<HttpSession> sessions = ConcurrentHashMap.newKeySet();

    private ErpServer() {}

    /** Starts the server on 127.0.0.1 (once; later calls do nothing) and loads the seed. */
    public static synchronized void start() {
        if (server != null) return;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        store = Store.load();

        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setName("erpstub");
        pool.setDaemon(true); // never keeps a test JVM alive
        Server s = new Server(pool);
        ServerConnector connector = new ServerConnector(s);
        connector.setHost(HOST);
        connector.setPort(port());
        s.addConnector(connector);

        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath(CONTEXT_PATH);
        ctx.getSessionHandler().setMaxInactiveInterval(30 * 60);
        ctx.getSessionHandler().addEventListener(new HttpSessionListener() {
            @Override
            public void sessionCreated(HttpSessionEvent se) {
                sessions.add(se.getSession());
            }

            @Override
            public void sessionDestroyed(HttpSessionEvent se) {
                sessions.remove(se.getSession());
            }
        });
        ServletHolder holder = new ServletHolder("erp", new ErpServlet(() -> store));
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(
                System.getProperty("java.io.tmpdir"), 20L << 20, 60L << 20, 256 << 10));
        ctx.addServlet(holder, "/*");
        s.setHandler(ctx);
        try {
            s.start();
        } catch (Exception e) {
            try {
                s.stop();
            } catch (Exception ignored) {
                // nothing more to do
            }
            throw new IllegalStateException("ERP stand-in cannot start on " + HOST + ":" + port()
                    + " (is another copy running?): " + e, e);
        }
        server = s;
    }

    /** Drops every session and reloads all data from the seed file, uploads and messages included (call before each test). */
    public static synchronized void reset() {
        for (HttpSession s : new ArrayList<>(sessions)) {
            try {
                s.invalidate();
            } catch (IllegalStateException alreadyInvalid) {
                // fine
            }
        }
        sessions.clear();
        Store old = store;
        store = Store.load();
        if (old != null) old.dispose();
    }

    /** The port: system property erpstub.port, else 8001. */
    public static int port() {
        return Integer.getInteger("erpstub.port", DEFAULT_PORT);
    }

    /** "http://127.0.0.1:8001/rerp". */
    public static String baseUrl() {
        return "http://" + HOST + ":" + port() + CONTEXT_PATH;
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        Store st = store;
        System.out.println("ERP server stand-in (not the real server) listening on " + baseUrl());
        System.out.println("  config server: POST " + baseUrl() + "/getConf   (as http://config.example:8001/rerp)");
        System.out.println("  seed: " + st.seedFile);
        for (Store.Company c : st.companies()) {
            System.out.println("  company key " + c.skey + " -> companyId " + c.companyId + " " + c.companyName
                    + ", serverUrl " + c.serverUrl);
            for (Store.Employee e : st.employees(c.companyId))
                System.out.println("    login " + e.phone + " / " + e.password + "  -> employee " + e.id + " " + e.name);
        }
        List<Store.Employee> all = st.employees(null);
        System.out.println("  " + all.size() + " employees, " + st.houses.size() + " houses, " + st.customers.size()
                + " customers, " + st.codes.size() + " codes, " + st.areas.size() + " areas, " + st.estates.size()
                + " estates, " + st.messages.size() + " messages. Ctrl-C to stop.");
        server.join();
    }
}
