// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// Employees (profile, contact list, password change) and one-to-one chat messages, plus the
// unread-message call of the polling service (getNewMessage).
package erpstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageCalls {
    private MessageCalls() {}

    static final String PRIVATE_MESSAGE = "私人消息";

    static void register(ErpServlet s) {
        s.route("GET,POST", "/mobile/employee!getEmployeeInfo.action", MessageCalls::getEmployeeInfo);
        s.route("GET,POST", "/mobile/employee!getEmployeeList.action", MessageCalls::getEmployeeList);
        s.route("POST", "/mobile/employee!changePassword.action", MessageCalls::changePassword);
        s.route("GET,POST", "/mobile/message!getChatMessageList.action", MessageCalls::getChatMessageList);
        s.route("GET,POST", "/mobile/message!msgOk.action", MessageCalls::msgOk);
        s.route("POST", "/mobile/message!sendMsg.action", MessageCalls::sendMsg);
        s.route("GET,POST", "/mobile/message!getNewMessage.action", MessageCalls::getNewMessage);
    }

    /** [Employee] of empId (same company), [] when unknown. */
    static void getEmployeeInfo(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        List<Object> out = new ArrayList<>();
        Store.Employee e = c.store.employee(c.optInt("empId"));
        if (e != null && e.companyId.equals(me.companyId)) out.add(e.toJson());
        c.json(out);
    }

    /** Every employee of the company. */
    static void getEmployeeList(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        List<Object> out = new ArrayList<>();
        for (Store.Employee e : c.store.employees(me.companyId)) out.add(e.toJson());
        c.json(out);
    }

    /** pwd = MD5(old), newPwd = MD5(new): "ok" or a message. */
    static void changePassword(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        String newPwd = c.opt("newPwd");
        if (!me.passwordMatches(c.opt("pwd"))) {
            c.text("原密码错误");
        } else if (newPwd == null || !newPwd.matches("[0-9a-fA-F]{32}")) {
            c.text("新密码格式错误");
        } else {
            me.passwordMd5 = newPwd.toLowerCase();
            me.password = null;
            c.text("ok");
        }
    }

    /** ChatMessage JSON plus the recipient empId. */
    static Map<String, Object> json(Store st, Rows.Message m) {
        Map<String, Object> j = new LinkedHashMap<>();
        Store.put(j, "id", m.id);
        Store.put(j, "authorId", m.authorId);
        Store.put(j, "authorName", st.employeeName(m.authorId));
        Store.put(j, "empId", m.empId);
        Store.put(j, "content", m.content == null ? "" : m.content);
        Store.put(j, "msgType", m.msgType);
        Store.put(j, "send", m.send);
        return j;
    }

    /** The conversation of userId (the session's employee) with empId, oldest first. */
    static void getChatMessageList(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Integer other = c.optInt("empId");
        List<Rows.Message> rows = new ArrayList<>();
        for (Rows.Message m : c.store.messages)
            if (me.id.equals(m.authorId) && m.empId.equals(other) || m.authorId.equals(other) && me.id.equals(m.empId))
                rows.add(m);
        rows.sort(Comparator.comparing((Rows.Message m) -> m.send).thenComparing(m -> m.id));
        List<Object> out = new ArrayList<>();
        for (Rows.Message m : rows) out.add(json(c.store, m));
        c.json(out);
    }

    /** Marks the messages from empId to me as read. */
    static void msgOk(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Integer other = c.optInt("empId");
        for (Rows.Message m : c.store.messages) if (m.authorId.equals(other) && me.id.equals(m.empId)) m.read = true;
        c.text("ok");
    }

    /** authorId (= me) -> empId: content (or msgFile); "ok". */
    static void sendMsg(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store.Employee to = c.store.employee(c.optInt("empId"));
        String content = c.opt("content") != null ? c.opt("content") : c.opt("msgFile");
        if (to == null || !to.companyId.equals(me.companyId)) {
            c.text("接收人不存在！");
        } else if (content == null) {
            c.text("消息内容不能为空！");
        } else {
            Rows.Message m = new Rows.Message();
            m.id = c.store.nextId();
            m.authorId = me.id;
            m.empId = to.id;
            m.content = content;
            m.msgType = PRIVATE_MESSAGE;
            m.send = new Date();
            c.store.messages.add(m);
            c.text("ok");
        }
    }

    /**
     * Polling service: the unread messages to userId (the session's employee), oldest first, as
     * ChatMessage items plus what a LinkMessage needs: dfId (the author's id as text), name,
     * userId, photoPath (the author's) and newCount 1 (this message: the client adds one per message
     * to its conversation's count). They stay unread until msgOk.
     */
    static void getNewMessage(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        List<Rows.Message> rows = new ArrayList<>();
        for (Rows.Message m : c.store.messages) if (me.id.equals(m.empId) && !m.read) rows.add(m);
        rows.sort(Comparator.comparing((Rows.Message m) -> m.send).thenComparing(m -> m.id));
        List<Object> out = new ArrayList<>();
        for (Rows.Message m : rows) {
            Map<String, Object> j = json(c.store, m);
            Store.Employee author = c.store.employee(m.authorId);
            j.put("dfId", String.valueOf(m.authorId));
            Store.put(j, "name", author == null ? null : author.name);
            j.put("userId", me.id);
            Store.put(j, "photoPath", author == null ? null : author.photoPath);
            j.put("newCount", 1);
            out.add(j);
        }
        c.json(out);
    }
}
