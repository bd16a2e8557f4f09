/*
 * Serves an HTTP imitation of the app's server on the loopback address, answering /mobile-api/
 * from an in-memory map of devices and /files/ from the files folder under dir. device/create
 * stores a new device under a random UUID; other API paths except licence redeem need that id in
 * the X-AppCms-Device header, or answer code 404. Code 200 replies embed config.json with {server}
 * replaced by url(). Licence codes always fail, and registered purchases come back inactive.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app server (mobile-api) on 127.0.0.1, with the endpoints that ApiRequests calls.
 * Start it from the project root: java stubs/appserver/AppServer.java [port] (none or 0: a free port).
 * Devices are kept in memory. A new device gets its own id and the config read from config.json, in
 * which {server} stands for this server's address; /files/ serves the files in files/.
 */
public class AppServer {
    /** What one device has sent. */
    public static class Device {
        public volatile String osUser;
        public volatile String pushToken;
        public final List<String> purchases = new CopyOnWriteArrayList<>();
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Path dir;
    private final HttpServer http;

    public AppServer(int port, Path dir) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/mobile-api/", this::api);
        http.createContext("/files/", this::file);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("stubs/appserver"));
        System.out.println("env_api_url=" + server.url() + "mobile-api/");
        System.out.println("env_lehrbuch_url=" + server.url() + "files/lehrbuch.pdf");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The config file's text; extra, when given, is put in as its first fields. */
    private String config(String extra) throws IOException {
        String config = new String(Files.readAllBytes(dir.resolve("config.json")), StandardCharsets.UTF_8)
                .replace("{server}", url()).trim();
        return extra == null ? config : "{" + extra + "," + config.substring(1);
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/mobile-api/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Device device = devices.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-AppCms-Device")));
        String reply;
        if (path.equals("device/create")) {
            String id = UUID.randomUUID().toString();
            devices.put(id, new Device());
            reply = "{\"code\":200,\"id\":\"" + id + "\",\"config\":" + config(null) + "}";
        } else if (path.matches("license/[^/]+/redeem")) {
            // A licence server that knows no valid code.
            reply = "{\"code\":400}";
        } else if (device == null) {
            reply = "{\"code\":404}";
        } else if (path.equals("device/update")) {
            device.osUser = field(body, "os_user");
            device.pushToken = field(body, "pushtoken");
            reply = "{\"code\":200,\"config\":" + config(null) + "}";
        } else if (path.equals("subscription/register")) {
            // No store verifies the purchases here: each is recorded and answered unpaid.
            Matcher sku = Pattern.compile("\"sku\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            String last = "";
            while (sku.find()) {
                device.purchases.add(last = sku.group(1));
            }
            reply = "{\"code\":200,\"config\":" + config("\"subscription\":{\"title\":\"" + last
                    + "\",\"product_id\":\"" + last + "\",\"active\":0,\"expires\":0}") + "}";
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = dir.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, file.toString().endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
