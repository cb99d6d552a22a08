package stubs.orbot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.bbottema.javasocksproxyserver.SocksServer;
import org.robolectric.Shadows;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

/**
 * Stand-in for Orbot (org.torproject.android), the Tor app the dialer drives by broadcasts. It is
 * another app on a phone; here it is installed into the Robolectric host's package manager. It
 * answers the START and STOP broadcasts the app sends with the STATUS broadcasts Orbot sends
 * (STARTING then ON; OFF), and while on it serves a SOCKS proxy (java-socks-proxy-server) on
 * 127.0.0.1:9050, the address the app names. It routes to the destination directly: no Tor.
 */
public final class OrbotStandIn extends BroadcastReceiver {
    public static final String PACKAGE = "org.torproject.android";
    public static final int SOCKS_PORT = 9050;

    /** Client connections that have sent a request through the SOCKS proxy since install. */
    public final AtomicInteger proxiedConnections = new AtomicInteger();

    private final Context context;
    private SocksServer socks;

    private OrbotStandIn(Context context) {
        this.context = context;
    }

    /** Installs Orbot's package and starts listening for the app's START and STOP broadcasts. */
    public static OrbotStandIn install(Context context) {
        Context app = context.getApplicationContext();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        OrbotStandIn orbot = new OrbotStandIn(app);
        IntentFilter filter = new IntentFilter(PACKAGE + ".intent.action.START");
        filter.addAction(PACKAGE + ".intent.action.STOP");
        app.registerReceiver(orbot, filter, Context.RECEIVER_EXPORTED);
        return orbot;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String requester = intent.getStringExtra(PACKAGE + ".intent.extra.PACKAGE_NAME");
        if ((PACKAGE + ".intent.action.START").equals(intent.getAction())) {
            status("STARTING", requester);
            startProxy();
            status("ON", requester);
        } else {
            stopProxy();
            status("OFF", requester);
        }
    }

    /** Orbot's proxy goes away without a word (killed, or stopped from its own screen). */
    public synchronized void stopProxy() {
        if (socks != null) {
            socks.stop();
            socks = null;
            awaitPort(false);
        }
    }

    public void uninstall() {
        stopProxy();
        context.unregisterReceiver(this);
        Shadows.shadowOf(context.getPackageManager()).deletePackage(PACKAGE);
    }

    private synchronized void startProxy() {
        if (socks != null) {
            return;
        }
        socks = new SocksServer(SOCKS_PORT).setFactory(new CountingFactory());
        socks.start();
        // Orbot reports ON only once Tor's SOCKS port answers.
        awaitPort(true);
    }

    /** The proxy listens and stops on its own thread: wait until the port answers, or no longer does. */
    private static void awaitPort(boolean open) {
        for (int i = 0; i < 100; i++) {
            boolean answers;
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), SOCKS_PORT)) {
                answers = true;
            } catch (IOException refused) {
                answers = false;
            }
            if (answers == open) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void status(String status, String requester) {
        Intent reply = new Intent(PACKAGE + ".intent.action.STATUS");
        reply.putExtra(PACKAGE + ".intent.extra.STATUS", status);
        if (requester != null) {
            reply.setPackage(requester);
        }
        context.sendBroadcast(reply);
    }

    /** A client socket that counts itself once it sends its first byte (a SOCKS request; port probes send none). */
    private final class CountedSocket extends Socket {
        private InputStream in;

        @Override
        public synchronized InputStream getInputStream() throws IOException {
            if (in == null) {
                in = new FilterInputStream(super.getInputStream()) {
                    private boolean counted;

                    private void count(int n) {
                        if (n > 0 && !counted) {
                            counted = true;
                            proxiedConnections.incrementAndGet();
                        }
                    }

                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        count(b < 0 ? 0 : 1);
                        return b;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        count(n);
                        return n;
                    }
                };
            }
            return in;
        }
    }

    /** Binds the proxy on the loopback address only and counts the clients that use it. */
    private final class CountingFactory extends ServerSocketFactory {
        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            return createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog) throws IOException {
            return createServerSocket(port, backlog, InetAddress.getLoopbackAddress());
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
            ServerSocket server = new ServerSocket() {
                @Override
                public Socket accept() throws IOException {
                    Socket client = new CountedSocket();
                    implAccept(client);
                    return client;
                }
            };
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), backlog);
            return server;
        }
    }
}
