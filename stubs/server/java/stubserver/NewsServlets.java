/*
 * Part of the stand-in for the app's server (see AppServer): news by big category (the home
 * banner's head news are category 6) and the news pictures. Table: news (seeded from
 * data/news.json). The news pictures are files under data/upload/news/ (one colour a news), which
 * AppServer serves by their path. Wire format: stubs/README.md.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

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
}
