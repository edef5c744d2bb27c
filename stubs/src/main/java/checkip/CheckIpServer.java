// Stand-in for http://checkip.amazonaws.com/ (AppState.fetchPublicIp), which can't be reached here: a server on this
// machine that answers each GET with the caller's address and a newline, as that service does. start() points the
// app's "darkmessage.ipCheckUrl" setting at it.
package checkip;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class CheckIpServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Always a loopback address here, not the public one the real service reports.
            byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("darkmessage.ipCheckUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
