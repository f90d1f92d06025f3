/*
 * Starts the paging server script under the stubs directory as a separate Java process on a free
 * local port, with its output going to target/stub-server.log. The constructor returns only once
 * the port accepts connections, so url is usable straight away, and close ends the process.
 */
package uk.co.pelvafen.android;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Test helper: runs the stand-in paging server (stubs/PagingServer.java) on a free port of this machine. */
public class StubServer implements AutoCloseable {
    public final String url;
    private final Process process;

    public StubServer() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port, which is released before the child
        // process binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File stubs = new File(System.getProperty("stubs.dir", "stubs"));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The script is run directly by the java launcher of the current JVM, with the port and
        // the users file as arguments.
        process = new ProcessBuilder(java, new File(stubs, "PagingServer.java").getPath(), String.valueOf(port),
                new File(stubs, "users.json").getPath())
                .redirectErrorStream(true).redirectOutput(new File(stubs.getParentFile(), "target/stub-server.log"))
                .start();
        url = "http://127.0.0.1:" + port + "/";
        // It makes up to 300 connection attempts 50 ms apart, about 15 seconds, before destroying
        // the process and failing.
        for (int i = 0; i < 300; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        close();
        throw new IllegalStateException("stand-in server did not start");
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see that the wait was cut short.
            Thread.currentThread().interrupt();
        }
    }
}
