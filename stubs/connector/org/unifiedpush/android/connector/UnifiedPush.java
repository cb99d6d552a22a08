/*
 * STAND-IN for the UnifiedPush connector library (org.unifiedpush.android:connector, not served by a
 * registry) together with the distributor app behind it. Only the members the app calls are here.
 *
 * The distributor's part is done in the app's own process: register() opens a small HTTP receiver on
 * this machine's loopback address and gives the app's PushService the endpoint
 * http://<loopback>:<port>/push/<token>. The app registers that endpoint with its signaling server;
 * whatever the server POSTs there is handed to PushService.onMessage on the main thread, as a
 * distributor would deliver it. A POST to an unknown token is answered 404. No Web Push encryption.
 */
package org.unifiedpush.android.connector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.bouncycastle.util.encoders.Hex;
import org.unifiedpush.android.connector.data.PushEndpoint;
import org.unifiedpush.android.connector.data.PushMessage;

public final class UnifiedPush {
    private static final String TAG = "UnifiedPushStandIn";

    private static Receiver receiver;

    private UnifiedPush() {
    }

    /** The stand-in distributor is always present, so the callback hears true. */
    public static void tryUseCurrentOrDefaultDistributor(Context context, Function1<Boolean, Unit> callback) {
        callback.invoke(Boolean.TRUE);
    }

    /**
     * Registers the app's instance with the distributor: the app's PushService gets
     * onNewEndpoint with its endpoint URL (or onRegistrationFailed).
     */
    public static void register(Context context, String instance, String messageForDistributor, String vapid) {
        Context app = context.getApplicationContext();
        String url;
        try {
            url = endpoint(app, instance);
        } catch (IOException e) {
            Log.e(TAG, "could not open the push receiver", e);
            PushService.dispatch(app, service -> service.onRegistrationFailed(FailedReason.NETWORK, instance));
            return;
        }
        PushService.dispatch(app, service -> service.onNewEndpoint(new PushEndpoint(url), instance));
    }

    private static synchronized String endpoint(Context app, String instance) throws IOException {
        if (receiver == null) {
            receiver = new Receiver(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
            Thread thread = new Thread(receiver, "unifiedpush-receiver");
            thread.setDaemon(true);
            thread.start();
        }
        receiver.context = app;
        String token = null;
        for (Map.Entry<String, String> e : receiver.instances.entrySet()) {
            if (e.getValue().equals(instance)) {
                token = e.getKey();
            }
        }
        if (token == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            token = Hex.toHexString(bytes);
            receiver.instances.put(token, instance);
        }
        ServerSocket socket = receiver.socket;
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/push/" + token;
    }

    /** The loopback HTTP receiver: one POST per connection, body handed to onMessage. */
    private static final class Receiver implements Runnable {
        final ServerSocket socket;
        final Map<String, String> instances = new ConcurrentHashMap<>();
        final Handler main = new Handler(Looper.getMainLooper());
        volatile Context context;

        Receiver(ServerSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            while (true) {
                try (Socket s = socket.accept()) {
                    s.setSoTimeout(10_000);
                    handle(s.getInputStream(), s.getOutputStream());
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "push request failed", e);
                }
            }
        }

        private void handle(InputStream in, OutputStream out) throws IOException {
            String[] request = readLine(in).split(" ");
            int length = 0;
            boolean chunked = false;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                String header = line.toLowerCase(Locale.ROOT);
                if (header.startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (header.startsWith("transfer-encoding:") && header.contains("chunked")) {
                    chunked = true;
                }
            }
            byte[] body = chunked ? readChunked(in) : readFully(in, length);
            String instance = request.length > 1 && request[0].equals("POST") && request[1].startsWith("/push/")
                    ? instances.get(request[1].substring(6)) : null;
            String status;
            if (instance == null) {
                status = "404 Not Found";
            } else {
                Context app = context;
                main.post(() -> PushService.dispatch(app, service -> service.onMessage(new PushMessage(body), instance)));
                status = "201 Created";
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("connection closed mid-request");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString(StandardCharsets.US_ASCII.name());
        }

        private static byte[] readFully(InputStream in, int length) throws IOException {
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    throw new IOException("connection closed mid-body");
                }
                n += r;
            }
            return body;
        }

        private static byte[] readChunked(InputStream in) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                    return body.toByteArray();
                }
                body.write(readFully(in, n));
                readLine(in);
            }
        }
    }
}
