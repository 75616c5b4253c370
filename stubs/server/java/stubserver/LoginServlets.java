/*
 * Part of the stand-in for the app's server (see AppServer): accounts, login, register, QQ openid
 * binding, password reset, and a user's collected and voted news ids. Tables: users, qqlogins,
 * collects, votes (seeded from data/), sms (the reset messages sent). Wire format: stubs/README.md.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;

class LoginServlets {

    /** The keys of a user row that a user answer carries (all but email). */
    private static final String[] USER_KEYS = {"userid", "account", "password", "nickname", "sex",
            "position", "phonenumber", "location", "avatar"};

    private static final Random RANDOM = new Random();

    static void register(final AppServer server) {
        final Store store = server.store;

        server.add("QueryUserInfoByPwdNameServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject user = store.first("users", "account", p.get("account"));
                boolean ok = user != null && user.getString("password").equals(p.get("password"));
                return AppServer.json(ok ? userAnswer(user) : new JSONObject());
            }
        });

        server.add("AddUserServlrt", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                if (missing(p, "account", "password", "phoneNumber", "email")
                        || store.first("users", "account", p.get("account")) != null) {
                    return AppServer.change(false);
                }
                addUser(store, p, p.get("password"));
                return AppServer.change(true);
            }
        });

        server.add("QueryUserByOpenidServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject bound = store.first("qqlogins", "openid", p.get("openId"));
                JSONObject user = bound == null ? null : store.first("users", "userid", bound.get("userid"));
                return AppServer.json(user == null ? new JSONObject() : userAnswer(user));
            }
        });

        server.add("AddQQLoginMapServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                if (missing(p, "account", "phoneNumber", "email", "openId")
                        || store.first("users", "account", p.get("account")) != null
                        || store.first("qqlogins", "openid", p.get("openId")) != null) {
                    return AppServer.json(new JSONObject());
                }
                // a QQ account has no password of its own; the chat sign-in gets a generated one
                JSONObject user = addUser(store, p, "qq-" + Integer.toHexString(RANDOM.nextInt()));
                store.table("qqlogins").add(new JSONObject().put("openid", p.get("openId"))
                        .put("userid", user.get("userid")));
                return AppServer.json(userAnswer(user));
            }
        });

        server.add("UpdatePasswordByMessage", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject user = store.first("users", "account", p.get("username"));
                if (user == null) {
                    return AppServer.change(false);
                }
                // a new password, sent by text message to the account's phone
                String password = String.format("%06d", RANDOM.nextInt(1000000));
                user.put("password", password);
                store.table("sms").add(new JSONObject().put("phonenumber", user.optString("phonenumber"))
                        .put("text", "您的新密码是 " + password));
                return AppServer.change(true);
            }
        });

        server.add("GetNewsCollectsByUserIdServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.json(newsIds(store, "collects", p.get("userid")));
            }
        });

        server.add("GetNewsVotesByUserIdServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.json(newsIds(store, "votes", p.get("userid")));
            }
        });
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            String value = p.get(key);
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Adds a user row from the register or bind form (camelCase keys) and returns it. */
    private static JSONObject addUser(Store store, Map<String, String> p, String password) throws Exception {
        String nick = p.get("nickName");
        JSONObject user = new JSONObject()
                .put("userid", String.valueOf(store.nextId("users", "userid")))
                .put("account", p.get("account"))
                .put("password", password)
                .put("nickname", nick == null || nick.trim().isEmpty() ? p.get("account") : nick)
                .put("sex", "").put("position", "")
                .put("phonenumber", p.get("phoneNumber"))
                .put("email", p.get("email"))
                .put("location", "").put("avatar", "");
        store.table("users").add(user);
        return user;
    }

    private static JSONObject userAnswer(JSONObject user) throws Exception {
        JSONObject answer = new JSONObject();
        for (String key : USER_KEYS) {
            answer.put(key, user.optString(key));
        }
        return answer;
    }

    private static JSONArray newsIds(Store store, String table, String userId) throws Exception {
        JSONArray ids = new JSONArray();
        for (JSONObject row : store.where(table, "userid", userId)) {
            ids.put(new JSONObject().put("newsid", row.getString("newsid")));
        }
        return ids;
    }
}
