// Working replacement of the app's own server (the placeholder hosts https://www.*.example/mt/jspp/*.jsp and the
// feedback page): a JDK HTTP server on a loopback port that answers each endpoint the app calls from the state that
// ServerState keeps. The app reaches it when the system property "mytracks.server" (ServerClient.SERVER_PROPERTY)
// names it, e.g. http://127.0.0.1:8080. Start: AppServer.start(port) (0: a free port), or run main [port].
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppServer {
    /** The key the app's CipherUtils encrypts request parameters with. */
    static final String KEY = com.obvarex.android.mytracks.CipherUtils.KEY;

    private final HttpServer http;
    private final ServerState state = new ServerState();

    private AppServer(HttpServer http) {
        this.http = http;
    }

    public static AppServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AppServer server = new AppServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server replacement on " + server.url() + " (run the app with -D"
                + "mytracks.server=" + server.url() + ")");
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            Object result = dispatch(name, q, body);
            if (result == null) {
                send(exchange, 404, "text/plain", "No such endpoint: " + path);
                return;
            }
            if (result instanceof String) {
                type = "text/html; charset=utf-8";
                answer = (String) result;
            } else {
                answer = JSON.toJSONString(result);
            }
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            answer = JSON.toJSONString(ServerState.answer(99, "Bad request: " + e.getMessage(), 0, 0L));
        }
        send(exchange, 200, type, answer);
    }

    private Object dispatch(String name, Map<String, String> q, String body) throws java.security.GeneralSecurityException {
        switch (name) {
            case "uploadGroupBuilding2.jsp": {
                JSONObject g = JSON.parseObject(body);
                return state.buildGroup(g.getString("gnm"), g.getString("mnm"), g.getString("aid"));
            }
            case "uploadGroupJoining2.jsp": {
                JSONObject g = JSON.parseObject(body);
                return state.joinGroup(g.getString("gno"), g.getString("mnm"), g.getString("aid"));
            }
            case "downloadGroups2.jsp":
                return state.groupsOf(JSON.parseObject(body).getString("aid"));
            case "deleteGroup2.jsp": {
                String[] p = decrypt(q.get("p")).split("<:>");
                return state.deleteGroup(p[0], Long.parseLong(p[1]));
            }
            case "deleteMember2.jsp": {
                String[] p = decrypt(q.get("p")).split("<:>");
                return state.deleteMember(p[0], Long.parseLong(p[1]), p[2]);
            }
            case "applyGroupCode.jsp": {
                String[] p = decrypt(q.get("p")).split("<:>");
                return state.applyGroupCode(p[0], Long.parseLong(p[1]));
            }
            case "uploadSharedRoute.jsp":
                return state.uploadRoute(number(q, "gi"), JSON.parseObject(body));
            case "shareRouteWithGroup.jsp":
                return state.shareRoute(number(q, "ri"), number(q, "gi"));
            case "getSharedRoutes.jsp":
                return state.sharedRoutes(number(q, "gi"), number(q, "st"));
            case "getSharedRouteDetail.jsp":
                return state.routeDetail(number(q, "ri"));
            case "getStarsReviews.jsp":
                return state.starsReviews(number(q, "gi"));
            case "uploadGroupRouteStar.jsp":
                return state.star(number(q, "ri"), "1".equals(q.get("st")), q.get("ai"));
            case "uploadReview.jsp":
                return state.addReview(JSON.parseObject(body));
            case "downloadReviews.jsp":
                return state.reviews(number(q, "ri"), number(q, "mt"));
            case "renameSharedRoute.jsp":
                return state.renameRoute(number(q, "ri"), q.get("im"), q.get("nm"), q.get("dc"), (int) number(q, "tp"));
            case "removeAllShares.jsp":
                return state.removeAllShares(decrypt(q.get("p")), decrypt(JSON.parseObject(body, String.class)));
            case "shareMarkersToGroup.jsp":
                return state.shareMarkers(number(q, "gi"), q.get("ai"), q.get("nn"), JSON.parseArray(body));
            case "doLiveBroadcast2.jsp": {
                String[] d = decrypt(q.get("d")).split(",");
                return state.liveBroadcast("1".equals(q.get("do")), d[0], Long.parseLong(d[1]), Integer.parseInt(d[2]));
            }
            case "uploadLivePosition.jsp":
                return state.livePosition(q.get("ai"), number(q, "bt"), JSON.parseObject(body));
            case "liveb.html":
                return state.livePage(q.get("a"), number(q, "bt"));
            case "uploadPayment.jsp":
                return state.payment();
            case "getExpiryTime.jsp":
                return state.expiryTime();
            case "androidFeedback.jsp":
                return state.feedback(q.get("im"), q.get("nm"), q.get("p"), q.get("fb"));
            default:
                return null;
        }
    }

    /** Decrypts what the app's CipherUtils.encrypt made: URL-safe Base64 of the IV and the AES/CBC cipher text. */
    static String decrypt(String text) throws java.security.GeneralSecurityException {
        byte[] data = Base64.getUrlDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static long number(Map<String, String> q, String key) {
        String value = q.get(key);
        return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
