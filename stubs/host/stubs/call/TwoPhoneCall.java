// The two-phone call run (see README, "A call between two copies of the app"): starts the
// replacement signaling server and two copies of the app, each in its own process with its own files
// (stubs.call.Phone under Robolectric), and lets A call B in the scenario given.
package stubs.call;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.dialer.AppIdentity;
import stubs.server.SignalingServer;

/** Arguments: answer (default), decline, noanswer or cancel. Exits 0 when both phones did their part. */
public final class TwoPhoneCall {
    private static final String A = "+15550108001";
    private static final String B = "+15550108002";

    public static void main(String[] args) throws Exception {
        String scenario = args.length > 0 ? args[0] : "answer";
        Path dir = Files.createTempDirectory("two-phones");
        try (SignalingServer server = new SignalingServer(0, 0, 0, 0, AppIdentity.fixedKeyBytes(), 0L)) {
            Path cert = dir.resolve("server-cert.pem");
            Files.write(cert, server.getCertificatePem().getBytes("UTF-8"));
            List<String> java = new ArrayList<>(List.of(
                    System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"),
                    "-Drobolectric.usePreinstrumentedJars=false",
                    "-Ddradavan.server_cert=" + cert,
                    "-Ddradavan.server_port=" + server.getHttpPort(),
                    "-Ddradavan.stun_host=127.0.0.1",
                    "-Ddradavan.stun_port=" + server.getStunPort(),
                    "-Ddradavan.route_probe_host=127.0.0.1",
                    "-Ddradavan.relay_port=" + server.getRelayPort(),
                    "-Ddradavan.phone.dir=" + dir,
                    "-Ddradavan.phone.scenario=" + scenario));
            String repo = System.getProperty("maven.repo.local");
            if (repo != null) java.add("-Dmaven.repo.local=" + repo);
            System.out.println("two-phones: server on 127.0.0.1:" + server.getHttpPort() + ", A=" + A + " calls B=" + B + " (" + scenario + ")");
            Process a = phone(java, A, B, "caller");
            Process b = phone(java, B, A, "callee");
            int ea = a.waitFor();
            int eb = b.waitFor();
            System.out.println("two-phones: A " + (ea == 0 ? "done" : "FAILED") + ", B " + (eb == 0 ? "done" : "FAILED"));
            System.exit(ea == 0 && eb == 0 ? 0 : 1);
        }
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
