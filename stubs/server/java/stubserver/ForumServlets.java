/*
 * Part of the stand-in for the app's server (see AppServer): the forum. Topics by page, posting a
 * topic, a topic's replies by page, replying, reporting a topic or a reply, collecting a topic and
 * its read counter. Tables: forum_topics, forum_replies, forum_collects (seeded from data/), users
 * (the writers' nick names and avatars). Wire format: stubs/README.md.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ForumServlets {

    static void register(final AppServer server) {
        final Store store = server.store;

        server.add("QueryForumByPageServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                List<JSONObject> topics = new ArrayList<JSONObject>(store.table("forum_topics"));
                // newest first
                Collections.sort(topics, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("forumid") - a.optInt("forumid");
                    }
                });
                JSONArray answer = new JSONArray();
                for (JSONObject topic : page(topics, p, 5)) {
                    JSONObject user = store.first("users", "userid", topic.optString("userid"));
                    answer.put(new JSONObject()
                            .put("forum_id", topic.optString("forumid"))
                            .put("user_id", topic.optString("userid"))
                            .put("title", topic.optString("title"))
                            .put("content", topic.optString("body"))
                            .put("nick_name", nickName(user))
                            .put("avatar", avatar(server, user))
                            .put("comment_count", String.valueOf(replies(store, topic.optString("forumid")).size()))
                            .put("read_count", String.valueOf(topic.optInt("browsetimes")))
                            .put("post_time", topic.optString("posttime")));
                }
                return AppServer.json(answer);
            }
        });

        // the app separates the fields with "&&"; AppServer skips the empty pair
        server.add("AddForumServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                if (blank(p, "forumtitle") || blank(p, "forumbody")
                        || store.first("users", "userid", p.get("userid")) == null) {
                    return AppServer.change(false);
                }
                store.table("forum_topics").add(new JSONObject()
                        .put("forumid", String.valueOf(store.nextId("forum_topics", "forumid")))
                        .put("userid", p.get("userid"))
                        .put("title", p.get("forumtitle").trim())
                        .put("body", p.get("forumbody").trim())
                        .put("posttime", now())
                        .put("browsetimes", 0)
                        .put("reports", 0));
                return AppServer.change(true);
            }
        });

        // the topic itself is not among its replies; floors count from 1 in posting order
        server.add("QueryForumReplyByPageAndForumidServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                List<JSONObject> replies = replies(store, p.get("forumid"));
                int from = number(p.get("from"), 0);
                JSONArray answer = new JSONArray();
                int floor = Math.max(from, 0);
                for (JSONObject reply : page(replies, p, 10)) {
                    floor++;
                    JSONObject user = store.first("users", "userid", reply.optString("userid"));
                    answer.put(new JSONObject()
                            .put("comment_id", reply.optString("replyid"))
                            .put("nick_name", nickName(user))
                            .put("floor", String.valueOf(floor))
                            .put("date_time", reply.optString("posttime"))
                            .put("content", reply.optString("body"))
                            .put("avatar", avatar(server, user)));
                }
                return AppServer.json(answer);
            }
        });

        server.add("QueryAddForumReply", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                if (blank(p, "forumreplybody") || store.first("forum_topics", "forumid", p.get("forumid")) == null
                        || store.first("users", "userid", p.get("userid")) == null) {
                    return AppServer.change(false);
                }
                store.table("forum_replies").add(new JSONObject()
                        .put("replyid", String.valueOf(store.nextId("forum_replies", "replyid")))
                        .put("forumid", p.get("forumid"))
                        .put("userid", p.get("userid"))
                        .put("body", p.get("forumreplybody"))
                        .put("posttime", now())
                        .put("replytimes", 0));
                return AppServer.change(true);
            }
        });

        server.add("AddForumReportServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(raise(store.first("forum_topics", "forumid", p.get("forumid")), "reports"));
            }
        });

        // "report" of a reply raises its counter (BaseURL calls it the reply's heat)
        server.add("QueryAddForumReplytimesById", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(raise(store.first("forum_replies", "replyid", p.get("forumreplyid")),
                        "replytimes"));
            }
        });

        server.add("addForumBrowsetimesServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(raise(store.first("forum_topics", "forumid", p.get("forumid")),
                        "browsetimes"));
            }
        });

        server.add("QueryForumIsCollectServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(collect(store, p) != null);
            }
        });

        // collecting a collected topic again is no error
        server.add("AddForumCollectServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                if (store.first("forum_topics", "forumid", p.get("forumid")) == null
                        || store.first("users", "userid", p.get("userid")) == null) {
                    return AppServer.change(false);
                }
                if (collect(store, p) == null) {
                    store.table("forum_collects").add(new JSONObject().put("userid", p.get("userid"))
                            .put("forumid", p.get("forumid")));
                }
                return AppServer.change(true);
            }
        });

        server.add("delForumCollectServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(store.table("forum_collects").remove(collect(store, p)));
            }
        });
    }

    /** The rows from the "from" parameter, at most "count" (default given) of them. */
    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p, int defaultCount) {
        int from = Math.max(number(p.get("from"), 0), 0);
        int count = Math.max(number(p.get("count"), defaultCount), 0);
        if (from >= rows.size()) {
            return new ArrayList<JSONObject>();
        }
        return rows.subList(from, Math.min(rows.size(), from + count));
    }

    /** The topic's replies in posting order. */
    private static List<JSONObject> replies(Store store, String forumId) {
        List<JSONObject> replies = store.where("forum_replies", "forumid", forumId);
        Collections.sort(replies, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("replyid") - b.optInt("replyid");
            }
        });
        return replies;
    }

    private static JSONObject collect(Store store, Map<String, String> p) {
        for (JSONObject row : store.where("forum_collects", "forumid", p.get("forumid"))) {
            if (row.optString("userid").equals(p.get("userid"))) return row;
        }
        return null;
    }

    /** Adds one to the row's counter; false when there is no row. */
    private static boolean raise(JSONObject row, String counter) throws Exception {
        if (row == null) return false;
        row.put(counter, row.optInt(counter) + 1);
        return true;
    }

    private static String nickName(JSONObject user) {
        if (user == null) return "";
        String nick = user.optString("nickname");
        return nick.isEmpty() ? user.optString("account") : nick;
    }

    /** The user's avatar as a full address on this server, or "" when the user has none. */
    private static String avatar(AppServer server, JSONObject user) {
        String path = user == null ? "" : user.optString("avatar");
        return path.startsWith("/") ? server.address() + "/alviria" + path : "";
    }

    private static boolean blank(Map<String, String> p, String key) {
        return p.get(key) == null || p.get(key).trim().isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
