/*
 * Part of the stand-in for the app's server (see AppServer): what the chat part asks about a
 * contact, a user by id (QueryUserByUseridServlet). The users' avatar pictures are files under
 * data/upload/avatar/, which AppServer serves by their path. Table: users. Wire format:
 * stubs/README.md.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;

class ContactServlets {

    /** The keys of a user row that a contact answer carries (not the password, phone or email). */
    private static final String[] CONTACT_KEYS = {"userid", "account", "nickname", "sex", "position",
            "location", "avatar"};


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
    }
}
