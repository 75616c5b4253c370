/*
 * Starts the stand-in servers (the app's server, AppServer; the weather service, WeatherServer) on
 * free ports of 127.0.0.1 and points the app at them through the system properties nynn.server and
 * nynn.weather.server. Tests call start() before the app's classes load; main() runs them alone.
 */
package stubserver;

public class StubServers {

    /** Starts both once per JVM and sets the two properties. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("nynn.server") != null) return;
        int app = new AppServer(new Store()).start(0);
        int weather = new WeatherServer(new Store()).start(0);
        System.setProperty("nynn.weather.server", "http://127.0.0.1:" + weather);
        System.setProperty("nynn.server", "http://127.0.0.1:" + app + "/alviria");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("nynn.server=" + System.getProperty("nynn.server"));
        System.out.println("nynn.weather.server=" + System.getProperty("nynn.weather.server"));
        Thread.currentThread().join();
    }
}
