// Part of the stand-in for the app's backend: the user centre (profile, name, password, phone, uploads, complaints).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UserApi {

    /** A complaint or suggestion as sent from the complaints screen. */
    public static final class Complaint {
        public Store.User user;
        public String content;
        public String phone;
    }

    /** This server's complaints, oldest first. */
    public static final class Complaints {
        public final List<Complaint> list = new ArrayList<Complaint>();
    }

    private UserApi() {
    }

    static void install(BackendServer server) {
        server.route("uc/users/current", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                current(call);
            }
        });
        server.route("uc/users/updatePassword", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                updatePassword(call);
            }
        });
        server.route("uc/users/changePhone", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                changePhone(call);
            }
        });
        server.route("uc/users/changeName", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                changeName(call);
            }
        });
        server.route("common/upload", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                upload(call);
            }
        });
        server.route("common/complaint/add", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                addComplaint(call);
            }
        });
    }

    /** The logged-in user, with the fields of Store.User. */
    static void current(Call call) {
        Store.User user = call.user();
        JsonElement data;
        synchronized (call.store()) {
            data = Call.GSON.toJsonTree(user);
        }
        call.ok(data);
    }

    /** {oldPassword, password}; the old password must be the user's. */
    static void updatePassword(Call call) throws Exception {
        Store.User user = call.user();
        JsonObject body = call.json();
        String old = body.has("oldPassword") ? body.get("oldPassword").getAsString() : null;
        String password = body.has("password") ? body.get("password").getAsString() : "";
        Store store = call.store();
        synchronized (store) {
            if (store.checkPassword(user.phoneNumber, old) != user) {
                call.fail("原密码错误");
            } else if (password.isEmpty()) {
                call.fail("新密码不能为空");
            } else {
                store.setPassword(user, password);
                call.ok(null);
            }
        }
    }

    /** Form phone, code, token (the SMS token of the code sent to the new phone). */
    static void changePhone(Call call) throws Exception {
        Store.User user = call.user();
        Map<String, String> form = call.form();
        String phone = form.get("phone");
        Store store = call.store();
        synchronized (store) {
            if (phone == null || phone.isEmpty()) {
                call.fail("手机号不能为空");
            } else if (store.userByPhone(phone) != null) {
                call.fail("该手机号已注册");
            } else if (!store.useSmsCode(phone, form.get("token"), form.get("code"))) {
                call.fail("验证码错误");
            } else {
                store.setPhone(user, phone);
                call.ok(null);
            }
        }
    }

    /** ?name=; the name may not be empty. */
    static void changeName(Call call) {
        Store.User user = call.user();
        String name = call.query("name");
        if (name == null || name.trim().isEmpty()) {
            call.fail("名字不能为空");
            return;
        }
        synchronized (call.store()) {
            user.name = name.trim();
        }
        call.ok(null);
    }

    /** Multipart, field "file"; data is the URL the file is served at. */
    static void upload(Call call) throws Exception {
        call.user();
        for (Call.Part part : call.parts()) {
            if ("file".equals(part.name)) {
                call.ok(Files.save(call, part.filename, part.data));
                return;
            }
        }
        call.fail("没有文件");
    }

    /** {content, phone}; both must be given. */
    static void addComplaint(Call call) throws Exception {
        Store.User user = call.user();
        JsonObject body = call.json();
        Complaint complaint = new Complaint();
        complaint.user = user;
        complaint.content = body.has("content") ? body.get("content").getAsString().trim() : "";
        complaint.phone = body.has("phone") ? body.get("phone").getAsString().trim() : "";
        if (complaint.content.isEmpty() || complaint.phone.isEmpty()) {
            call.fail("内容和手机号不能为空");
            return;
        }
        Complaints complaints = call.store().part(Complaints.class);
        synchronized (complaints) {
            complaints.list.add(complaint);
        }
        call.ok(null);
    }
}
