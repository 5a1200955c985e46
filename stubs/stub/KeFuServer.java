package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's customer-service server, the one behind the kefu_base_url extra, which
 * can't be had here. It serves WS/CustomerInterface.ashx on 127.0.0.1 from stubs/kefu-data.json
 * (help categories and their questions, the message and report types, the customer-service info,
 * the known player ids), keeps the messages and reports it is sent, serves the player's avatar at
 * avatar.png and hands sns/ to WeixinSignIn, the stand-in of WeChat's sign-in service. A test may
 * have it fail an action (failures) and read which actions it has answered (served).
 */
public class KeFuServer {

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonArray> messages = new HashMap<>();
    private final Map<String, JsonArray> reports = new HashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final List<String> served = new CopyOnWriteArrayList<>();

    /** Starts serving on the given port of 127.0.0.1; 0 takes a free one. */
    public KeFuServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Files.newInputStream(Paths.get("stubs/kefu-data.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/WS/CustomerInterface.ashx", exchange -> {
            Map<String, String> q = query(exchange);
            Integer failure = failures.get(String.valueOf(q.get("action")));
            if (failure == null) {
                send(exchange, "application/json; charset=utf-8", answer(q).toString().getBytes(StandardCharsets.UTF_8));
            } else if (failure > 0) {
                exchange.sendResponseHeaders(failure, -1);
            }
            exchange.close();
            served.add(q.get("action"));
        });
        server.createContext("/avatar.png", exchange ->
                send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs/avatar.png"))));
        // WeChat's real sign-in service has its own host (the default WeixinApiBase in
        // ThirdDefine), not a path on the customer-service server. Here it is served from this
        // same local port under sns/, so a run reaches it only once WeixinApiBase is set to
        // baseUrl().
        server.createContext("/sns/", new WeixinSignIn(data.getAsJsonObject("weixinUser")));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The data the replies are computed from; a test may change it. */
    public JsonObject data() {
        return data;
    }

    /**
     * Actions a test wants to fail, as a broken server or network would: each is answered with the
     * HTTP status it maps to, or with 0 the connection is closed unanswered.
     */
    public Map<String, Integer> failures() {
        return failures;
    }

    /** The actions answered so far, in order, failed ones included. */
    public List<String> served() {
        return served;
    }

    private synchronized JsonElement answer(Map<String, String> q) {
        String action = String.valueOf(q.get("action"));
        switch (action) {
            case "GetQuestionType":
                return types(q.get("typeid"));
            case "GetQuestionList":
                return questions(q);
            case "GetKeFu":
                return reply(0, "ok", data.get("kefu"));
            case "LeavingMessage": {
                JsonObject message = new JsonObject();
                message.addProperty("Contact", q.get("contact"));
                message.addProperty("TypeName", typeName("messageTypes", q.get("typeid")));
                message.addProperty("FeedbackContent", q.get("content"));
                message.addProperty("FeedbackDate", q.get("time"));
                message.addProperty("RevertContent", data.get("pendingReply").getAsString());
                records(messages, q.get("userid")).add(message);
                return message;
            }
            case "GetMessage":
                return records(messages, q.get("userid"));
            case "Report": {
                if (!isPlayer(q.get("gameid"))) {
                    return reply(1, "gameid not found", null);
                }
                JsonObject report = new JsonObject();
                report.addProperty("AccuseTime", q.get("time"));
                report.addProperty("TarGameID", Integer.parseInt(q.get("gameid")));
                report.addProperty("Typeid", Integer.parseInt(q.get("typeid")));
                report.addProperty("TypeName", typeName("reportTypes", q.get("typeid")));
                report.addProperty("Content", q.get("content"));
                report.addProperty("DealerMark", data.get("pendingReply").getAsString());
                records(reports, q.get("userid")).add(report);
                return reply(0, "ok", null);
            }
            case "GetReport":
                return records(reports, q.get("userid"));
            default:
                return reply(-1, "unknown action " + action, null);
        }
    }

    /** typeid 2 gives the message types, 3 the report types, none the help categories. */
    private JsonArray types(String typeid) {
        JsonArray names = new JsonArray();
        if ("2".equals(typeid) || "3".equals(typeid)) {
            for (JsonElement name : data.getAsJsonArray("2".equals(typeid) ? "messageTypes" : "reportTypes")) {
                names.add(typeNamed(name.getAsString()));
            }
        } else {
            for (JsonElement category : data.getAsJsonArray("categories")) {
                names.add(typeNamed(category.getAsJsonObject().get("TypeName").getAsString()));
            }
        }
        return names;
    }

    /** hot=1 the hot questions, typeId=N those of the N-th category, title=T those whose title holds T. */
    private JsonArray questions(Map<String, String> q) {
        JsonArray categories = data.getAsJsonArray("categories");
        JsonArray found = new JsonArray();
        for (int i = 0; i < categories.size(); i++) {
            for (JsonElement element : categories.get(i).getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                String title = question.get("IssueTitle").getAsString();
                boolean wanted = q.containsKey("hot") ? question.get("hot").getAsBoolean()
                        : q.containsKey("typeId") ? String.valueOf(i + 1).equals(q.get("typeId"))
                        : q.containsKey("title") && title.contains(q.get("title"));
                if (wanted) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("IssueTitle", title);
                    answer.addProperty("IssueContent", question.get("IssueContent").getAsString());
                    found.add(answer);
                }
            }
        }
        return found;
    }

    private String typeName(String list, String typeid) {
        JsonArray names = data.getAsJsonArray(list);
        int index = Integer.parseInt(typeid) - 1;
        return index >= 0 && index < names.size() ? names.get(index).getAsString() : "";
    }

    private boolean isPlayer(String gameid) {
        for (JsonElement player : data.getAsJsonArray("players")) {
            if (player.getAsString().equals(gameid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray records(Map<String, JsonArray> byUser, String userid) {
        JsonArray records = byUser.get(userid);
        if (records == null) {
            records = new JsonArray();
            byUser.put(userid, records);
        }
        return records;
    }

    private static JsonObject typeNamed(String name) {
        JsonObject type = new JsonObject();
        type.addProperty("TypeName", name);
        return type;
    }

    private static JsonObject reply(int code, String msg, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (payload != null) {
            reply.add("data", payload);
        }
        return reply;
    }

    static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
