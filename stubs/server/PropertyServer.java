/*
 * Stand-in for the property server that the app posts to (ApiHelper). The real one commands door
 * stations, so this plays its part on a loopback port: it keeps the calls it is told of and answers
 * JSON with code and msg. Start: java stubs/server/PropertyServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PropertyServer {
    private static final String BASE = "/zhzw_api/zhiguo/";

    /** A call that a member received on a device, by guid. */
    static class Call {
        String memberId, mac;
        boolean received, closed;
    }

    private static final Map<String, Call> calls = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PropertyServer::handle);
        server.start();
        System.out.println("property server on http://127.0.0.1:" + port + "/zhzw_api");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String answer = answer(exchange.getRequestMethod(), path, form);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + form + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String method, String path, Map<String, String> form) {
        if (!"POST".equals(method) || !path.startsWith(BASE)) {
            return json(404, "unknown request");
        }
        String action = path.substring(BASE.length());
        String[] needed = action.equals("videoOpenDoor") ? new String[]{"memberId", "guid"}
                : new String[]{"memberId", "clientId", "mac", "guid"};
        for (String field : needed) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return json(400, "missing " + field);
            }
        }
        Call call = calls.get(form.get("guid"));
        switch (action) {
            case "checkKSDJReceive":
                if (call == null) {
                    call = new Call();
                    calls.put(form.get("guid"), call);
                }
                call.memberId = form.get("memberId");
                call.mac = form.get("mac");
                call.received = true;
                return json(200, "received");
            case "closeKSDJ":
                if (call == null) {
                    call = new Call();
                    calls.put(form.get("guid"), call);
                }
                call.closed = true;
                return json(200, "closed");
            case "videoOpenDoor":
                if (call == null || !call.received || !call.memberId.equals(form.get("memberId"))) {
                    return json(403, "no such call for this member");
                }
                if (call.closed) {
                    return json(410, "call closed");
                }
                // Opening the door is only printed here, with the mac and member from the stored
                // call; no door station is commanded.
                System.out.println("door opened: device mac=" + call.mac + " for member " + call.memberId);
                return json(200, "door opened");
            default:
                return json(404, "unknown request");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }
}
