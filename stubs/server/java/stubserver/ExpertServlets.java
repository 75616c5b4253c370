/*
 * Part of the stand-in for the app's server (see AppServer): the experts, a page of them
 * (QueryPageExpertServlet) with their photos (files under data/upload/expert/, which AppServer serves by their path),
 * and who follows whom: the state (QueryExpertIsAttention), follow
 * (QueryAddUserAttentionExpertServlet) and unfollow (QueryDelUserAttentionExpertById). Tables:
 * experts, expert_follows. POST stub_experts with rows=<JSON array> replaces the experts, so a test
 * can change what the next page says. Wire format: stubs/README.md.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

class ExpertServlets {


    static void register(final AppServer server) {
        final Store store = server.store;

        server.add("QueryPageExpertServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                int from = Integer.parseInt(p.get("from"));
                int count = Integer.parseInt(p.get("count"));
                List<JSONObject> experts = store.table("experts");
                JSONArray page = new JSONArray();
                for (int i = Math.max(from, 0); i < experts.size() && i < from + count; i++) {
                    page.put(experts.get(i));
                }
                return AppServer.json(page);
            }
        });

        server.add("QueryExpertIsAttention", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(follow(store, p) != null);
            }
        });

        // yes when the user follows the expert afterwards (a second follow is stored once); no for
        // an unknown user or expert
        server.add("QueryAddUserAttentionExpertServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                String user = p.get("userid");
                String expert = p.get("expertid");
                if (store.first("users", "userid", user) == null
                        || store.first("experts", "expert_id", expert) == null) {
                    return AppServer.change(false);
                }
                if (follow(store, p) == null) {
                    store.table("expert_follows").add(new JSONObject().put("userid", user).put("expertid", expert));
                }
                return AppServer.change(true);
            }
        });

        // yes when a follow was removed
        server.add("QueryDelUserAttentionExpertById", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(store.table("expert_follows").remove(follow(store, p)));
            }
        });

        server.add("stub_experts", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONArray rows = new JSONArray(p.get("rows"));
                List<JSONObject> experts = store.table("experts");
                experts.clear();
                for (int i = 0; i < rows.length(); i++) experts.add(rows.getJSONObject(i));
                return AppServer.text("ok");
            }
        });
    }

    /** The follow row of the request's userid and expertid, or null. */
    private static JSONObject follow(Store store, Map<String, String> p) {
        for (JSONObject row : store.where("expert_follows", "userid", p.get("userid"))) {
            if (row.optString("expertid").equals(p.get("expertid"))) return row;
        }
        return null;
    }
}
