// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// Customers (list and search, detail, phone, required settings, edit/save/update), favourites
// and follow-up records of houses and customers.
package erpstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class CustomerCalls {
    private CustomerCalls() {}

    static final String PRIVATE_CUSTOMER = "1303", VALID_CUSTOMER = "129001";
    /** Code groups of the follow-up methods (their ids are the ones AddFollowRecordActivity asks for). */
    static final int HOUSE_METHODS = 1114, CUSTOMER_METHODS = 431;

    static void register(ErpServlet s) {
        s.route("GET,POST", "/mobile/customer!getCustomerList.action", CustomerCalls::getCustomerList);
        s.route("GET,POST", "/mobile/customer!getCustomInfo.action", CustomerCalls::getCustomInfo);
        s.route("GET,POST", "/mobile/customer!getPhoneNumber.action", CustomerCalls::getPhoneNumber);
        s.route("GET,POST", "/mobile/customer!getCustomerRequired.action", c -> HouseCalls.required(c, c.store.customerRequired));
        s.route("GET,POST", "/mobile/customer!editCustom.action", CustomerCalls::editCustom);
        s.route("GET,POST", "/mobile/customer!confFav.action", CustomerCalls::confFav);
        s.route("GET,POST", "/mobile/follow!saveHouseFollow.action", c -> saveFollow(c, "house"));
        s.route("GET,POST", "/mobile/follow!saveCustomFollow.action", c -> saveFollow(c, "custom"));
    }

    // ---------------------------------------------------------------- JSON

    /** The Customer JSON: code fields as names ({@code names}) or as ids (editCustom flag=edit). */
    static Map<String, Object> json(Store st, Rows.Customer u, Store.Employee me, boolean names, boolean phone) {
        Map<String, Object> m = new LinkedHashMap<>();
        int[] g = HouseCalls.groupPids(u.usages);
        boolean res = HouseCalls.residential(u.usages);
        Function<String, String> room = v -> names && res ? st.codeName(1075, v) : v;
        Store.Employee broker = st.employee(u.attrBroker);
        Store.put(m, "id", u.id);
        Store.put(m, "customerNo", u.customerNo);
        Store.put(m, "customer", u.customer);
        if (phone) Store.put(m, "phone", u.phone);
        Store.put(m, "status", names ? st.codeName(1290, u.status) : u.status);
        Store.put(m, "business", names ? st.codeName(1095, u.business) : u.business);
        Store.put(m, "usages", names ? st.codeName(763, u.usages) : u.usages);
        Store.put(m, "fixtrue", names ? st.codeName(926, u.fixtrue) : u.fixtrue);
        Store.put(m, "pupr", names ? st.codeName(1302, u.pupr) : u.pupr);
        Store.put(m, "units", names ? st.codeName(1352, u.units) : u.units);
        Store.put(m, "room", room.apply(u.room));
        Store.put(m, "room1", room.apply(u.room));
        Store.put(m, "hall", names && res ? st.codeName(1076, u.hall) : u.hall);
        Store.put(m, "wei", names && res ? st.codeName(1077, u.wei) : u.wei);
        Store.put(m, "ytai", names && res ? st.codeName(1078, u.ytai) : u.ytai);
        Store.put(m, "mold", names && g[2] != 0 ? st.codeName(g[2], u.mold) : u.mold);
        Store.put(m, "location", names && !res && g[0] != 0 ? st.codeName(g[0], u.location) : u.location);
        Store.put(m, "district", u.district);
        Store.put(m, "districtName", st.areaName(u.district));
        Store.put(m, "urbanAreaName", st.areaName(u.urbanAreaId));
        m.put("area1", HouseCalls.zero(u.area1));
        m.put("area2", HouseCalls.zero(u.area2));
        m.put("price1", HouseCalls.zero(u.price1));
        m.put("price2", HouseCalls.zero(u.price2));
        Store.put(m, "remark", u.remark);
        Store.put(m, "houseName", u.houseName);
        Store.put(m, "importBroker", u.importBroker == null ? null : String.valueOf(u.importBroker));
        Store.put(m, "attrBrokerName", broker == null ? null : broker.name);
        Store.put(m, "empName", broker == null ? null : broker.name);
        Store.put(m, "orgName", broker == null ? null : broker.orgName);
        Store.put(m, "entrDate", u.entrDate);
        Store.put(m, "modifyDate", u.modifyDate);
        Store.put(m, "followDate", u.followDate);
        Store.put(m, "follow", u.follow);
        m.put("fav", me != null && st.isFav(me.id, 2, u.id) ? 1 : 0);
        return m;
    }

    static String phoneRefusal(Rows.Customer u, Store.Employee me) {
        if (PRIVATE_CUSTOMER.equals(u.pupr) && !me.id.equals(u.importBroker)) return "该客户为私客，只有录入人才能查看电话！";
        return null;
    }

    // ---------------------------------------------------------------- handlers

    /** flag=fav favourites; query.* a search of all the company's customers; else recently viewed. */
    static void getCustomerList(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        List<Rows.Customer> rows = new ArrayList<>();
        if ("fav".equals(c.opt("flag"))) {
            for (Integer id : st.favIds(me.id, 2)) add(rows, st.customer(me.companyId, id));
        } else if (!c.hasAny("query.")) {
            for (Integer id : st.viewedIds(me.id, 2)) add(rows, st.customer(me.companyId, id));
        } else {
            for (Rows.Customer u : st.customers) if (u.companyId.equals(me.companyId) && matches(st, u, c)) rows.add(u);
            rows.sort(Comparator.comparing((Rows.Customer u) -> u.entrDate).reversed());
        }
        Comparator<Rows.Customer> entr = Comparator.comparing(u -> u.entrDate);
        Comparator<Rows.Customer> follow = Comparator.comparing(u -> u.followDate, Comparator.nullsFirst(Comparator.naturalOrder()));
        Integer order = c.optInt("orderBy");
        if (order != null) {
            switch (order) {
                case 1: rows.sort(entr.reversed()); break;
                case 2: rows.sort(entr); break;
                case 3: rows.sort(follow.reversed()); break;
                case 4: rows.sort(follow); break;
                default: break;
            }
        }
        List<Object> out = new ArrayList<>();
        for (Rows.Customer u : c.page(rows)) out.add(json(st, u, me, true, false));
        c.json(out);
    }

    private static void add(List<Rows.Customer> rows, Rows.Customer u) {
        if (u != null) rows.add(u);
    }

    /** The list filters, ANDed (with the client's quirk of query.name). */
    static boolean matches(Store st, Rows.Customer u, Call c) {
        String name = c.param("query.name");
        if (name != null && !name.isBlank() && !name.startsWith("求租 ") && !name.startsWith("求购 ")
                && !name.startsWith(" ") && (u.houseName == null || !u.houseName.contains(name.trim()))) return false;
        String bus1 = c.opt("query.bus1");
        if (bus1 != null && !bus1.equals(u.urbanAreaId)) return false;
        String bus2 = c.opt("query.bus2");
        if (bus2 != null && !bus2.equals(u.district)) return false;
        String kw = c.opt("query.keyword");
        if (kw != null && !String.join(" ", String.valueOf(u.customer), String.valueOf(u.phone),
                String.valueOf(u.customerNo), String.valueOf(u.remark), String.valueOf(u.houseName)).contains(kw)) return false;
        String trade = c.opt("query.tradeWay"), fix = c.opt("query.fixtrue");
        if (fix != null && !fix.equals(u.fixtrue)) return false;
        if (trade != null && !HouseCalls.BOTH.equals(trade) && !trade.equals(u.business) && !HouseCalls.BOTH.equals(u.business))
            return false;
        if (!HouseCalls.eqOpt(c.opt("query.usages"), u.usages) || !HouseCalls.eqOpt(c.opt("query.room"), u.room)) return false;
        return overlaps(u.price1, u.price2, c.optFloat("query.price1"), c.optFloat("query.price2"))
                && overlaps(u.price1, u.price2, c.optFloat("query.price"), c.optFloat("query.price"))
                && overlaps(u.area1, u.area2, c.optFloat("query.area1"), c.optFloat("query.area2"))
                && overlaps(u.area1, u.area2, c.optFloat("query.area"), c.optFloat("query.area"));
    }

    /** Whether the customer's range [lo, hi] (0 = open) meets the asked range [a, b] (null = open). */
    static boolean overlaps(Float lo, Float hi, Float a, Float b) {
        float l = lo == null ? 0 : lo, h = hi == null || hi == 0 ? Float.MAX_VALUE : hi;
        return (a == null || a <= h) && (b == null || b >= l);
    }

    /** CustomerView {customer, followList1}; records a recent view. Unknown: 404. */
    static void getCustomInfo(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Rows.Customer u = c.store.customer(me.companyId, c.optInt("o.id"));
        if (u == null) {
            c.status(404, "error:客户不存在！");
            return;
        }
        c.store.viewed(me.id, 2, u.id);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("customer", json(c.store, u, me, true, phoneRefusal(u, me) == null));
        List<Object> follows = new ArrayList<>();
        for (Rows.Follow f : c.store.follows("custom", u.id)) follows.add(HouseCalls.followJson(c.store, f));
        view.put("followList1", follows);
        c.json(view);
    }

    /** {"result":"true","phone":…} or {"result":"false","msg":…}, string values only. */
    static void getPhoneNumber(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Rows.Customer u = c.store.customer(me.companyId, c.optInt("id"));
        String refusal = u == null ? "客户不存在！" : phoneRefusal(u, me);
        Map<String, String> m = new LinkedHashMap<>();
        if (refusal != null) {
            m.put("result", "false");
            m.put("msg", refusal);
        } else {
            m.put("result", "true");
            m.put("phone", u.phone == null ? "" : u.phone);
        }
        c.json(m);
    }

    /** flag=edit -> Customer with code ids; flag=save/update -> "ok" or a message. */
    static void editCustom(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        String flag = c.opt("flag");
        Rows.Customer u = st.customer(me.companyId, c.optInt("o.id"));
        if ("edit".equals(flag)) {
            if (u == null) c.status(404, "error:客户不存在！");
            else c.json(json(st, u, me, false, true));
            return;
        }
        if (!"save".equals(flag) && !"update".equals(flag)) {
            c.text("未知操作！");
            return;
        }
        if ("update".equals(flag) && u == null) {
            c.text("客户不存在！");
            return;
        }
        if ("update".equals(flag) && !me.id.equals(u.importBroker)) {
            c.text("不是您的客源不能修改！");
            return;
        }
        String error = validate(st, me, c, u);
        if (error != null) {
            c.text(error);
            return;
        }
        if (u == null) {
            u = new Rows.Customer();
            u.id = st.nextId();
            u.companyId = me.companyId;
            u.customerNo = String.format("KY%05d", 30000 + u.id);
            u.importBroker = u.attrBroker = me.id;
            u.entrDate = new Date();
            u.status = VALID_CUSTOMER;
            u.follow = 0;
            st.customers.add(u);
        }
        apply(st, me, c, u);
        st.viewed(me.id, 2, u.id); // the saved customer heads the author's "最近查看" list
        c.text("ok");
    }

    /** A phone already on file, and an urban area the record can't be placed in. */
    static String validate(Store st, Store.Employee me, Call c, Rows.Customer self) {
        String phone = c.opt("o.phone"), bus1 = c.opt("o.urbanAreaName");
        if (bus1 != null && urbanArea(st, me, bus1) == null) return "区域不存在！";
        for (Rows.Customer o : st.customers)
            if (o != self && o.companyId.equals(me.companyId) && phone != null && phone.equals(o.phone))
                return "该客户已存在（客源号" + o.customerNo + "）！";
        return null;
    }

    /** The urban area (child of the employee's city) called {@code name}. */
    static Rows.Area urbanArea(Store st, Store.Employee me, String name) {
        for (Rows.Area a : st.areas(Store.toInt(me.cityId))) if (a.name.equals(name)) return a;
        return null;
    }

    static void apply(Store st, Store.Employee me, Call c, Rows.Customer u) {
        String p = "o.";
        u.customer = c.opt(p + "customer");
        u.phone = c.opt(p + "phone");
        String bus1 = c.opt(p + "urbanAreaName");
        u.urbanAreaId = bus1 == null ? null : String.valueOf(urbanArea(st, me, bus1).id);
        u.district = c.opt(p + "district");
        u.area1 = c.optFloat(p + "area1");
        u.area2 = c.optFloat(p + "area2");
        u.price1 = c.optFloat(p + "price1");
        u.price2 = c.optFloat(p + "price2");
        u.remark = c.opt(p + "remark");
        u.business = st.codeId(1095, c.opt(p + "business"));
        String units = st.codeId(1352, c.opt(p + "units"));
        u.units = units != null ? units : HouseCalls.RENT.equals(u.business) ? "1354" : "1353";
        u.usages = st.codeId(763, c.opt(p + "usages"));
        u.fixtrue = st.codeId(926, c.opt(p + "fixtrue"));
        String pupr = st.codeId(1302, c.opt(p + "pupr"));
        u.pupr = pupr != null ? pupr : PRIVATE_CUSTOMER;
        int[] g = HouseCalls.groupPids(u.usages);
        boolean res = HouseCalls.residential(u.usages);
        u.room = res ? st.codeId(1075, c.opt(p + "room")) : c.opt(p + "room");
        u.hall = res ? st.codeId(1076, c.opt(p + "hall")) : c.opt(p + "hall");
        u.wei = res ? st.codeId(1077, c.opt(p + "wei")) : c.opt(p + "wei");
        u.ytai = res ? st.codeId(1078, c.opt(p + "ytai")) : c.opt(p + "ytai");
        u.location = !res && g[0] != 0 ? st.codeId(g[0], c.opt(p + "location")) : null;
        u.mold = g[2] != 0 ? st.codeId(g[2], c.opt(p + "mold")) : null;
        u.modifyDate = new Date();
    }

    /** flag add/del (missing: toggle) of (userId, type 1 house / 2 customer, id); "ok". */
    static void confFav(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Integer type = c.optInt("type"), id = c.optInt("id");
        boolean exists = type != null && (type == 1 ? c.store.house(me.companyId, id) != null
                : type == 2 && c.store.customer(me.companyId, id) != null);
        if (!exists) {
            c.text("数据不存在！");
            return;
        }
        String flag = c.opt("flag");
        boolean on = "add".equals(flag) || !"del".equals(flag) && !c.store.isFav(me.id, type, id);
        c.store.setFav(me.id, type, id, on);
        c.text("ok");
    }

    /** A follow-up of house / customer pid: method code, content 6-200, no for 带看/陪看/议价; "ok". */
    static void saveFollow(Call c, String type) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        Integer pid = c.optInt("pid");
        Rows.House h = "house".equals(type) ? st.house(me.companyId, pid) : null;
        Rows.Customer u = "custom".equals(type) ? st.customer(me.companyId, pid) : null;
        Rows.Code method = st.code(c.optInt("method"));
        String content = c.opt("content"), no = c.opt("no");
        if (h == null && u == null) {
            c.text("house".equals(type) ? "房源不存在！" : "客户不存在！");
            return;
        }
        if (method == null || method.pid != ("house".equals(type) ? HOUSE_METHODS : CUSTOMER_METHODS)) {
            c.text("请选择跟进方式！");
            return;
        }
        if (content == null || content.length() < 6 || content.length() > 200) {
            c.text("跟进内容必须在6-200个字之间！");
            return;
        }
        if ("带看".equals(method.name) || "陪看".equals(method.name)) {
            boolean found = no != null && no.length() >= 5
                    && st.houses.stream().anyMatch(x -> x.companyId.equals(me.companyId) && no.equals(x.serialNumber));
            if (!found) {
                c.text("请选择带看的房源（房源编号不存在）！");
                return;
            }
        }
        if ("议价".equals(method.name) && (no == null || !no.matches("\\d+(\\.\\d+)?"))) {
            c.text("请输入议价价格！");
            return;
        }
        Rows.Follow f = new Rows.Follow();
        f.id = st.nextId();
        f.type = type;
        f.targetId = pid;
        f.method = method.id;
        f.no = no;
        f.content = content;
        f.authorId = me.id;
        f.followDate = new Date();
        f.validity = "1";
        f.state = "1";
        st.follows.add(f);
        if (h != null) {
            h.followDate = f.followDate;
            h.follow = (h.follow == null ? 0 : h.follow) + 1;
        } else {
            u.followDate = f.followDate;
            u.follow = (u.follow == null ? 0 : u.follow) + 1;
        }
        c.text("ok");
    }
}
