/*
 * The app's start (README: "Start the app"): starts the stand-in servers, then opens the
 * manifest's launcher activity in Robolectric, the app's host here (StartScreen), which saves a
 * screenshot under target/ and prints the texts on screen.
 */
package start;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServers;

public class StartApp {

    public static void main(String[] args) throws Exception {
        // Robolectric's sandboxes load from java.class.path: add the androidx.test monitor classes
        // that the build takes out of their AAR
        System.setProperty("java.class.path", System.getProperty("java.class.path")
                + File.pathSeparator + new File("target/monitor/classes.jar").getAbsolutePath());
        StubServers.start();
        System.out.println("stand-in app server: " + System.getProperty("nynn.server"));
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        // the stand-in servers' threads would keep the process alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
