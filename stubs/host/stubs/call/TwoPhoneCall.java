// The two-phone call run (see README, "A call between two copies of the app"): starts the
// replacement signaling server and two copies of the app, each in its own process with its own files
// (stubs.call.Phone under Robolectric), and lets A call B in the scenario given.
package stubs.call;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.dialer.AppIdentity;

/**
 * Arguments: answer (default), decline, noanswer or cancel. The server is the README's, on its fixed
 * loopback ports (8090, relay 8091, STUN 3478). Exits 0 when both phones did their part.
 */
public final class TwoPhoneCall {
    private static final String A = "+15550108001";
    private static final String B = "+15550108002";

    public static void main(String[] args) throws Exception {
        String scenario = args.length > 0 ? args[0] : "answer";
        Path dir = Files.createTempDirectory("two-phones");
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String classPath = System.getProperty("java.class.path");
        startServer(classPath);
        try {
            List<String> java = new ArrayList<>(List.of(javaBin, "-cp", classPath,
                    "-Drobolectric.usePreinstrumentedJars=false",
                    "-Ddradavan.server_cert=" + new File("target/stub-server/server-cert.pem").getAbsolutePath(),
                    "-Ddradavan.stun_host=127.0.0.1",
                    "-Ddradavan.stun_port=3478",
                    "-Ddradavan.route_probe_host=127.0.0.1",
                    "-Ddradavan.phone.dir=" + dir,
                    "-Ddradavan.phone.scenario=" + scenario));
            String repo = System.getProperty("maven.repo.local");
            if (repo != null) java.add("-Dmaven.repo.local=" + repo);
            System.out.println("two-phones: A=" + A + " calls B=" + B + " (" + scenario + ")");
            Process a = phone(java, A, B, "caller");
            Process b = phone(java, B, A, "callee");
            int ea = a.waitFor();
            int eb = b.waitFor();
            System.out.println("two-phones: A " + (ea == 0 ? "done" : "FAILED") + ", B " + (eb == 0 ? "done" : "FAILED"));
            System.exit(ea == 0 && eb == 0 ? 0 : 1);
        } finally {
            System.out.println("two-phones: stopping");
        }
    }

    /**
     * The README's server (stubs.server.SignalingServerKt.serve) on its fixed loopback ports, in a
     * class loader that leaves android-all out, as the server's own main does.
     */
    private static void startServer(String classPath) throws Exception {
        byte[] secret = AppIdentity.fixedKeyBytes();
        List<URL> urls = new ArrayList<>();
        for (String entry : classPath.split(File.pathSeparator)) {
            if (!entry.contains("android-all")) urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread server = new Thread(() -> {
            try {
                loader.loadClass("stubs.server.SignalingServerKt").getMethod("serve", byte[].class).invoke(null, (Object) secret);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "signaling-server");
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 300; i++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), 8090)) {
                if (new File("target/stub-server/server-cert.pem").exists()) return;
            } catch (IOException notYet) {
                // not listening yet
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("the signaling server did not start");
    }

    private static Process phone(List<String> java, String me, String peer, String role) throws Exception {
        List<String> cmd = new ArrayList<>(java);
        cmd.add("-Ddradavan.phone.me=" + me);
        cmd.add("-Ddradavan.phone.peer=" + peer);
        cmd.add("-Ddradavan.phone.role=" + role);
        cmd.add("org.junit.runner.JUnitCore");
        cmd.add(Phone.class.getName());
        return new ProcessBuilder(cmd).inheritIO().start();
    }
}
