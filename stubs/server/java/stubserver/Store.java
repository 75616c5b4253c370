/*
 * Part of the stand-in for the app's server (see AppServer): its in-memory tables, each a list of
 * JSON rows, seeded from the JSON arrays in stubs/server/data (one file a table).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

    /** The table of that name; a seeded one holds the rows of data/NAME.json (on the class path under stubdata/). */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            InputStream in = Store.class.getResourceAsStream("/stubdata/" + name + ".json");
            if (in != null) {
                try {
                    JSONArray seed = new JSONArray(new String(AppServer.readAll(in), "UTF-8"));
                    for (int i = 0; i < seed.length(); i++) rows.add(seed.getJSONObject(i));
                } catch (Exception e) {
                    throw new IllegalStateException("bad seed " + name, e);
                }
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table whose field equals the value (compared as text). */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(field, null))) found.add(row);
        }
        return found;
    }

    /** The first such row, or null. */
    public JSONObject first(String table, String field, Object value) {
        List<JSONObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The next free integer id of a table's field. */
    public int nextId(String table, String field) {
        int max = 0;
        for (JSONObject row : table(table)) max = Math.max(max, row.optInt(field));
        return max + 1;
    }
}
