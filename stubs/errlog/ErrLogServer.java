// Stand-in for the game's error-log server (not rebuilt here): it listens on 127.0.0.1, takes
// POST /errlog.php, decodes the form field "log" and prints it.
// Start: java stubs/errlog/ErrLogServer.java 8089
package errlog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class ErrLogServer {

    /** Starts the server on the port (0 picks a free one); each received log goes to onLog. */
    public static HttpServer start(int port, Consumer<String> onLog) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/errlog.php", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String field : body.split("&")) {
                    int eq = field.indexOf('=');
                    if (eq > 0 && "log".equals(field.substring(0, eq))) {
                        onLog.accept(decode(field.substring(eq + 1)));
                    }
                }
                status = 200;
            }
            byte[] answer = (status == 200 ? "ok" : "POST only").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, System.out::println);
        System.out.println("errlog server on http://127.0.0.1:" + port + "/errlog.php");
    }
}
