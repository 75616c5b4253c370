/*
 * Part of the stand-in for the app's server (see AppServer): news by big category (the home
 * banner's head news are category 6) and the news pictures. Table: news (seeded from
 * data/news.json). A picture is answered under the last segment of a row's news_image_url (for
 * "/upload/news/news3.png", the name "news3.png"): a PNG drawn here, one colour a news. Wire
 * format: stubs/README.md.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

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

        for (JSONObject row : store.table("news")) {
            final String url = row.optString("news_image_url");
            final int id = row.optInt("news_id");
            if (url.isEmpty()) continue;
            server.add(url.substring(url.lastIndexOf('/') + 1), new AppServer.Servlet() {
                public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                    return new AppServer.Answer("image/png", picture(id));
                }
            });
        }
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

    private static final int[] PALETTE = {0x3d9c45, 0x2e7d9a, 0xc0783a, 0x8e5ab0, 0xb8a030, 0x4a6fc2, 0xa04848};

    /** A 320x180 PNG: a colour of the news id (a palette), with a lighter band across the middle. */
    static byte[] picture(int id) throws IOException {
        int w = 320, h = 180;
        int rgb = PALETTE[id % PALETTE.length];
        int light = (rgb & 0xfefefe) / 2 + 0x7f7f7f;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int c = y > h / 3 && y < 2 * h / 3 ? light : rgb;
            for (int x = 0; x < w; x++) {
                raw.write((c >> 16) & 0xff);
                raw.write((c >> 8) & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
