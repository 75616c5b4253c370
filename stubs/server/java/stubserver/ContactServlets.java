/*
 * Part of the stand-in for the app's server (see AppServer): what the chat part asks about a
 * contact, a user by id (QueryUserByUseridServlet), and the users' avatar pictures, served under
 * their path (/upload/avatar/NAME, from data/upload/avatar/NAME). Table: users. Wire format:
 * stubs/README.md.
 */
package stubserver;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Map;

class ContactServlets {

    /** The keys of a user row that a contact answer carries (not the password, phone or email). */
    private static final String[] CONTACT_KEYS = {"userid", "account", "nickname", "sex", "position",
            "location", "avatar"};

    private static final String AVATAR_DIR = "/upload/avatar/";

    static void register(final AppServer server) {
        final Store store = server.store;

        server.add("QueryUserByUseridServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject user = store.first("users", "userid", p.get("userid"));
                JSONObject answer = new JSONObject();
                if (user != null) {
                    for (String key : CONTACT_KEYS) {
                        answer.put(key, user.optString(key));
                    }
                }
                return AppServer.json(answer);
            }
        });

        // a servlet is chosen by the last path segment, so each avatar picture is one by its file
        // name (avatar_<userid>.png, a name no other picture takes)
        for (JSONObject user : store.table("users")) {
            final String avatar = user.optString("avatar");
            if (avatar.startsWith(AVATAR_DIR)) {
                server.add(avatar.substring(AVATAR_DIR.length()), new AppServer.Servlet() {
                    public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                        InputStream in = ContactServlets.class.getResourceAsStream("/stubdata" + avatar);
                        if (in == null) {
                            throw new IllegalStateException("no picture " + avatar);
                        }
                        return new AppServer.Answer("image/png", AppServer.readAll(in));
                    }
                });
            }
        }
    }
}
