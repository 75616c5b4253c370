/*
 * Starts the stand-in servers (the app's server, AppServer; the weather service, WeatherServer) on
 * free ports of 127.0.0.1 and points the app at them through the system properties nynn.server and
 * nynn.weather.server. Tests call start() before the app's classes load; main() runs them alone.
 */
package stubserver;

public class StubServers {

    private static AppServer appServer;

    /** Starts both once per JVM and sets the two properties. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("nynn.server") != null) return;
        appServer = new AppServer(new Store());
        int app = appServer.start(0);
        int weather = new WeatherServer(new Store()).start(0);
        System.setProperty("nynn.weather.server", "http://127.0.0.1:" + weather);
        System.setProperty("nynn.server", "http://127.0.0.1:" + app + "/alviria");
    }

    /**
     * The rows of one of the app server's tables as JSON text, for tests that check what the
     * server stored (text, so that it reads the same from any class loader).
     */
    public static synchronized String table(String name) {
        synchronized (appServer.store) {
            return AppServer.array(appServer.store.table(name)).toString();
        }
    }

    /**
     * Takes the rows of a table whose field equals the value out of it, so that the server has
     * none for a while, and returns them as JSON text for putBack.
     */
    public static synchronized String takeOut(String table, String field, String value) {
        synchronized (appServer.store) {
            java.util.List<org.json.JSONObject> rows = appServer.store.where(table, field, value);
            appServer.store.table(table).removeAll(rows);
            return AppServer.array(rows).toString();
        }
    }

    /** Puts rows that takeOut took (JSON text) back at the end of the table. */
    public static synchronized void putBack(String table, String rows) throws Exception {
        synchronized (appServer.store) {
            org.json.JSONArray a = new org.json.JSONArray(rows);
            for (int i = 0; i < a.length(); i++) appServer.store.table(table).add(a.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("nynn.server=" + System.getProperty("nynn.server"));
        System.out.println("nynn.weather.server=" + System.getProperty("nynn.weather.server"));
        Thread.currentThread().join();
    }
}
