// The start example: plays the Android host's part in starting the app (see README, "Start the program").
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.dialer.AppIdentity;
import app.dradavan.HostSettings;
import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.SignalingServer;

/**
 * Not a test: it asserts nothing. Robolectric is the app's host here; this does what the launcher
 * and the system do: the device's key store, the launcher intent to the app's launcher activity,
 * then each activity the app starts in turn, and a PNG of the screen at target/start-screen.png.
 * The replacement signaling server runs alongside, on this machine; the app's server_host setting
 * and HostSettings point the app at it. With -Dstart.setup_complete=<number> the device is one whose
 * setup finished earlier with that number.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        FakeAndroidKeyStore.install();
        SignalingServer server = new SignalingServer(0, 0, 0, 8, AppIdentity.fixedKeyBytes(), 60_000L);
        HostSettings.serverPort = server.getHttpPort();
        HostSettings.serverCert = server.getCertificatePem();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("server_host", "127.0.0.1").commit();
        // -Dstart.setup_complete=<number>: a device whose setup finished earlier with that number.
        String number = System.getProperty("start.setup_complete");
        if (number != null) {
            app.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putBoolean("setup_complete", true).putString("my_number", number).commit();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(app).getNextStartedActivity();
            // The system's own screens (the permission request) are not the app's to show here.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("start: the system would show " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("start: " + shown.getClass().getName() + " shown, screen saved to " + out.getAbsolutePath());
        server.close();
    }
}
