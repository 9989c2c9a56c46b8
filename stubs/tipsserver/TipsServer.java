/*
 * Stand-in for the tips server that TipsEngine calls, which can't be reached from here. It keeps
 * tips in memory by city and serves, under /iphone/tips/api/v1/city/{city}/:
 *   list                                  -> {"tips": [...]}
 *   tip/{tipid}/likeFromDevice/{device}   -> counts that device's vote once, returns the tip
 *   add (POST text, author, deviceid, exploreid) -> stores a new tip and returns it
 * Run: java -cp <classes with org.json> tipsserver.TipsServer PORT CITY [tips.json to start with]
 */
package tipsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TipsServer implements HttpHandler {

    private static final Pattern PATH = Pattern.compile(
            "/iphone/tips/api/v1/city/([^/]+)/(list|add|tip/([^/]+)/likeFromDevice/([^/]+))");
    private final Map<String, List<JSONObject>> tipsByCity = new HashMap<String, List<JSONObject>>();
    private final Map<String, Set<String>> votersByTip = new HashMap<String, Set<String>>();
    private final HttpServer server;
    private int lastTipid;

    /** Listens on the loopback address; port 0 takes a free one. */
    public TipsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores the tips of a tips.json-shaped object for a city. */
    public synchronized void load(String city, JSONObject tips) throws JSONException {
        JSONArray array = tips.getJSONArray("tips");
        for (int i = 0; i < array.length(); i++) {
            JSONObject tip = array.getJSONObject(i);
            tipsOf(city).add(tip);
            lastTipid = Math.max(lastTipid, Integer.parseInt(tip.getString("tipid")));
        }
    }

    private List<JSONObject> tipsOf(String city) {
        if (!tipsByCity.containsKey(city)) {
            tipsByCity.put(city, new ArrayList<JSONObject>());
        }
        return tipsByCity.get(city);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        int status = 404;
        String body = "{}";
        try {
            synchronized (this) {
                if (m.matches() && m.group(2).equals("list")) {
                    status = 200;
                    body = new JSONObject().put("tips", new JSONArray(tipsOf(m.group(1)))).toString();
                } else if (m.matches() && m.group(2).equals("add") && exchange.getRequestMethod().equals("POST")) {
                    Map<String, String> form = parseForm(exchange.getRequestBody());
                    JSONObject tip = new JSONObject()
                            .put("tipid", String.valueOf(++lastTipid))
                            .put("exploreid", form.get("exploreid"))
                            .put("text", form.get("text"))
                            .put("author", form.get("author"))
                            .put("deviceid", form.get("deviceid"))
                            .put("votes", "0")
                            .put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    tipsOf(m.group(1)).add(tip);
                    status = 200;
                    body = tip.toString();
                } else if (m.matches() && m.group(3) != null) {
                    for (JSONObject tip : tipsOf(m.group(1))) {
                        if (tip.getString("tipid").equals(m.group(3))) {
                            if (!votersByTip.containsKey(m.group(3))) {
                                votersByTip.put(m.group(3), new HashSet<String>());
                            }
                            if (votersByTip.get(m.group(3)).add(m.group(4))) {
                                tip.put("votes", String.valueOf(Integer.parseInt(tip.getString("votes")) + 1));
                            }
                            status = 200;
                            body = tip.toString();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        TipsServer server = new TipsServer(Integer.parseInt(args[0]));
        if (args.length > 2) {
            server.load(args[1], new JSONObject(new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8")));
        }
        System.out.println("Tips server for " + args[1] + " on http://localhost:" + server.getPort());
    }
}
