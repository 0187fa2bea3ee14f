/*
 * Stand-in for the game's server, written for this project from the requests its code sends. It
 * runs on this machine only (the address in the server_url setting) and keeps its players in
 * memory. Every answer is a ParamResponse envelope whose data is encrypted with the protocol
 * cipher (CipherUtil), as the real server's is.
 */
package tx.hnzy.bb.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import r4u2.avtb.bukk.util.CipherUtil;
import r4u2.avtb.bukk.util.HashUtils;

public class GameServer {

    /** Every request body that reached the server, in order. */
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<JsonObject>());

    private final URI uri;
    private HttpServer server;
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, String> installs = new ConcurrentHashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(1000);

    private static class Player {
        final String userId;
        final long registerTime = System.currentTimeMillis();
        int levels;
        long balance;
        final Map<String, Long> pendingRewards = new ConcurrentHashMap<>();

        Player(String userId) {
            this.userId = userId;
        }
    }

    /** A server for the address of the server_url setting; start() opens it. */
    public GameServer(String url) {
        uri = URI.create(url);
    }

    /** Opens the port; the players are kept across stop() and start(). */
    public GameServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext(uri.getPath(), this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the requests sent with this m. */
    public List<JsonObject> requests(String m) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (requests) {
            for (JsonObject request : requests) {
                if (m.equals(text(request, "m"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            requests.add(body);
            answer = answer(body);
        } catch (RuntimeException e) {
            answer = envelope(400, String.valueOf(e.getMessage()), null);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(JsonObject body) throws IOException {
        String m = text(body, "m");
        String userId = text(body, "userId");
        String signed = (userId == null ? "" : userId) + text(body, "appCode") + text(body, "requestTime") + text(body, "requestId");
        String secret;
        try {
            secret = HashUtils.hash(signed.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (!secret.equals(text(body, "secret"))) {
            return envelope(401, "bad signature", null);
        }
        if ("register".equals(m)) {
            return ok(register(body));
        }
        if ("B".equals(m)) {
            JsonObject data = new JsonObject();
            JsonObject appInfo = new JsonObject();
            appInfo.addProperty("enAdjust", true);
            data.add("appInfo", appInfo);
            data.addProperty("healthIntervalTime", 300);
            JsonArray locations = new JsonArray();
            for (String code : new String[]{"reward", "interstitial"}) {
                JsonObject location = new JsonObject();
                location.addProperty("adLocationCode", code);
                locations.add(location);
            }
            data.add("locationInfoList", locations);
            data.add("platformList", new JsonArray());
            return ok(data);
        }
        if ("S".equals(m)) {
            String code = text(body, "adLocationCode");
            if (code == null || code.isEmpty()) {
                return envelope(400, "no adLocationCode", null);
            }
            JsonObject source = new JsonObject();
            source.addProperty("codeId", "max-" + code + "-unit");
            source.addProperty("sourceType", "max");
            source.addProperty("id", "src-" + code);
            JsonArray sources = new JsonArray();
            sources.add(source);
            JsonObject target = new JsonObject();
            target.addProperty("locationCode", code);
            JsonObject data = new JsonObject();
            data.add("sourceInfoList", sources);
            data.add("target", target);
            return ok(data);
        }
        if ("RP".equals(m) || "J_RP".equals(m) || "J".equals(m)) {
            return ok(new JsonObject());
        }
        Player player = userId == null ? null : players.get(userId);
        if (player == null) {
            return envelope(404, "unknown user", null);
        }
        synchronized (player) {
            switch (m) {
                case "J_L":
                    JsonObject conf = new JsonObject();
                    conf.addProperty("audit", false);
                    conf.addProperty("mergeNum", 3);
                    JsonObject login = new JsonObject();
                    login.add("conf", conf);
                    login.addProperty("userId", player.userId);
                    login.addProperty("registerTime", player.registerTime);
                    return ok(login);
                case "J_PP":
                    return ok(levelReward(player));
                case "J_PR":
                    JsonObject params = body.getAsJsonObject("data");
                    Long reward = params == null ? null : player.pendingRewards.remove(text(params, "extData"));
                    if (reward == null) {
                        return envelope(404, "no such reward", null);
                    }
                    player.balance += reward;
                    JsonObject claimed = new JsonObject();
                    claimed.addProperty("account", player.balance);
                    claimed.addProperty("accountDollar", dollars(player.balance));
                    claimed.addProperty("reward", reward);
                    claimed.addProperty("rewardDollar", dollars(reward));
                    return ok(claimed);
                case "J_ACI":
                    JsonObject account = new JsonObject();
                    account.addProperty("account", player.balance);
                    account.addProperty("accountDollar", player.balance / 100.0);
                    return ok(account);
                case "J_WDI":
                    return ok(withdrawPage(player));
                default:
                    return envelope(400, "unknown m " + m, null);
            }
        }
    }

    /** One user per install id: a second register of the same install gets the same user. */
    private JsonObject register(JsonObject body) {
        String installId = text(body, "installId");
        String userId = installId == null ? null : installs.get(installId);
        if (userId == null) {
            userId = "u" + nextUser.incrementAndGet();
            players.put(userId, new Player(userId));
            if (installId != null) {
                installs.put(installId, userId);
            }
        }
        JsonObject rule = new JsonObject();
        rule.addProperty("key", "ad_cpm_min");
        rule.addProperty("value", "0.5");
        JsonArray responseParams = new JsonArray();
        responseParams.add(rule);
        JsonObject rules = new JsonObject();
        rules.add("responseParams", responseParams);
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        data.addProperty("registerTime", players.get(userId).registerTime);
        data.add("rules", rules);
        data.addProperty("needAttribution", true);
        return data;
    }

    /** The n-th level of a player pays 100 * n points; the first is a new player's, every even one comes without an ad. */
    private JsonObject levelReward(Player player) {
        player.levels++;
        long reward = 100L * player.levels;
        String extData = "lvl" + player.levels + "-" + UUID.randomUUID().toString().substring(0, 8);
        player.pendingRewards.put(extData, reward);
        JsonObject data = new JsonObject();
        data.addProperty("extData", extData);
        data.addProperty("isNew", player.levels == 1 ? 1 : 0);
        data.addProperty("reward", reward);
        data.addProperty("rewardDollar", reward / 100.0);
        data.addProperty("showAdv", player.levels % 2 == 0 ? 0 : 1);
        return data;
    }

    /** Withdraw amounts of 10 and 50, each with a rule group asking for that many levels. */
    private JsonObject withdrawPage(Player player) {
        JsonArray amounts = new JsonArray();
        for (int value : new int[]{10, 50}) {
            JsonObject rule = new JsonObject();
            rule.addProperty("rule_title", "Pass <b>" + value + "</b> levels");
            rule.addProperty("rule_content", "Levels passed: " + player.levels);
            rule.addProperty("rule_progress", player.levels);
            rule.addProperty("rule_require", value);
            JsonArray rules = new JsonArray();
            rules.add(rule);
            JsonObject group = new JsonObject();
            group.addProperty("group_title", "Withdraw " + value);
            group.add("rules", rules);
            JsonObject amount = new JsonObject();
            amount.addProperty("amount", String.valueOf(value));
            amount.add("ruleGroup", group);
            amounts.add(amount);
        }
        JsonObject data = new JsonObject();
        data.addProperty("account", player.balance);
        data.addProperty("accountDollar", player.balance / 100.0);
        data.addProperty("level", player.levels);
        data.add("amounts", amounts);
        return data;
    }

    private static String dollars(long points) {
        return String.format(Locale.ROOT, "%.2f", points / 100.0);
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String ok(JsonObject data) {
        return envelope(0, "ok", data);
    }

    private static String envelope(int resCode, String msg, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("resCode", resCode);
        envelope.addProperty("msg", msg);
        if (data != null) {
            envelope.addProperty("data", CipherUtil.encrypt(data.toString()));
        }
        return envelope.toString();
    }
}
