package com.garnorex.funframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part under Robolectric: the frame server stand-in, the device's folders, starting
 * the app from its launcher and the service it asks for.
 */
final class Host {
    static final File SERVER_LOG = new File("target/server.log");
    private static Process server;
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Starts or stops the frame server stand-in on the port of the app's server_url. */
    static void server(boolean up) throws Exception {
        // A server still listening from an earlier test is reused rather than started twice.
        if (up && !listening()) {
            // Port 8765 must match the port in the app's server_url.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/FrameServer.java", "8765")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(SERVER_LOG)).start();
            // Keeps the server process from outliving the test JVM.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } else if (!up && server != null) {
            server.destroy();
            // Waiting for the exit lets the port close before the poll below.
            server.waitFor();
        }
        // Polls every 100 ms, for at most 30 s, until the port state matches up.
        for (int i = 0; i < 300 && listening() != up; i++) {
            Thread.sleep(100);
        }
        assertTrue("frame server " + (up ? "up" : "down"), listening() == up);
    }

    private static boolean listening() {
        // A successful connect is the only sign that the server is up.
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Idling runs posted work such as onPostExecute; 1000 tries of 20 ms give about 20 s.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Creates, starts and shows an activity the app asked for. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next intent an activity started; Robolectric records each start twice, with and without a request code. */
    static Intent started(Activity from) {
        // Drops the request-code copy of the start, so the intent below is the next distinct
        // start.
        shadowOf(from).getNextStartedActivityForResult();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The activity that an activity started next, opened. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertTrue("started " + type.getSimpleName(), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    /**
     * Makes the device's folders, starts the manifest's launcher as a device would, then the home
     * it opens and the service the home asks for.
     */
    static MyActivity launch() throws Exception {
        // Robolectric's file system lacks these folders, and the app writes its files and photos
        // there.
        new File("/data/data/com.garnorex.funframe").mkdirs();
        new File("/sdcard").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest, so the test starts whatever activity the device
        // would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = open(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        // The launcher finishes once the catalogue has loaded and the home was started.
        waitFor(start::isFinishing);
        MyActivity home = next(start, MyActivity.class);
        Intent service = shadowOf(app).getNextStartedService();
        String name = app.getPackageManager().resolveService(service, 0).serviceInfo.name;
        // Only created, which is enough for the service to register its receiver.
        services.add(Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create());
        return home;
    }

    /** Destroys what the last test opened, as the system would on leaving the app. */
    static void finishAll() {
        for (ActivityController<?> controller : activities) {
            // Pause before destroy, so the home saves its favorites as on a device.
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        activities.clear();
        services.clear();
    }
}
