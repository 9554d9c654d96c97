// Part of the stand-in for the app's backend: its in-memory state (users, log-in tokens, SMS codes).
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the server knows, one per server. Methods are synchronized on the store; code that
 * changes a {@link User} directly does it inside {@code synchronized (store)}.
 */
public class Store {

    /** How long an access token stays valid (seconds), as the log-in reports it in expires_in. */
    public static final int TOKEN_SECONDS = 12 * 3600;

    /**
     * A user. Fields are named as the app reads them (uc/users/current), so Gson can write the
     * user; transient fields are never sent.
     */
    public static class User {
        public long id;
        public String phoneNumber;
        public String name;
        public String avatar = "";
        public double balance;
        public int workerScore;
        public String idcardName = "";
        public String idcardNum = "";
        /** "1" verified, "0" not. */
        public String idcardStatus = "0";
        public String faceStatus = "0";
        public String entStatus = "0";
        transient String password;
        transient String chatToken;
    }

    private static final class Session {
        final User user;
        final long expiresAt;

        Session(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** An SMS code as sent: the phone it went to and the code. */
    private static final class Sms {
        final String phone;
        final String code;

        Sms(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new HashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Sms> smsByToken = new HashMap<String, Sms>();
    private final Map<String, String> lastCodeByPhone = new HashMap<String, String>();
    private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();
    private long nextUserId = 1;

    /**
     * This server's instance of an endpoint group's own state (a class with a no-arg constructor,
     * made on first use), so each group keeps its data in its own file.
     */
    public synchronized <T> T part(Class<T> type) {
        Object part = parts.get(type);
        if (part == null) {
            try {
                part = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            parts.put(type, part);
        }
        return type.cast(part);
    }

    /** Adds a user; null when the phone is already registered. Tests may seed users with it. */
    public synchronized User addUser(String phone, String password, String name) {
        if (usersByPhone.containsKey(phone)) {
            return null;
        }
        User user = new User();
        user.id = nextUserId++;
        user.phoneNumber = phone;
        user.password = password;
        user.name = name;
        usersByPhone.put(phone, user);
        return user;
    }

    public synchronized User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    /** The user with this phone and password, or null. */
    public synchronized User checkPassword(String phone, String password) {
        User user = usersByPhone.get(phone);
        return user != null && user.password.equals(password) ? user : null;
    }

    public synchronized void setPassword(User user, String password) {
        user.password = password;
    }

    /** Moves the user to another phone; false when a user already has that phone. */
    public synchronized boolean setPhone(User user, String phone) {
        if (usersByPhone.containsKey(phone)) {
            return false;
        }
        usersByPhone.remove(user.phoneNumber);
        user.phoneNumber = phone;
        usersByPhone.put(phone, user);
        return true;
    }

    /** Starts a session for the user and returns its access token. */
    public synchronized String logIn(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        return token;
    }

    /** The user of a valid access token, or null. */
    public synchronized User userByToken(String token) {
        Session session = sessions.get(token);
        if (session != null && session.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            session = null;
        }
        return session == null ? null : session.user;
    }

    /** The user's chat (NIM) token, made on first use and kept. */
    public synchronized String chatToken(User user) {
        if (user.chatToken == null) {
            user.chatToken = UUID.randomUUID().toString().replace("-", "");
        }
        return user.chatToken;
    }

    /** Sends a new 6-digit code to the phone (printed, as the SMS gateway would) and returns its SMS token. */
    public synchronized String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        String token = UUID.randomUUID().toString();
        smsByToken.put(token, new Sms(phone, code));
        lastCodeByPhone.put(phone, code);
        System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
        return token;
    }

    /** Uses up the code if it was sent to this phone under this SMS token; false otherwise. */
    public synchronized boolean useSmsCode(String phone, String smsToken, String code) {
        Sms sms = smsToken == null ? null : smsByToken.get(smsToken);
        if (sms == null || !sms.phone.equals(phone) || !sms.code.equals(code)) {
            return false;
        }
        smsByToken.remove(smsToken);
        return true;
    }

    /** Test hook: the last code sent to the phone (used or not), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodeByPhone.get(phone);
    }
}
