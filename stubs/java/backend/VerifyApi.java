// Part of the stand-in for the app's backend: certification (identity, face, enterprise).
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class VerifyApi {

    /** GB 11643: the weights of the first 17 digits and the check character for sum mod 11. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    /** A user's enterprise certification: the licence photo, then the enterprise and legal person. */
    public static final class Enterprise {
        public String licence;
        public String entName;
        public String entNum;
        public String idcardName;
        public String idcardNum;
    }

    /** This server's certifications by user; changed inside {@code synchronized (store)}. */
    public static final class Verifications {
        /** The ID card photos (front, back) sent with the accepted ID number. */
        public final Map<Store.User, String[]> idcardPhotos = new HashMap<Store.User, String[]>();
        public final Map<Store.User, Enterprise> enterprises = new HashMap<Store.User, Enterprise>();
    }

    private VerifyApi() {
    }

    static void install(BackendServer server) {
        server.route("common/verify/card", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                card(call);
            }
        });
        server.route("common/verify/addLicense", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                addLicense(call);
            }
        });
        server.route("common/verify/addLeagl", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                addLegal(call);
            }
        });
    }

    private static String field(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    /** Why the ID number is not of the GB 11643 form, or null when it is. */
    static String idNumberFault(String num) {
        if (!num.matches("\\d{17}[\\dXx]")) {
            return "身份证号应为18位";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (num.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(num.charAt(17)) ? null : "身份证号校验位不正确";
    }

    /**
     * {idcardName, idcardNum, filePathFront, filePathBack}. A refusal carries its reason in
     * data.msg; an accepted number marks the user's identity verified.
     */
    static void card(Call call) throws Exception {
        Store.User user = call.user();
        JsonObject body = call.json();
        String num = field(body, "idcardNum");
        String fault = idNumberFault(num);
        if (fault != null) {
            refuse(call, fault);
            return;
        }
        Store store = call.store();
        synchronized (store) {
            user.idcardName = field(body, "idcardName");
            user.idcardNum = num.toUpperCase();
            user.idcardStatus = "1";
            store.part(Verifications.class).idcardPhotos.put(user,
                    new String[]{field(body, "filePathFront"), field(body, "filePathBack")});
        }
        call.ok(null);
    }

    /** Refuses a certification with its reason in data.msg. */
    private static void refuse(Call call, String fault) {
        JsonObject reason = new JsonObject();
        reason.addProperty("msg", fault);
        call.reply(200, false, "认证失败", reason);
    }

    /** The user's enterprise record, made on first use; called inside {@code synchronized (store)}. */
    private static Enterprise enterprise(Store store, Store.User user) {
        Map<Store.User, Enterprise> enterprises = store.part(Verifications.class).enterprises;
        if (!enterprises.containsKey(user)) {
            enterprises.put(user, new Enterprise());
        }
        return enterprises.get(user);
    }

    /** {filePath}: the uploaded licence; it marks the user's enterprise verified. */
    static void addLicense(Call call) throws Exception {
        Store.User user = call.user();
        String path = field(call.json(), "filePath");
        if (path.isEmpty()) {
            call.fail("请先上传营业执照");
            return;
        }
        Store store = call.store();
        synchronized (store) {
            enterprise(store, user).licence = path;
            user.entStatus = "1";
        }
        call.ok(null);
    }

    /**
     * {entName, entNum, idcardName, idcardNum}, taken only after the licence. All four are
     * needed and the ID number follows card's rule; an accepted legal person marks the identity
     * verified (idcardStatus, which the enterprise page reads for this step).
     */
    static void addLegal(Call call) throws Exception {
        Store.User user = call.user();
        JsonObject body = call.json();
        String num = field(body, "idcardNum");
        String fault = field(body, "entName").isEmpty() || field(body, "entNum").isEmpty()
                || field(body, "idcardName").isEmpty() ? "请完善企业信息" : idNumberFault(num);
        if (fault != null) {
            refuse(call, fault);
            return;
        }
        Store store = call.store();
        synchronized (store) {
            if (!"1".equals(user.entStatus)) {
                call.fail("请先上传营业执照");
                return;
            }
            Enterprise enterprise = enterprise(store, user);
            enterprise.entName = field(body, "entName");
            enterprise.entNum = field(body, "entNum");
            enterprise.idcardName = field(body, "idcardName");
            enterprise.idcardNum = num.toUpperCase();
            user.idcardStatus = "1";
        }
        call.ok(null);
    }
}
