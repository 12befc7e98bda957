// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// The web pages shown in WebViews and the app update: all work without a session.
package erpstub;

import java.io.IOException;
import java.util.Map;

final class WebCalls {
    private WebCalls() {}

    static void register(ErpServlet s) {
        s.route("GET,POST", "/mobile/index!welcome.action", WebCalls::welcome);
        s.route("GET", "/res/calculator/index.html", WebCalls::calculator);
        s.route("GET", "/houseInfo", WebCalls::houseInfo);
        s.route("GET,POST", "/appUpdate", WebCalls::appUpdate);
        s.prefix("GET", "/clientUpdate/", WebCalls::clientUpdate);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}"
                + "h1{font-size:20px;color:#0099cc}table{border-collapse:collapse}td{padding:4px 8px;border-bottom:1px solid #eee}"
                + "input{width:8em}</style></head><body>\n" + body + "\n</body></html>\n";
    }

    static String esc(Object o) {
        String s = o == null ? "" : String.valueOf(o);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Welcome page: userId + plain password p (MD5 compared); greets the employee, else a refusal. */
    static void welcome(Call c) throws IOException {
        Store.Employee e = c.store.employee(c.optInt("userId"));
        String p = c.param("p");
        if (e == null || p == null || !e.passwordMatches(Store.md5Hex(p))) {
            c.html(page("未登录", "<h1>无法显示首页</h1><p>身份验证失败，请重新登录。</p>"));
            return;
        }
        long mine = c.store.houses.stream().filter(h -> e.id.equals(h.attrBroker)).count();
        long customers = c.store.customers.stream().filter(u -> e.id.equals(u.importBroker)).count();
        long unread = c.store.messages.stream().filter(m -> e.id.equals(m.empId) && !m.read).count();
        c.html(page("首页", "<h1>您好，" + esc(e.name) + "！</h1>"
                + "<p>" + esc(e.companyName) + " · " + esc(e.orgName) + " · " + esc(e.posName) + "</p>"
                + "<table><tr><td>我的房源</td><td id=\"houses\">" + mine + "</td></tr>"
                + "<tr><td>我的客源</td><td id=\"customers\">" + customers + "</td></tr>"
                + "<tr><td>未读消息</td><td id=\"unread\">" + unread + "</td></tr></table>"));
    }

    /** Mortgage calculator: p = loan amount in 万元; rate and years editable; monthly payment in JS. */
    static void calculator(Call c) throws IOException {
        c.resp.setHeader("Cache-Control", "no-cache, no-store");
        c.html(page("房贷计算器", "<h1>房贷计算器</h1>"
                + "<table><tr><td>贷款金额（万元）</td><td><input id=\"amount\" type=\"number\" step=\"any\"></td></tr>"
                + "<tr><td>年利率（%）</td><td><input id=\"rate\" type=\"number\" step=\"any\" value=\"3.95\"></td></tr>"
                + "<tr><td>贷款年限</td><td><input id=\"years\" type=\"number\" value=\"30\"></td></tr>"
                + "<tr><td></td><td><button id=\"calc\" onclick=\"calc()\">计算</button></td></tr>"
                + "<tr><td>月供（元）</td><td id=\"monthly\"></td></tr>"
                + "<tr><td>还款总额（元）</td><td id=\"total\"></td></tr>"
                + "<tr><td>支付利息（元）</td><td id=\"interest\"></td></tr></table>\n"
                + "<script>\n"
                + "function param(n){var m=new RegExp('[?&]'+n+'=([^&]*)').exec(location.search);"
                + "return m?decodeURIComponent(m[1]):'';}\n"
                + "function calc(){var a=parseFloat(document.getElementById('amount').value)*10000;"
                + "var r=parseFloat(document.getElementById('rate').value)/100/12;"
                + "var n=parseInt(document.getElementById('years').value,10)*12;"
                + "if(!(a>=0)||!(n>0)||!(r>=0)){document.getElementById('monthly').textContent='请输入正确的数值';return;}"
                + "var m=r===0?a/n:a*r*Math.pow(1+r,n)/(Math.pow(1+r,n)-1);"
                + "document.getElementById('monthly').textContent=m.toFixed(2);"
                + "document.getElementById('total').textContent=(m*n).toFixed(2);"
                + "document.getElementById('interest').textContent=(m*n-a).toFixed(2);}\n"
                + "var p=parseFloat(param('p'));document.getElementById('amount').value=isNaN(p)?0:p;calc();\n"
                + "</script>"));
    }

    /** Share page of house id: its fields by name. */
    static void houseInfo(Call c) throws IOException {
        Integer id = c.optInt("id");
        Rows.House h = null;
        for (Rows.House x : c.store.houses) if (x.id.equals(id)) h = x;
        if (h == null) {
            c.html(404, page("房源不存在", "<h1>房源不存在</h1>"));
            return;
        }
        Map<String, Object> j = HouseCalls.json(c.store, h, null, true, false);
        String[][] rows = {{"房源编号", "serialNumber"}, {"用途", "purpose"}, {"交易", "tradeWay"}, {"状态", "state"},
                {"区域", "urbanArea"}, {"商圈", "district"}, {"楼栋", "ridgepole"}, {"楼层", "floor"}, {"总楼层", "totalFloor"},
                {"建筑面积（㎡）", "acreage"}, {"售价（万元）", "marketPrice"}, {"单价（元/㎡）", "marketArea"},
                {"租金（元/月）", "hirePrice"}, {"装修", "decorate"}, {"朝向", "toward"}, {"建房年代", "housingYear"},
                {"经纪人", "attrBrokerName"}, {"备注", "memo"}};
        StringBuilder b = new StringBuilder("<h1>" + esc(j.get("houseName")) + "</h1>");
        j.entrySet().stream().filter(e -> "photo".equals(e.getKey()))
                .forEach(e -> b.append("<img src=\"").append(c.req.getContextPath()).append(esc(e.getValue()))
                        .append("\" width=\"160\" alt=\"\">"));
        b.append("<table>");
        for (String[] r : rows)
            b.append("<tr><td>").append(r[0]).append("</td><td id=\"").append(r[1]).append("\">")
                    .append(esc(j.get(r[1]))).append("</td></tr>");
        c.html(page(String.valueOf(j.get("houseName")), b.append("</table>").toString()));
    }

    /** type + version: "0" when version is the newest build's, else that build's file name. */
    static void appUpdate(Call c) throws IOException {
        String type = c.opt("type") == null ? "android" : c.opt("type");
        Rows.Release newest = null;
        for (Rows.Release r : c.store.releases)
            if (type.equals(r.type) && (newest == null || r.date.after(newest.date))) newest = r;
        if (newest == null || newest.version.equals(c.opt("version"))) c.text("0");
        else c.text(newest.fileName);
    }

    /** The build's bytes, uncompressed. */
    static void clientUpdate(Call c) throws IOException {
        byte[] b = c.store.generated(c.req.getPathInfo());
        if (b == null) c.status(404, "not found: " + c.req.getRequestURI());
        else c.bytes("application/vnd.android.package-archive", b);
    }
}
