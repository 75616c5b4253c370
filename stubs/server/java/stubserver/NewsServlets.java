/*
 * Part of the stand-in for the app's server (see AppServer): news by big category (the home
 * banner's head news are category 6), all or by page, a user's collected news, the article page,
 * comments (list, add, report), collect and like with their state queries, the read and share
 * counters, and the news pictures. Tables: news and newsreplies (seeded from data/news.json and
 * data/newsreplies.json), collects, votes and users (LoginServlets' tables). The news pictures are
 * files under data/upload/news/ (one colour a news), which AppServer serves by their path. Wire
 * format: stubs/README.md.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsServlets {

    /** The keys of a news row that a news list answer carries. */
    public static final String[] NEWS_KEYS = {"news_id", "news_big_title", "news_small_title",
            "news_collect_count", "news_share_count", "news_thumbs_count", "news_image_url"};

    static void register(final AppServer server) {
        final Store store = server.store;

        server.add("QueryNewsByBigcategoryServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.json(newsList(store, p.get("newsid")));
            }
        });
        server.add("QueryNewsByBigCategoryAndPageServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.json(page(store.where("news", "news_category", p.get("newsid")), p));
            }
        });

        // a user's collected news, the latest collected first: all, or a page of them
        AppServer.Servlet byUser = new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                List<JSONObject> collected = new ArrayList<JSONObject>();
                for (JSONObject collect : store.where("collects", "userid", p.get("userid"))) {
                    JSONObject news = store.first("news", "news_id", collect.get("newsid"));
                    if (news != null) collected.add(news);
                }
                Collections.reverse(collected);
                return AppServer.json(page(collected, p));
            }
        };
        server.add("FindNewsCollectsByUserId", byUser);
        server.add("FindNewsCollectsByPageAndUserIdServlet", byUser);

        // the article page (the detail screen's web view, and the link a share sends)
        server.add("QueryNewsByNewsIdServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject news = store.first("news", "news_id", p.get("newsid"));
                String html = news == null ? html("新闻不存在", "<p>没有这条新闻。</p>") : article(news);
                return new AppServer.Answer("text/html; charset=UTF-8", html.getBytes("UTF-8"));
            }
        });

        server.add("AddNewsBrowsetimesServlet", counter(store, "news_read_count"));
        server.add("AddNewssharetimesServlet", counter(store, "news_share_count"));

        server.add("QueryNewsReplyByPageAndNewsIdServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                List<JSONObject> replies = store.where("newsreplies", "newsid", p.get("newsid"));
                JSONArray answer = new JSONArray();
                int floor = Math.max(0, number(p.get("from"), 0));
                for (JSONObject reply : range(replies, p)) {
                    answer.put(comment(store, reply, ++floor));
                }
                return AppServer.json(answer);
            }
        });

        server.add("AddNewsReplyServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                String text = p.get("newsreplybody");
                if (store.first("news", "news_id", p.get("newsid")) == null
                        || store.first("users", "userid", p.get("userid")) == null
                        || text == null || text.trim().isEmpty()) {
                    return AppServer.change(false);
                }
                store.table("newsreplies").add(new JSONObject()
                        .put("newsreplyid", String.valueOf(store.nextId("newsreplies", "newsreplyid")))
                        .put("newsid", p.get("newsid")).put("userid", p.get("userid")).put("body", text)
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                        .put("replytimes", "0"));
                return AppServer.change(true);
            }
        });

        // the detail screen's "report" on a comment: counts up the comment's reply times
        server.add("QueryAddNewsReplytimesById", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject reply = store.first("newsreplies", "newsreplyid", p.get("newsreplyid"));
                if (reply == null) return AppServer.change(false);
                reply.put("replytimes", String.valueOf(reply.optInt("replytimes") + 1));
                return AppServer.change(true);
            }
        });

        mark(server, "collects", "news_collect_count", "AddNewsCollectsServlet", "DelNewsCollectsServlet",
                "QueryNewsIsCollectServlet");
        mark(server, "votes", "news_thumbs_count", "AddNewsLikeServlet", "DelNewsLikeServlet",
                "QueryNewsIsLikeServlet");
    }

    /** The news of a big category, in the table's order, as a news list answer. */
    public static JSONArray newsList(Store store, String category) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : store.where("news", "news_category", category)) {
            list.put(newsAnswer(row));
        }
        return list;
    }

    /** One row of a news list answer. */
    public static JSONObject newsAnswer(JSONObject row) throws Exception {
        JSONObject news = new JSONObject();
        for (String key : NEWS_KEYS) {
            news.put(key, row.optString(key, ""));
        }
        return news;
    }

    /**
     * A user's mark on a news (a row userid/newsid in the table): add (no when already there or
     * the news is unknown), delete (no when not there), and is-it-there; add and delete move the
     * news row's count.
     */
    private static void mark(AppServer server, final String table, final String count, String add,
            String delete, String query) {
        final Store store = server.store;
        server.add(add, new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject news = store.first("news", "news_id", p.get("newsid"));
                String user = p.get("userid");
                if (news == null || user == null || user.isEmpty() || find(store, table, p) != null) {
                    return AppServer.change(false);
                }
                store.table(table).add(new JSONObject().put("userid", user).put("newsid", p.get("newsid")));
                news.put(count, String.valueOf(news.optInt(count) + 1));
                return AppServer.change(true);
            }
        });
        server.add(delete, new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject row = find(store, table, p);
                if (row == null) return AppServer.change(false);
                store.table(table).remove(row);
                JSONObject news = store.first("news", "news_id", p.get("newsid"));
                if (news != null) news.put(count, String.valueOf(Math.max(0, news.optInt(count) - 1)));
                return AppServer.change(true);
            }
        });
        server.add(query, new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                return AppServer.change(find(store, table, p) != null);
            }
        });
    }

    private static JSONObject find(Store store, String table, Map<String, String> p) {
        for (JSONObject row : store.where(table, "userid", p.get("userid"))) {
            if (row.optString("newsid").equals(p.get("newsid"))) return row;
        }
        return null;
    }

    /** Counts up a news row's field; no when the news is unknown. */
    private static AppServer.Servlet counter(final Store store, final String field) {
        return new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject news = store.first("news", "news_id", p.get("newsid"));
                if (news == null) return AppServer.change(false);
                news.put(field, String.valueOf(news.optInt(field) + 1));
                return AppServer.change(true);
            }
        };
    }

    /** The rows from the body's "from" on, at most "count" of them; without those keys, all. */
    private static List<JSONObject> range(List<JSONObject> rows, Map<String, String> p) {
        int from = Math.min(rows.size(), Math.max(0, number(p.get("from"), 0)));
        int count = Math.max(0, number(p.get("count"), rows.size()));
        return rows.subList(from, (int) Math.min(rows.size(), (long) from + count));
    }

    /** The rows' range (see range) as a news list answer. */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) throws Exception {
        JSONArray answer = new JSONArray();
        for (JSONObject row : range(rows, p)) {
            answer.put(newsAnswer(row));
        }
        return answer;
    }

    private static JSONObject comment(Store store, JSONObject reply, int floor) throws Exception {
        JSONObject user = store.first("users", "userid", reply.opt("userid"));
        return new JSONObject()
                .put("comment_id", reply.optString("newsreplyid"))
                .put("nick_name", user == null ? "" : user.optString("nickname"))
                .put("floor", String.valueOf(floor))
                .put("date_time", reply.optString("time"))
                .put("content", reply.optString("body"))
                .put("avatar", user == null ? "" : user.optString("avatar"));
    }

    private static String article(JSONObject news) {
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(escape(news.optString("news_big_title"))).append("</h1>\n");
        body.append("<p class=\"date\">").append(escape(news.optString("news_date"))).append("</p>\n");
        // relative to the page's address, so the picture comes from the same server
        String picture = news.optString("news_image_url");
        body.append("<img src=\"upload/news/").append(escape(picture.substring(picture.lastIndexOf('/') + 1)))
                .append("\" width=\"100%\">\n");
        for (String paragraph : news.optString("news_content").split("\n")) {
            body.append("<p>").append(escape(paragraph)).append("</p>\n");
        }
        return html(news.optString("news_big_title"), body.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
