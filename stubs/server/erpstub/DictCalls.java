// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// Dictionary codes, the region tree and the estates of an area; buildings, units and rooms.
package erpstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DictCalls {
    private DictCalls() {}

    static void register(ErpServlet s) {
        s.route("GET,POST", "/mobile/customer!getSysCode.action", DictCalls::getSysCode);
        s.route("GET,POST", "/mobile/customer!getBusArea.action", DictCalls::getBusArea);
        s.route("GET,POST", "/mobile/house!getHouseDictList.action", DictCalls::getHouseDictList);
        s.route("GET,POST", "/mobile/house!queryHouseName.action", DictCalls::queryHouseName);
        s.route("GET,POST", "/mobile/house!getHouseMsg.action", DictCalls::getHouseMsg);
    }

    static Map<String, Object> code(Integer id, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    /** ids=a,b,c -> those codes in that order; else the children of pid. */
    static void getSysCode(Call c) throws IOException {
        if (c.employee() == null) return;
        List<Object> out = new ArrayList<>();
        String ids = c.opt("ids");
        if (ids != null) {
            for (String t : ids.split(",")) {
                Rows.Code code = c.store.code(Store.toInt(t));
                if (code != null) out.add(code(code.id, code.name));
            }
        } else {
            Integer pid = c.optInt("pid");
            if (pid != null) for (Rows.Code code : c.store.codes(pid)) out.add(code(code.id, code.name));
        }
        c.json(out);
    }

    /** The children of area pid (city -> district -> business circle). */
    static void getBusArea(Call c) throws IOException {
        if (c.employee() == null) return;
        List<Object> out = new ArrayList<>();
        Integer pid = c.optInt("pid");
        if (pid != null) for (Rows.Area a : c.store.areas(pid)) out.add(code(a.id, a.name));
        c.json(out);
    }

    /** The company's estates located in area busId or below it. */
    static void getHouseDictList(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        List<Object> out = new ArrayList<>();
        Integer busId = c.optInt("busId");
        if (busId != null)
            for (Rows.Estate e : c.store.estates)
                if (e.companyId.equals(me.companyId) && c.store.areaWithin(e.busId, busId)) {
                    Map<String, Object> m = code(e.id, e.name);
                    m.put("area", c.store.areaName(String.valueOf(e.busId)));
                    out.add(m);
                }
        c.json(out);
    }

    /** The company's estates whose name contains keyword, as Code {id, name}. */
    static void queryHouseName(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        String kw = c.opt("keyword");
        List<Object> out = new ArrayList<>();
        for (Rows.Estate e : c.store.estates)
            if (e.companyId.equals(me.companyId) && (kw == null || e.name.contains(kw))) out.add(code(e.id, e.name));
        c.json(out);
    }

    /**
     * flag=ridgepole: the buildings of estate houseDictId, or with queryParam = a building the
     * units of it; flag=houseNo: the rooms of building (+unit) houseUnitDictName, by floor ascending.
     */
    static void getHouseMsg(Call c) throws IOException {
        if (c.employee() == null) return;
        Rows.Estate e = c.store.estate(c.optInt("houseDictId"));
        List<Object> out = new ArrayList<>();
        if (e == null) {
            c.json(out);
            return;
        }
        if ("houseNo".equals(c.opt("flag"))) {
            String text = c.opt("houseUnitDictName");
            for (Rows.Building b : e.buildings) {
                if (text == null || !text.startsWith(b.name)) continue;
                String unit = text.substring(b.name.length());
                if (!unit.isEmpty() && !b.units.contains(unit)) continue;
                for (int f = 1; f <= b.floors; f++)
                    for (int r = 1; r <= b.perFloor; r++) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("roomNo", String.valueOf(f * 100 + r));
                        m.put("floor", String.valueOf(f));
                        out.add(m);
                    }
                break;
            }
        } else {
            String building = c.opt("queryParam");
            for (Rows.Building b : e.buildings) {
                if (building == null) out.add(Map.of("name", b.name));
                else if (building.equals(b.name)) for (String u : b.units) out.add(Map.of("name", u));
            }
        }
        c.json(out);
    }
}
