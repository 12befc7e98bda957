// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// House photos: list, upload (multipart fileList0..n), delete, and the image files (no session).
package erpstub;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Part;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PhotoCalls {
    private PhotoCalls() {}

    static void register(ErpServlet s) {
        s.route("GET,POST", "/mobile/house!getHouseHomeImage.action", PhotoCalls::getHouseHomeImage);
        s.route("POST", "/mobile/photo!upPhoto.action", PhotoCalls::upPhoto);
        s.route("GET,POST", "/mobile/photo!removePhoto.action", PhotoCalls::removePhoto);
        s.prefix("GET", "/upload/", PhotoCalls::image);
    }

    /** flag=all: every photo of house id; otherwise only the cover (the first). */
    static void getHouseHomeImage(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        List<Object> out = new ArrayList<>();
        Rows.House h = c.store.house(me.companyId, c.optInt("id"));
        if (h != null) {
            for (Rows.Photo p : c.store.photos(h.id)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", p.id);
                m.put("photo", p.path);
                out.add(m);
                if (!"all".equals(c.opt("flag"))) break;
            }
        }
        c.json(out);
    }

    /** Multipart houseId + fileList0..n: stores the files (temp dir) as photos of the house; "1". */
    static void upPhoto(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        List<Part> files = new ArrayList<>();
        try {
            for (int i = 0; ; i++) {
                Part part = c.req.getPart("fileList" + i);
                if (part == null) break;
                files.add(part);
            }
        } catch (ServletException | IllegalStateException e) {
            c.text("error:上传数据有误：" + e.getMessage());
            return;
        }
        Rows.House h = st.house(me.companyId, c.optInt("houseId"));
        if (h == null) {
            c.text("error:房源不存在！");
            return;
        }
        if (!me.id.equals(h.attrBroker)) {
            c.text("error:不是您的房源不能上传图片！");
            return;
        }
        if (files.isEmpty()) {
            c.text("error:没有上传的图片！");
            return;
        }
        Path dir = st.uploadDir().resolve("house").resolve(String.valueOf(h.id));
        Files.createDirectories(dir);
        for (Part part : files) {
            Rows.Photo p = new Rows.Photo();
            p.id = st.nextId();
            p.houseId = h.id;
            p.uploader = me.id;
            String name = p.id + "." + extension(part.getSubmittedFileName());
            p.file = dir.resolve(name);
            try (InputStream in = part.getInputStream()) {
                Files.copy(in, p.file, StandardCopyOption.REPLACE_EXISTING);
            }
            p.path = "/upload/house/" + h.id + "/" + name;
            st.photos.add(p);
        }
        c.text("1");
    }

    static String extension(String fileName) {
        String ext = fileName == null || fileName.lastIndexOf('.') < 0 ? ""
                : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return ext.matches("jpe?g|png|gif|webp|bmp") ? ext : "jpg";
    }

    /** ids=12,15, (trailing comma, "null" tokens skipped): deletes the company's photos and files. */
    static void removePhoto(Call c) throws IOException {
        Store.Employee me = c.employee();
        if (me == null) return;
        Store st = c.store;
        String ids = c.opt("ids");
        if (ids != null) {
            for (String t : ids.split(",")) {
                Integer id = Store.toInt(t);
                if (id == null) continue;
                st.photos.removeIf(p -> {
                    boolean gone = p.id.equals(id) && st.house(me.companyId, p.houseId) != null;
                    if (gone && p.file != null) p.file.toFile().delete();
                    return gone;
                });
            }
        }
        c.text("ok");
    }

    /** GET /upload/...: an uploaded file, or the generated PNG of a seeded photo / employee photo. */
    static void image(Call c) throws IOException {
        String path = c.req.getPathInfo();
        for (Rows.Photo p : c.store.photos) {
            if (p.file != null && p.path.equals(path) && Files.isRegularFile(p.file)) {
                c.bytes(contentType(p.path), Files.readAllBytes(p.file));
                return;
            }
        }
        boolean seededPhoto = c.store.photos.stream().anyMatch(p -> p.path.equals(path));
        boolean employeePhoto = c.store.employees(null).stream().anyMatch(e -> path.equals(e.photoPath));
        byte[] b = c.store.generated(path);
        if (b != null && (seededPhoto || employeePhoto)) c.bytes("image/png", b);
        else c.status(404, "not found: " + c.req.getRequestURI());
    }

    static String contentType(String path) {
        String ext = extension(path);
        return ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "image/" + ext;
    }
}
