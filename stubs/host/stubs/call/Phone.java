// One copy of the app in its own process for the two-phone call run (see README, "A call between
// two copies of the app"): Robolectric is the phone here, as in the start example. It does what the
// phone's user does and prints what the app shows; TwoPhoneCall starts two of these.
package stubs.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTelecomManager;
import org.unifiedpush.android.connector.UnifiedPush;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.client.SignalClient;
import app.core.AppContainer;
import app.dialer.AppIdentity;
import app.dialer.CallHistoryStore;
import app.dialer.CallLogEntry;
import app.dialer.ConnectionHub;
import app.dradavan.Priorities;
import app.runtime.ActiveCall;
import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.DradavanConnectionService;
import dev.dradavan.app.IncomingCallActionReceiver;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.keystore.FakeAndroidKeyStore;

/**
 * Not a test. System properties: dradavan.phone.me / .peer (numbers), .role (caller or callee),
 * .scenario (answer, decline, noanswer, cancel), .dir (where the two phones leave each other notes).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    private final String me = System.getProperty("dradavan.phone.me");
    private final String peer = System.getProperty("dradavan.phone.peer");
    private final String scenario = System.getProperty("dradavan.phone.scenario", "answer");
    private final Path dir = Paths.get(System.getProperty("dradavan.phone.dir", "target/two-phones"));
    private final AtomicLong heard = new AtomicLong();
    private Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FakeAndroidKeyStore.install();
        // The permissions are granted outright, without the runtime prompt a real device shows its
        // user.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(TelecomManager.class)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        // Robolectric's audio stands in for the microphone (a tone, paced like a real one) and the speaker.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Unlike a real recorder, nothing is captured: each read sleeps size/8 ms
                    // (1600 samples take 200 ms, so 8000 samples a second), then fills the buffer
                    // with the same sine tone of amplitude 8000 and reports the full size as read;
                    // an interrupt ends the read with 0.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) (8000 * Math.sin(i / 4.0));
                return size;
            }
        });
        // Nothing is played: each buffer written to an AudioTrack only adds its byte count to
        // heard, the figure that the voice waits compare with 8000.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
        DradavanConnectionService.statusListener = text -> {
            say("status: " + text);
            return Unit.INSTANCE;
        };
        // The main screen's slot for a call's last word ("... declined the call", "... was unreachable").
        Field notice = DradavanConnectionService.class.getDeclaredField("terminalNoticeListener");
        notice.setAccessible(true);
        notice.set(null, (Function1<String, Unit>) text -> {
            say("notice: " + text);
            return Unit.INSTANCE;
        });
        app.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                .putString("server_host", "127.0.0.1").putString("my_number", me).putBoolean("setup_complete", true).commit();
        verifyNumber();
        // The app's start: phone account, then the push distributor's endpoint, which the app registers.
        AppContainer.init(app);
        UnifiedPush.register(app, "default", null, null);
        idleUntil("registered", 30, this::registered);
        note("ready");
        say("registered " + me + " with the signaling server");
        if ("caller".equals(System.getProperty("dradavan.phone.role"))) caller(); else callee();
        idle(2);
        for (Object entry : CallHistoryStore.loadEntries(app)) {
            CallLogEntry row = (CallLogEntry) entry;
            say("history: " + row.number + " " + row.kind + " " + row.durationSeconds + " s");
        }
    }

    private void caller() throws Exception {
        idleUntil("the peer to register", 60, () -> Files.exists(dir.resolve(peer + ".ready")));
        // What the dial pad's call button does: Telecom's self-managed account places the call.
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, new PhoneAccountHandle(
                new ComponentName(app, DradavanConnectionService.class), AppContainer.PHONE_ACCOUNT_ID));
        app.getSystemService(TelecomManager.class).placeCall(Uri.fromParts("tel", peer, null), extras);
        idleUntil("the call to start", 10, () -> ActiveCall.connection != null);
        DradavanConnection call = ActiveCall.connection;
        switch (scenario) {
            case "answer":
                idleUntil("the call to go active", 60, () -> call.getSas() != null && call.getCallActiveSinceMillis() > 0);
                say("verification code: " + call.getSas());
                idleUntil("voice both ways", 30, () -> heard.get() > 8000 && Files.exists(dir.resolve(peer + ".heard")));
                say("heard " + heard.get() + " bytes of the peer's voice");
                note("heard");
                idle(1);
                say("hanging up");
                notificationAction(IncomingCallActionReceiver.ACTION_HANG_UP);
                break;
            case "cancel":
                idleUntil("the peer to ring", 30, () -> Files.exists(dir.resolve(peer + ".ringing")));
                say("hanging up while the peer rings");
                notificationAction(IncomingCallActionReceiver.ACTION_HANG_UP);
                break;
            default:
                break;
        }
        idleUntil("the call to end", 90, () -> ActiveCall.connection == null);
        say("call ended: " + call.getState());
    }

    private void callee() throws Exception {
        idleUntil("a call to ring", 60, () -> ConnectionHub.connection != null);
        DradavanConnection ringing = ConnectionHub.connection;
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        say("ringing: " + ConnectionHub.callerNumber + (notification != null ? " (incoming-call notification shown)" : ""));
        note("ringing");
        switch (scenario) {
            case "answer":
                notification.actions[1].actionIntent.send();
                idleUntil("the call to go active", 60, () -> ActiveCall.connection != null && ringing.getSas() != null
                        && ringing.getCallActiveSinceMillis() > 0);
                say("verification code: " + ringing.getSas());
                idleUntil("the peer's voice", 30, () -> heard.get() > 8000);
                say("heard " + heard.get() + " bytes of the peer's voice");
                note("heard");
                idleUntil("the peer to hang up", 60, () -> ActiveCall.connection == null);
                break;
            case "decline":
                say("declining");
                notification.actions[0].actionIntent.send();
                break;
            default:
                idleUntil("the ringing to stop", 90, () -> ConnectionHub.connection == null);
                break;
        }
        idle(1);
        say("call ended: " + ringing.getState()
                + (shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3) == null ? ", not ringing" : ", STILL RINGING"));
    }

    /** The wizard's part: the server's code for this number, verified with this device's key. */
    private void verifyNumber() throws Exception {
        try (SignalClient client = new SignalClient(AppIdentity.getServerUrl(app), null, AppIdentity.fixedKeyBytes(),
                AppIdentity.INSTANCE.getDeviceKey(app))) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> client.requestOtp(me, c));
            // Where a user would type the code they received, it is read back from the server's
            // /_stub/otp answer, and a regex pulls the "code" string out of the one-line JSON.
            String code = stubGet("/_stub/otp?number=" + Uri.encode(me)).replaceAll(".*\"code\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> client.verifyOtp(me, code, c));
        }
    }

    private boolean registered() {
        try (SignalClient client = new SignalClient(AppIdentity.getServerUrl(app), null, AppIdentity.fixedKeyBytes(), null)) {
            return (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> client.isNumberRegistered(me, c));
        } catch (Exception e) {
            return false;
        }
    }

    private String stubGet(String path) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(AppIdentity.getServerUrl(app) + path).openConnection();
        conn.setSSLSocketFactory(((SSLContext) Priorities.sslContext.getValue()).getSocketFactory());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
        }
    }

    /** Taps a button of the ongoing-call notification. */
    private void notificationAction(String action) {
        // Unlike a real tap, which fires the PendingIntent held by the notification's button, this
        // builds the explicit broadcast itself, so it goes out even when no such notification is
        // shown.
        app.sendBroadcast(new Intent(app, IncomingCallActionReceiver.class).setAction(action));
    }

    private void idleUntil(String what, int seconds, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(me + " gave up waiting for " + what);
            idle(0);
        }
    }

    private void idle(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
    }

    private void note(String what) throws Exception {
        Files.createDirectories(dir);
        Files.write(dir.resolve(me + "." + what), new byte[0]);
    }

    private void say(String line) {
        System.out.println("[" + me + "] " + line);
    }
}
