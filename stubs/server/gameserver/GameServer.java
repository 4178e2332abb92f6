package gameserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server: HTTPS on this machine for the plug-in's host names, answering
 * the auth, pay and check paths that the plug-in posts to, and the notify_url that a payment
 * channel calls once a player has paid. Orders live in memory, unpaid until notified.
 * Run: java stubs/server/gameserver/GameServer.java [keystore] [port]
 */
public class GameServer {

    public static final String AUTH_PATH = "/src/9game/check9gameAuthorize.php";
    public static final String PAY_PATH = "/src/9game/fetchService9gamePay.php";
    public static final String CHECK_PATH = "/src/9game/checkOrder9gamePay.php";
    public static final String NOTIFY_PATH = "/src/9game/notify9gamePay.php";

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /** Trade number to paid. */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    /** The trade number of the latest order, for a test that pays it through notify_url. */
    public volatile String lastTradeNo;
    private final HttpsServer server;

    public GameServer(String keystorePath, int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now: a test host (Robolectric) may later install a
        // provider whose EC parameters they cannot use.
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(AUTH_PATH, handler(this::auth));
        server.createContext(PAY_PATH, handler(this::pay));
        server.createContext(CHECK_PATH, handler(this::check));
        server.createContext(NOTIFY_PATH, handler(this::notifyPaid));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String auth(Map<String, String> form, String host) {
        String sid = form.get("sid");
        if (blank(sid) || blank(form.get("game_id"))) {
            return failure(1001, "sid and game_id are required");
        }
        // No channel checks the sid: the user id is the first 16 hex digits of its MD5 and the
        // nickname adds the next six, so a sid always gives the same user.
        String digest = md5(sid);
        return "{\"code\":1000,\"data\":{\"userId\":\"" + digest.substring(0, 16)
                + "\",\"nickName\":\"player_" + digest.substring(16, 22) + "\"}}";
    }

    private String pay(Map<String, String> form, String host) {
        for (String name : new String[]{"user_id", "game_id", "product_id", "price"}) {
            if (blank(form.get(name))) {
                return failure(1002, name + " is required");
            }
        }
        int price;
        try {
            price = Integer.parseInt(form.get("price"));
        } catch (NumberFormatException e) {
            return failure(1002, "price is not a number");
        }
        String tradeNo = UUID.randomUUID().toString().replace("-", "");
        orders.put(tradeNo, false);
        lastTradeNo = tradeNo;
        // The sign is an MD5 of trade number, price, user id and product id joined with no
        // separator; no channel key enters it.
        String sign = md5(tradeNo + price + form.get("user_id") + form.get("product_id"));
        // notify_url is built from the request's Host header.
        return "{\"code\":1000,\"data\":{\"out_trade_no\":\"" + tradeNo + "\",\"pay_price\":" + price
                + ",\"pay_sign\":\"" + sign + "\",\"notify_url\":\"https://" + host + NOTIFY_PATH + "\"}}";
    }

    private String check(Map<String, String> form, String host) {
        Boolean paid = orders.get(String.valueOf(form.get("trade_no")));
        if (paid == null) {
            return failure(1003, "order not found");
        }
        return paid ? "{\"code\":1000}" : failure(1004, "order not paid");
    }

    private String notifyPaid(Map<String, String> form, String host) {
        String tradeNo = String.valueOf(form.get("trade_no"));
        // No signature or amount is checked: a post naming any known trade number marks it paid;
        // replace adds no unknown numbers.
        if (orders.replace(tradeNo, true) == null) {
            return failure(1003, "order not found");
        }
        return "{\"code\":1000}";
    }

    private interface Route {
        String answer(Map<String, String> form, String host);
    }

    private static HttpHandler handler(Route route) {
        return exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = route.answer(parseForm(form), exchange.getRequestHeaders().getFirst("Host"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs without a name or '='; a repeated name keeps its last value.
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String failure(int code, String error) {
        return "{\"code\":" + code + ",\"error\":\"" + error + "\"}";
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "stubs/server/keystore.jks";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        new GameServer(keystore, port).start();
        System.out.println("game server stand-in listening on 127.0.0.1:" + port);
    }
}
