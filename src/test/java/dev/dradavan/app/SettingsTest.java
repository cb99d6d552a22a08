package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.orbot.OrbotStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void experiment() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OrbotStandIn orbot = OrbotStandIn.install(app);
        List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i.getStringExtra("org.torproject.android.intent.extra.STATUS")); }
        }, new IntentFilter("org.torproject.android.intent.action.STATUS"), 2);
        Intent start = new Intent("org.torproject.android.intent.action.START");
        start.setPackage("org.torproject.android");
        start.putExtra("org.torproject.android.intent.extra.PACKAGE_NAME", app.getPackageName());
        start.addFlags(32);
        Thread t = new Thread(() -> app.sendBroadcast(start));
        t.start(); t.join();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("GOT " + got + " conns " + orbot.proxiedConnections.get() + " info " + app.getPackageManager().getApplicationInfo("org.torproject.android", 0));
        orbot.uninstall();
    }
}
