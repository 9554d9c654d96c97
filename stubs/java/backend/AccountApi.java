// Part of the stand-in for the app's backend: the account endpoints (log-in, SMS codes, chat token,
// register, password reset) as LoginActivity, RegisterActivity and FindPwdActivity call them.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class AccountApi {

    private AccountApi() {
    }

    static void install(BackendServer server) {
        server.route("auth/oauth/token", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                token(call);
            }
        });
        server.route("vcc/token", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                sendSms(call);
            }
        });
        server.route("chat/chat/getToken", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                chatToken(call);
            }
        });
        server.route("uc/register/add", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                register(call);
            }
        });
        server.route("uc/users/resetPassword", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                resetPassword(call);
            }
        });
    }

    /**
     * JSON body: log-in by username (the phone) and password, or by SMS code (auth_type=sms).
     * Answers the flat OAuth token object; a refusal is HTTP 400 with an OAuth error object.
     */
    static void token(Call call) throws Exception {
        Store store = call.store();
        JsonObject body = call.json();
        String phone = text(body, "username");
        Store.User user;
        if ("sms".equals(text(body, "auth_type"))) {
            user = store.userByPhone(phone);
            if (user != null && !store.useSmsCode(phone, text(body, "sms_token"), text(body, "sms_code"))) {
                user = null;
            }
        } else {
            user = store.checkPassword(phone, text(body, "password"));
        }
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("error", "invalid_grant");
            answer.addProperty("error_description", "用户名或密码错误");
            call.send(400, answer);
            return;
        }
        answer.addProperty("access_token", store.logIn(user));
        answer.addProperty("token_type", Call.BEARER);
        // No endpoint takes refresh tokens; the app only stores this one.
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        answer.addProperty("expires_in", Store.TOKEN_SECONDS);
        call.send(200, answer);
    }

    /** Sends a code to the phone in "subject"; data is the SMS token that goes with it. */
    static void sendSms(Call call) {
        String phone = call.query("subject");
        if (phone == null || phone.isEmpty()) {
            call.fail("手机号不能为空");
            return;
        }
        call.ok(call.store().sendSms(phone));
    }

    /** The logged-in user's chat account {accid, chatToken}. */
    static void chatToken(Call call) {
        Store.User user = call.user();
        JsonObject data = new JsonObject();
        data.addProperty("accid", "hdd" + user.id);
        data.addProperty("chatToken", call.store().chatToken(user));
        call.ok(data);
    }

    /** Form password, phoneNumber, smsCode, smsToken. */
    static void register(Call call) throws Exception {
        Map<String, String> form = call.form();
        String phone = form.get("phoneNumber");
        String password = form.get("password");
        Store store = call.store();
        synchronized (store) {
            if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
                call.fail("手机号和密码不能为空");
            } else if (store.userByPhone(phone) != null) {
                call.fail("该手机号已注册");
            } else if (!store.useSmsCode(phone, form.get("smsToken"), form.get("smsCode"))) {
                call.fail("验证码错误");
            } else {
                store.addUser(phone, password, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                call.ok(null);
            }
        }
    }

    /** Form token (the SMS token), password, phone, code; no log-in needed. */
    static void resetPassword(Call call) throws Exception {
        Map<String, String> form = call.form();
        String phone = form.get("phone");
        String password = form.get("password");
        Store store = call.store();
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            call.fail("该手机号未注册");
        } else if (password == null || password.isEmpty()) {
            call.fail("密码不能为空");
        } else if (!store.useSmsCode(phone, form.get("token"), form.get("code"))) {
            call.fail("验证码错误");
        } else {
            store.setPassword(user, password);
            call.ok(null);
        }
    }

    /** A string field of a JSON body; null when absent. */
    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
