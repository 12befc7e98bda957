// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// Houses: the paged list and search, detail, owner phone reveal, required settings, edit/save/update.
package erpstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HouseCalls {
    private HouseCalls() {}

    static final String RENT = "1097", SALE = "1098", BOTH = "1099", VALID = "1100", PRIVATE = "80702";

    static void register(ErpServlet s) {
        s.route("GET,POST", "/mobile/house!getHouseList1.action", HouseCalls::getHouseList1);
        s.route("GET,POST", "/mobile/house!getHouseInfo.action", HouseCalls::getHouseInfo);
        s.route("GET,POST", "/mobile/house!getPhoneNumber.action", HouseCalls::getPhoneNumber);
        s.route("GET,POST", "/mobile/house!getHouseRequired.action", c -> required(c, c.store.houseRequired));
        s.route("GET,POST", "/mobile/house!editHouse.action", HouseCalls::editHouse);
    }

    // ---------------------------------------------------------------- purpose groups

    /**
     * The purpose group of a 763 code id and the code pids of its fields, in the order
     * location, toward, type, hall, defend, balcony (0 = typed text).
     */
    static int[] groupPids(String purpose) {
        switch (purpose == null ? "" : purpose) {
            case "764": case "766": case "49999": case "50000":
            case "1631": case "1632": case "1633": case "1634": case "1635":
                return new int[] {1075, 918, 917, 1076, 1077, 1078}; // residential
            case "765": case "770": case "772": return new int[] {937, 934, 938, 0, 0, 0}; // villa
            case "767": case "1630": return new int[] {942, 934, 917, 0, 0, 0}; // warehouse
            case "768": return new int[] {957, 959, 958, 0, 0, 0}; // office
            case "773": return new int[] {954, 955, 956, 0, 0, 0}; // shop
            case "769": case "771": return new int[] {0, 934, 947, 0, 0, 0}; // factory / hotel
            default: return new int[] {0, 0, 0, 0, 0, 0}; // parking and others
        }
    }

    static boolean residential(String purpose) {
        return groupPids(purpose)[0] == 1075;
    }

    // ---------------------------------------------------------------- JSON

    /**
     * The House JSON. {@code names}: code fields as names (lists, detail) and the ★ numbers as 0 when
     * unset; otherwise code ids as stored (editHouse flag=edit). {@code phone}: include owner and number.
     */
    static Map<String, Object> json(Store st, Rows.House h, Store.Employee me, boolean names, boolean phone) {
        Map<String, Object> m = new LinkedHashMap<>();
        int[] g = groupPids(h.purpose);
        Rows.Estate e = st.estate(h.houseDict);
        Store.Employee broker = st.employee(h.attrBroker);
        List<Rows.Photo> photos = st.photos(h.id);
        Store.put(m, "id", h.id);
        Store.put(m, "houseDict", h.houseDict);
        Store.put(m, "houseName", e == null ? null : e.name);
        Store.put(m, "serialNumber", h.serialNumber);
        Store.put(m, "ridgepole", h.ridgepole);
        Store.put(m, "houseNo", h.houseNo);
        Store.put(m, "floor", h.floor);
        Store.put(m, "totalFloor", h.totalFloor);
        Store.put(m, "purpose", names ? st.codeName(763, h.purpose) : h.purpose);
        Store.put(m, "tradeWay", names ? st.codeName(1095, h.tradeWay) : h.tradeWay);
        Store.put(m, "state", names ? st.codeName(1096, h.state) : h.state);
        Store.put(m, "limits", names ? st.codeName(807, h.limits) : h.limits);
        Store.put(m, "source", names ? st.codeName(930, h.source) : h.source);
        Store.put(m, "entrustWay", names ? st.codeName(931, h.entrustWay) : h.entrustWay);
        Store.put(m, "decorate", names ? st.codeName(926, h.decorate) : h.decorate);
        String[] vals = {h.location, h.toward, h.type, h.hall, h.defend, h.balcony};
        String[] keys = {"location", "toward", "type", "hall", "defend", "balcony"};
        for (int i = 0; i < keys.length; i++)
            Store.put(m, keys[i], names && g[i] != 0 ? st.codeName(g[i], vals[i]) : vals[i]);
        Store.put(m, "storage", h.storage);
        Store.put(m, "amount", h.amount);
        Store.put(m, "within", h.within);
        Store.put(m, "acreage", names ? zero(h.acreage) : h.acreage);
        Store.put(m, "marketPrice", names ? zero(h.marketPrice) : h.marketPrice);
        Store.put(m, "marketArea", names ? zero(h.marketArea) : h.marketArea);
        Store.put(m, "hirePrice", names ? zero(h.hirePrice) : h.hirePrice);
        Store.put(m, "hireArea", names ? zero(h.hireArea) : h.hireArea);
        Store.put(m, "urbanAreaId", h.urbanAreaId);
        Store.put(m, "urbanArea", st.areaName(h.urbanAreaId));
        Store.put(m, "districtId", h.districtId);
        Store.put(m, "district", st.areaName(h.districtId));
        Store.put(m, "attrBroker", h.attrBroker == null ? null : String.valueOf(h.attrBroker));
        Store.put(m, "attrBrokerName", st.employeeName(h.attrBroker));
        Store.put(m, "entrustBroker", h.entrustBroker == null ? null : String.valueOf(h.entrustBroker));
        Store.put(m, "entrustBrokerName", st.employeeName(h.entrustBroker));
        Store.put(m, "entrustDate", h.entrustDate);
        Store.put(m, "importDate", h.importDate);
        Store.put(m, "followDate", h.followDate);
        Store.put(m, "follow", h.follow);
        Store.put(m, "memo", h.memo);
        Store.put(m, "keyNo", h.keyNo);
        Store.put(m, "housingYear", h.housingYear);
        Store.put(m, "quality", h.quality);
        Store.put(m, "focus", h.focus);
        Store.put(m, "urgencySell", h.urgencySell);
        Store.put(m, "taobaoPool", h.taobaoPool);
        Store.put(m, "schoolNum", h.schoolNum);
        Store.put(m, "yijiaTag", h.yijiaTag);
        Store.put(m, "empName", broker == null ? null : broker.name);
        Store.put(m, "orgName", broker == null ? null : broker.orgName);
        Store.put(m, "photo", photos.isEmpty() ? null : photos.get(0).path);
        if (phone) {
            Store.put(m, "owner", h.owner);
            Store.put(m, "phoneNumber", h.phoneNumber);
        }
        m.put("fav", me != null && st.isFav(me.id, 1, h.id) ? 1 : 0);
        return m;
    }

    static Float zero(Float f) {
        return f == null ? Float.valueOf(0f) : f;
    }

    /** Follow JSON: title = author name, method = name. */
    static Map<String, Object> followJson(Store st, Rows.Follow f) {
        Map<String, Object> m = new LinkedHashMap<>();
        Rows.Code method = st.code(f.method);
        Store.put(m, "id", f.id);
        Store.put(m, "title", st.employeeName(f.authorId));
        Store.put(m, "method", method == null ? null : method.name);
        Store.put(m, "no", f.no);
        Store.put(m, "content", f.content);
        Store.put(m, "followDate", f.followDate);
        Store.put(m, "validity", f.validity);
        Store.put(m, "state", f.state);
        return m;
    }

    /** Whether {@code me} may see the owner's phone: not for other employees' private (私盘) houses. */
    static String phoneRefusal(Rows.House h, Store.Employee me) {
        if (PRIVATE.equals(h.limits) && !me.id.equals(h.attrBroker)) return "该房源为私盘，只有归属经纪人才能查看业主电话！";
        return null;
    }

    // ---------------------------------------------------------------- handlers

    /** flag=fav favourites; query.* a search of all the company's houses; else recently viewed. */
    static void getHouseList1(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        List<Rows.House> rows = new ArrayList<>();
        boolean search = c.hasAny("query.");
        if ("fav".equals(c.opt("flag"))) {
            for (Integer id : st.favIds(me.id, 1)) add(rows, st.house(me.companyId, id));
        } else if (!search) {
            for (Integer id : st.viewedIds(me.id, 1)) add(rows, st.house(me.companyId, id));
        } else {
            for (Rows.House h : st.houses) if (h.companyId.equals(me.companyId) && matches(st, h, c)) rows.add(h);
            rows.sort(Comparator.comparing((Rows.House h) -> h.importDate).reversed());
        }
        String trade = c.opt("query.tradeWay");
        Comparator<Rows.House> price = Comparator.comparing(h -> sortPrice(h, trade));
        Comparator<Rows.House> area = Comparator.comparing(h -> zero(h.acreage));
        Comparator<Rows.House> date = Comparator.comparing(h -> h.importDate);
        Integer order = c.optInt("orderBy");
        if (order != null) {
            switch (order) {
                case 1: rows.sort(price.reversed()); break;
                case 2: rows.sort(price); break;
                case 3: rows.sort(area); break;
                case 4: rows.sort(area.reversed()); break;
                case 7: rows.sort(date.reversed()); break;
                case 8: rows.sort(date); break;
                default: break;
            }
        }
        List<Object> out = new ArrayList<>();
        for (Rows.House h : c.page(rows)) out.add(json(st, h, me, true, false));
        c.json(out);
    }

    private static void add(List<Rows.House> rows, Rows.House h) {
        if (h != null) rows.add(h);
    }

    /** The price a house sorts and filters by: rent for 出租 (or a rent search), else the sale price. */
    static float sortPrice(Rows.House h, String tradeFilter) {
        if (RENT.equals(tradeFilter) || RENT.equals(h.tradeWay)) return zero(h.hirePrice);
        return zero(h.marketPrice);
    }

    /** The list filters, ANDed. Prices: rent for 出租, sale for 出售, either for 租售 houses. */
    static boolean matches(Store st, Rows.House h, Call c) {
        String bus1 = c.opt("query.bus1"), bus2 = c.opt("query.bus2"), trade = c.opt("query.tradeWay");
        if (bus1 != null && !bus1.equals(h.urbanAreaId)) return false;
        if (bus2 != null && !bus2.equals(h.districtId)) return false;
        if (trade != null && !BOTH.equals(trade) && !trade.equals(h.tradeWay) && !BOTH.equals(h.tradeWay)) return false;
        if (!eqOpt(c.opt("query.fitment"), h.decorate) || !eqOpt(c.opt("query.purpose"), h.purpose)) return false;
        if (!eqOpt(c.opt("query.room"), h.location)) return false;
        String sn = c.opt("query.serialNumber");
        if (sn != null && (h.serialNumber == null || !h.serialNumber.toUpperCase().contains(sn.toUpperCase()))) return false;
        String kw = c.opt("query.keyword");
        if (kw != null) {
            Rows.Estate e = st.estate(h.houseDict);
            String text = String.join(" ", String.valueOf(e == null ? "" : e.name), String.valueOf(h.serialNumber),
                    String.valueOf(h.ridgepole), String.valueOf(h.memo), String.valueOf(st.areaName(h.urbanAreaId)),
                    String.valueOf(st.areaName(h.districtId)));
            if (!text.contains(kw)) return false;
        }
        Float p1 = c.optFloat("query.price1"), p2 = c.optFloat("query.price2");
        if (p1 != null || p2 != null) {
            boolean ok = false;
            if (!SALE.equals(trade) && !SALE.equals(h.tradeWay)) ok |= in(h.hirePrice, p1, p2);
            if (!RENT.equals(trade) && !RENT.equals(h.tradeWay)) ok |= in(h.marketPrice, p1, p2);
            if (!ok) return false;
        }
        return in(h.acreage, c.optFloat("query.area1"), c.optFloat("query.area2"))
                || c.optFloat("query.area1") == null && c.optFloat("query.area2") == null;
    }

    static boolean eqOpt(String want, String have) {
        return want == null || want.equals(have);
    }

    static boolean in(Float v, Float lo, Float hi) {
        return v != null && (lo == null || v >= lo) && (hi == null || v <= hi);
    }

    /** HouseView {house, followList1}; records a recent view. Unknown house: {} ("信息已不存在"). */
    static void getHouseInfo(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Rows.House h = c.store.house(me.companyId, c.optInt("o.id"));
        Map<String, Object> view = new LinkedHashMap<>();
        if (h != null) {
            c.store.viewed(me.id, 1, h.id);
            view.put("house", json(c.store, h, me, true, phoneRefusal(h, me) == null));
            List<Object> follows = new ArrayList<>();
            for (Rows.Follow f : c.store.follows("house", h.id)) follows.add(followJson(c.store, f));
            view.put("followList1", follows);
        }
        c.json(view);
    }

    /** {"result":"true","phoneNumber":…} or {"result":"false","msg":…}, string values only. */
    static void getPhoneNumber(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Rows.House h = c.store.house(me.companyId, c.optInt("id"));
        String refusal = h == null ? "房源不存在！" : phoneRefusal(h, me);
        Map<String, String> m = new LinkedHashMap<>();
        if (refusal != null) {
            m.put("result", "false");
            m.put("msg", refusal);
        } else {
            m.put("result", "true");
            m.put("phoneNumber", h.phoneNumber == null ? "" : h.phoneNumber);
            m.put("owner", h.owner == null ? "" : h.owner);
        }
        c.json(m);
    }

    /** The company's flags in a required-fields table (HouseRequired or CustomerRequired). */
    static void required(Call c, List<Map<String, Object>> table) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Map<String, Object> r = c.store.required(table, me.companyId);
        c.json(r != null ? r : Map.of("company", String.valueOf(me.companyId)));
    }

    /** flag=edit -> House with code ids; flag=save/update -> the house id digits or "error:…". */
    static void editHouse(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        String flag = c.opt("flag");
        Rows.House h = st.house(me.companyId, c.optInt("o.id"));
        if ("edit".equals(flag)) {
            if (h == null) c.status(404, "error:房源不存在！");
            else c.json(json(st, h, me, false, true));
            return;
        }
        if (!"save".equals(flag) && !"update".equals(flag)) {
            c.text("error:未知操作！");
            return;
        }
        if ("update".equals(flag)) {
            if (h == null) {
                c.text("error:房源不存在！");
                return;
            }
            if (!me.id.equals(h.attrBroker)) {
                c.text("error:不是您的房源不能修改！");
                return;
            }
        }
        String error = validate(c);
        if (error != null) {
            c.text("error:" + error);
            return;
        }
        if (h == null) {
            h = new Rows.House();
            h.id = st.nextId();
            h.companyId = me.companyId;
            h.serialNumber = String.format("FY%05d", 10000 + h.id);
            h.importBroker = h.attrBroker = h.entrustBroker = me.id;
            h.importDate = h.entrustDate = new Date();
            h.follow = 0;
            st.houses.add(h);
            st.viewed(me.id, 1, h.id); // the house just entered heads the user's 最近查看 list
        }
        apply(st, c, h);
        c.text(String.valueOf(h.id));
    }

    /** The refusal the form does not check itself: a floor above the total floors. */
    static String validate(Call c) {
        Integer floor = c.optInt("o.floor"), total = c.optInt("o.totalFloor");
        if (floor != null && total != null && floor > total) return "所在楼层不能大于总楼层！";
        return null;
    }

    /** Copies the o.* form fields into the house (code fields as ids, "null" = none). */
    static void apply(Store st, Call c, Rows.House h) {
        String p = "o.";
        h.owner = c.opt(p + "owner");
        h.phoneNumber = c.opt(p + "phoneNumber");
        h.marketPrice = c.optFloat(p + "marketPrice");
        h.marketArea = c.optFloat(p + "marketArea");
        h.hirePrice = c.optFloat(p + "hirePrice");
        h.hireArea = c.optFloat(p + "hireArea");
        h.acreage = c.optFloat(p + "acreage");
        h.within = c.opt(p + "within");
        h.floor = c.optInt(p + "floor");
        h.totalFloor = c.optInt(p + "totalFloor");
        h.memo = c.opt(p + "memo");
        h.urbanAreaId = c.opt(p + "urbanAreaId");
        h.districtId = c.opt(p + "districtId");
        h.houseDict = c.optInt(p + "houseDict.id");
        h.ridgepole = c.opt(p + "ridgepole");
        h.houseNo = c.opt(p + "houseNo");
        h.purpose = st.codeId(763, c.opt(p + "purpose"));
        h.tradeWay = st.codeId(1095, c.opt(p + "tradeWay"));
        String state = st.codeId(1096, c.opt(p + "state"));
        h.state = state != null ? state : h.state != null ? h.state : VALID;
        h.limits = st.codeId(807, c.opt(p + "limits"));
        h.source = st.codeId(930, c.opt(p + "source"));
        h.entrustWay = st.codeId(931, c.opt(p + "entrustWay"));
        h.decorate = st.codeId(926, c.opt(p + "decorate"));
        h.housingYear = c.opt(p + "housingYear");
        int[] g = groupPids(h.purpose);
        String[] keys = {"location", "toward", "type", "hall", "defend", "balcony"};
        String[] vals = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String v = c.opt(p + keys[i]);
            vals[i] = g[i] != 0 ? st.codeId(g[i], v) : v;
        }
        h.location = vals[0];
        h.toward = vals[1];
        h.type = vals[2];
        h.hall = vals[3];
        h.defend = vals[4];
        h.balcony = vals[5];
        boolean factory = Set.of("769", "771").contains(h.purpose);
        h.storage = factory ? c.opt(p + "storage") : null;
        h.amount = factory ? c.opt(p + "amount") : null;
        h.quality = c.flag(p + "quality");
        h.focus = c.flag(p + "focus");
        h.urgencySell = c.flag(p + "urgencySell");
        h.taobaoPool = c.flag(p + "taobaoPool");
    }
}
