package trackingservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Stand-in for the parcel-tracking web service and the time service, which can't be reached here.
 * It answers on loopback from a parcels data file: each parcel has a carrier "com", a number "nu",
 * whether it ends "delivered", which query knows it ("source": primary, fallback, both or none),
 * whether company detection finds it ("detectable", true unless false), and its traces, each "at"
 * minutes from the server's start. A trace shows once the server's clock has reached it, newest
 * first, and a delivered parcel counts as delivered once all its traces show.
 * Paths: /autonumber/auto (company detection), /query (order query), /fallback (fallback query),
 * /header11.asp (the time in ms). setClock moves the server's clock ahead, as time passing would.
 */
public class TrackingServer {

    private final HttpServer server;
    private final JSONArray parcels;
    private final long startTime = System.currentTimeMillis();
    private volatile long clockOffset;

    public TrackingServer(int port, String dataFile) throws IOException, JSONException {
        parcels = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getJSONArray("parcels");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the server's clock this many minutes ahead of the machine's. */
    public void setClock(long minutesAhead) {
        clockOffset = minutesAhead * 60000L;
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static HashMap<String, String> query(String raw) {
        HashMap<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private String answer(String path, HashMap<String, String> params) throws JSONException {
        switch (path) {
            case "/header11.asp":
                return String.valueOf(now());
            case "/autonumber/auto": {
                String number = params.get("num");
                JSONArray auto = new JSONArray();
                for (int i = 0; i < parcels.length(); i++) {
                    JSONObject parcel = parcels.getJSONObject(i);
                    if (parcel.getString("nu").equals(number) && parcel.optBoolean("detectable", true)) {
                        auto.put(new JSONObject().put("comCode", parcel.getString("com")));
                    }
                }
                return new JSONObject().put("num", number).put("auto", auto).toString();
            }
            case "/query": {
                JSONObject parcel = find(params.get("type"), params.get("postid"), "primary");
                if (parcel == null) {
                    return new JSONObject().put("status", "201").put("message", "no such parcel").toString();
                }
                return new JSONObject().put("status", "200").put("message", "ok").put("nu", parcel.getString("nu"))
                        .put("com", parcel.getString("com")).put("ischeck", isDelivered(parcel) ? "1" : "0")
                        .put("data", traces(parcel)).toString();
            }
            case "/fallback": {
                JSONObject parcel = find(params.get("com"), params.get("nu"), "fallback");
                if (parcel == null) {
                    return new JSONObject().put("success", false).put("reason", "no such parcel").toString();
                }
                return new JSONObject().put("success", true).put("nu", parcel.getString("nu"))
                        .put("companytype", parcel.getString("com")).put("status", isDelivered(parcel) ? 6 : 0)
                        .put("data", traces(parcel)).toString();
            }
            default:
                return null;
        }
    }

    private JSONObject find(String company, String number, String source) throws JSONException {
        for (int i = 0; i < parcels.length(); i++) {
            JSONObject parcel = parcels.getJSONObject(i);
            String known = parcel.getString("source");
            if (parcel.getString("com").equals(company) && parcel.getString("nu").equals(number)
                    && (known.equals(source) || known.equals("both"))) {
                return parcel;
            }
        }
        return null;
    }

    private long traceTime(JSONObject trace) throws JSONException {
        return startTime + trace.getLong("at") * 60000L;
    }

    private boolean isDelivered(JSONObject parcel) throws JSONException {
        return parcel.getBoolean("delivered") && traces(parcel).length() == parcel.getJSONArray("traces").length();
    }

    private JSONArray traces(JSONObject parcel) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray all = parcel.getJSONArray("traces");
        JSONArray shown = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject trace = all.getJSONObject(i);
            if (traceTime(trace) <= now()) {
                shown.put(new JSONObject().put("time", format.format(new Date(traceTime(trace))))
                        .put("context", trace.getString("context")));
            }
        }
        return shown;
    }
}
