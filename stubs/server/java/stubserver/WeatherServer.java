/*
 * Stand-in for the weather service (Yahoo's YQL geo.places and weather.forecast), which can't be
 * had here. A small working replacement on the JDK's com.sun.net.httpserver: it answers the three
 * statements the app's YahooURL builds, from its own data set (stubs/server/data/weather_places.json
 * and weather_reports.json), with the XML the app's YahooParser reads:
 *   select * from geo.places where text="NAME" and lang="LANG"   towns whose name holds NAME
 *   select * from geo.places where text="(LAT,LONG)"              the town nearest to that point
 *   select * from weather.forecast where woeid=ID [and u="c|f"]   one channel (woeid in (..): one each)
 * POST /stub/weather with a report row (JSON) replaces that place's weather, so a test can change it.
 * Wire format: stubs/README.md.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

    static final String PLACES = "weather_places";
    static final String REPORTS = "weather_reports";

    private static final Pattern PLACES_QUERY = Pattern.compile(
            "from\\s+geo\\.places\\s+where\\s+text\\s*=\\s*\"([^\"]*)\"(?:\\s+and\\s+lang\\s*=\\s*\"([^\"]*)\")?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern POINT = Pattern.compile(
            "\\(\\s*([-+0-9.eE]+)\\s*,\\s*([-+0-9.eE]+)\\s*\\)");
    private static final Pattern WEATHER_QUERY = Pattern.compile(
            "from\\s+weather\\.forecast\\s+where\\s+woeid\\s*(?:=\\s*(\\d+)|in\\s*\\(([\\d,\\s]*)\\))"
                    + "(?:\\s+and\\s+u\\s*=\\s*\"([cfCF])\")?",
            Pattern.CASE_INSENSITIVE);
    private static final String[] CONDITION_TEXT = {
        "Tornado", "Tropical Storm", "Hurricane", "Severe Thunderstorms", "Thunderstorms",
        "Mixed Rain And Snow", "Mixed Rain And Sleet", "Mixed Snow And Sleet", "Freezing Drizzle",
        "Drizzle", "Freezing Rain", "Showers", "Rain", "Snow Flurries", "Light Snow Showers",
        "Blowing Snow", "Snow", "Hail", "Sleet", "Dust", "Foggy", "Haze", "Smoky", "Blustery",
        "Windy", "Cold", "Cloudy", "Mostly Cloudy", "Mostly Cloudy", "Partly Cloudy",
        "Partly Cloudy", "Clear", "Sunny", "Fair", "Fair", "Mixed Rain And Hail", "Hot",
        "Isolated Thunderstorms", "Scattered Thunderstorms", "Scattered Thunderstorms",
        "Scattered Showers", "Heavy Snow", "Scattered Snow Showers", "Heavy Snow", "Partly Cloudy",
        "Thundershowers", "Snow Showers", "Isolated Thundershowers"
    };

    public final Store store;
    private HttpServer http;

    public WeatherServer(Store store) {
        this.store = store;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = AppServer.listen(port, this::serve);
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = AppServer.readAll(ex.getRequestBody());
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        String answer;
        try {
            synchronized (store) {
                if (path.endsWith("/stub/weather")) {
                    setReport(new JSONObject(new String(body, "UTF-8")));
                    type = "text/plain; charset=UTF-8";
                    answer = "ok";
                } else if (path.endsWith("/yql")) {
                    Map<String, String> params = new HashMap<String, String>();
                    AppServer.parse(ex.getRequestURI().getRawQuery(), params);
                    answer = query(params.get("q"));
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                status = 400;
                type = "text/plain; charset=UTF-8";
                answer = "not a statement this stand-in knows: " + ex.getRequestURI();
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=UTF-8";
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The XML answer to a YQL statement, or null for a statement it does not know. */
    String query(String statement) {
        if (statement == null) {
            return null;
        }
        Matcher m = WEATHER_QUERY.matcher(statement);
        if (m.find()) {
            String ids = m.group(1) != null ? m.group(1) : m.group(2);
            // Without a u clause the temperatures come out in Celsius here, whereas the real
            // weather.forecast table answers in Fahrenheit unless u="c" is given.
            boolean fahrenheit = "f".equalsIgnoreCase(m.group(3));
            StringBuilder channels = new StringBuilder();
            int count = 0;
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    channels.append(channel(id.trim(), fahrenheit));
                    count++;
                }
            }
            return document(count, channels);
        }
        m = PLACES_QUERY.matcher(statement);
        if (m.find()) {
            String text = m.group(1).trim();
            boolean zh = m.group(2) != null && m.group(2).toLowerCase(Locale.ROOT).startsWith("zh");
            List<JSONObject> found = new ArrayList<JSONObject>();
            Matcher point = POINT.matcher(text);
            if (point.matches()) {
                JSONObject nearest = nearestTown(Double.parseDouble(point.group(1)),
                        Double.parseDouble(point.group(2)));
                if (nearest != null) {
                    found.add(nearest);
                }
            } else if (!text.isEmpty()) {
                found.addAll(townsNamed(text));
            }
            StringBuilder places = new StringBuilder();
            for (JSONObject place : found) {
                places.append(place(place, zh));
            }
            return document(found.size(), places);
        }
        return null;
    }

    /** Replaces (or adds) the weather report of the row's woeid. */
    void setReport(JSONObject report) throws Exception {
        List<JSONObject> reports = store.table(REPORTS);
        JSONObject old = store.first(REPORTS, "woeid", report.get("woeid"));
        if (old != null) {
            reports.set(reports.indexOf(old), report);
        } else {
            reports.add(report);
        }
    }

    private List<JSONObject> townsNamed(String text) {
        String wanted = text.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Only rows of type Town are searched, by a plain case-insensitive substring of name or a
        // substring of name_zh, while the real geo.places geocodes free text and can return places
        // of any type.
        for (JSONObject place : store.where(PLACES, "type", "Town")) {
            if (place.optString("name").toLowerCase(Locale.ROOT).contains(wanted)
                    || place.optString("name_zh").contains(text)) {
                found.add(place);
            }
        }
        return found;
    }

    private JSONObject nearestTown(double lat, double lng) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject place : store.where(PLACES, "type", "Town")) {
            double dLat = place.optDouble("lat") - lat;
            double dLng = place.optDouble("lng") - lng;
            // The nearest town is the smallest squared difference in degrees of latitude and
            // longitude, not a distance on the globe; the real service resolves the point by
            // geocoding instead of picking from a fixed list of towns.
            double d = dLat * dLat + dLng * dLng;
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    private String name(JSONObject place, boolean zh) {
        String name = zh ? place.optString("name_zh", "") : "";
        return name.isEmpty() ? place.optString("name") : name;
    }

    /** One admin level: with its woeid when the place has that level, else an empty element. */
    private String level(String tag, JSONObject place, String field, boolean zh) {
        JSONObject admin = place.has(field) ? store.first(PLACES, "woeid", place.opt(field)) : null;
        if (admin == null) {
            return "<" + tag + "/>";
        }
        return "<" + tag + " code=\"" + esc(admin.optString("code")) + "\" type=\""
                + esc(admin.optString("type")) + "\" woeid=\"" + admin.optLong("woeid") + "\">"
                + esc(name(admin, zh)) + "</" + tag + ">";
    }

    private String place(JSONObject place, boolean zh) {
        long woeid = place.optLong("woeid");
        // The placeTypeName code is always 7, whatever the row's type, while the real service
        // gives each place type its own code.
        return "<place xmlns=\"http://where.yahooapis.com/v1/schema.rng\" yahoo:uri=\"http://where.yahooapis.com/v1/place/"
                + woeid + "\">"
                + "<woeid>" + woeid + "</woeid>"
                + "<placeTypeName code=\"7\">" + esc(place.optString("type")) + "</placeTypeName>"
                + "<name>" + esc(name(place, zh)) + "</name>"
                + level("country", place, "country", zh)
                + level("admin1", place, "admin1", zh)
                + level("admin2", place, "admin2", zh)
                + level("admin3", place, "admin3", zh)
                + "<locality1 type=\"Town\" woeid=\"" + woeid + "\">" + esc(name(place, zh)) + "</locality1>"
                + "<locality2/>"
                + "<centroid>" + (place.has("lat") ? "<latitude>" + place.optDouble("lat") + "</latitude>" : "")
                + (place.has("lng") ? "<longitude>" + place.optDouble("lng") + "</longitude>" : "") + "</centroid>"
                + "</place>\n";
    }

    /** The channel of one place; an unknown woeid gets a channel with an empty city and no weather. */
    private String channel(String woeid, boolean fahrenheit) {
        JSONObject report = store.first(REPORTS, "woeid", woeid);
        JSONObject place = store.first(PLACES, "woeid", woeid);
        StringBuilder c = new StringBuilder("<channel>");
        // The units stay km, mb and km/h even when Fahrenheit is asked for, and wind speed and
        // pressure are never converted, unlike the real feed, which switches to mi, in and mph
        // with u="f".
        c.append("<yweather:units distance=\"km\" pressure=\"mb\" speed=\"km/h\" temperature=\"")
                .append(fahrenheit ? "F" : "C").append("\"/>");
        if (report == null || place == null) {
            c.append("<yweather:location city=\"\" country=\"\" region=\"\"/>");
            return c.append("</channel>\n").toString();
        }
        JSONObject country = store.first(PLACES, "woeid", place.opt("country"));
        JSONObject admin1 = store.first(PLACES, "woeid", place.opt("admin1"));
        c.append("<title>Weather - ").append(esc(place.optString("name"))).append("</title>");
        c.append("<yweather:location city=\"").append(esc(place.optString("name")))
                .append("\" country=\"").append(country == null ? "" : esc(country.optString("name")))
                .append("\" region=\"").append(admin1 == null ? "" : esc(admin1.optString("name")))
                .append("\"/>");
        // The wind chill here is just the report's temperature, whereas the real feed carries its
        // own wind chill value.
        c.append("<yweather:wind chill=\"").append(temp(report.optInt("temp"), fahrenheit))
                .append("\" direction=\"").append(report.optInt("wind_direction"))
                .append("\" speed=\"").append(report.optDouble("wind_speed")).append("\"/>");
        c.append("<yweather:atmosphere humidity=\"").append(esc(report.optString("humidity")))
                .append("\" pressure=\"").append(esc(report.optString("pressure")))
                .append("\" rising=\"").append(esc(report.optString("rising")))
                .append("\" visibility=\"").append(esc(report.optString("visibility"))).append("\"/>");
        c.append("<yweather:astronomy sunrise=\"").append(esc(report.optString("sunrise")))
                .append("\" sunset=\"").append(esc(report.optString("sunset"))).append("\"/>");
        c.append("<item><geo:lat>").append(place.optDouble("lat")).append("</geo:lat><geo:long>")
                .append(place.optDouble("lng")).append("</geo:long>");
        // The condition's date is the time of the request, and the first forecast is dated today
        // with each later one a day on; the real feed dates the condition by its observation time.
        Calendar day = Calendar.getInstance();
        SimpleDateFormat now = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a z", Locale.US);
        int code = report.optInt("code", 3200);
        c.append("<yweather:condition code=\"").append(code).append("\" date=\"")
                .append(now.format(day.getTime())).append("\" temp=\"")
                .append(temp(report.optInt("temp"), fahrenheit)).append("\" text=\"")
                .append(text(code)).append("\"/>");
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        JSONArray forecasts = report.optJSONArray("forecast");
        for (int i = 0; forecasts != null && i < forecasts.length(); i++) {
            JSONObject f = forecasts.optJSONObject(i);
            int fCode = f.optInt("code", 3200);
            c.append("<yweather:forecast code=\"").append(fCode).append("\" date=\"")
                    .append(date.format(day.getTime())).append("\" day=\"")
                    .append(dayName.format(day.getTime())).append("\" high=\"")
                    .append(temp(f.optInt("high"), fahrenheit)).append("\" low=\"")
                    .append(temp(f.optInt("low"), fahrenheit)).append("\" text=\"")
                    .append(text(fCode)).append("\"/>");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.append("</item></channel>\n").toString();
    }

    private static int temp(int celsius, boolean fahrenheit) {
        return fahrenheit ? Math.round(celsius * 9f / 5f + 32f) : celsius;
    }

    private static String text(int code) {
        return code >= 0 && code < CONDITION_TEXT.length ? CONDITION_TEXT[code] : "Not Available";
    }

    private static String document(int count, CharSequence results) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\""
                + " xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\""
                + " xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\" yahoo:count=\"" + count + "\">"
                + "<results>\n" + results + "</results></query>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
