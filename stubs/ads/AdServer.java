// Stand-in for the ad server at http://ads.example/ads/, which can't be had here: the tests and the start
// command start it on 127.0.0.1:80, and stubs/hosts sends ads.example there (surefire's -Djdk.net.hosts.file).
// It answers from its data, stubs/ads.json: verify.php gives [{"act":1}] for a package listed as active and
// [{"act":0}] for any other; /ads/ gives the missions whose mission_package is not in the posted mission_history.
package ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    /** What the stand-in answers from; a test may change it. */
    public static JSONObject data;
    private static HttpServer server;

    /** Loads stubs/ads.json anew and starts listening, once a JVM. */
    public static void start() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ads.json")), StandardCharsets.UTF_8));
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/ads/", AdServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONArray out = new JSONArray();
        try {
            if (exchange.getRequestURI().getPath().endsWith("verify.php")) {
                JSONArray active = data.getJSONArray("active");
                int act = 0;
                for (int i = 0; i < active.length(); i++) {
                    if (active.getString(i).equals(form.get("package_id"))) act = 1;
                }
                out.put(new JSONObject().put("act", act));
            } else {
                List<String> done = Arrays.asList(form.getOrDefault("mission_history", "").split("-"));
                JSONArray missions = data.getJSONArray("missions");
                for (int i = 0; i < missions.length(); i++) {
                    if (!done.contains(missions.getJSONObject(i).getString("mission_package")))
                        out.put(missions.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
