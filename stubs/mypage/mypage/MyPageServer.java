// Stand-in for the MyPage server, which can't be had here: its login API and the MyPage that the
// app's browser opens, on this machine, for the users in stubs/mypage/users.properties.
// Run alone: java stubs/mypage/mypage/MyPageServer.java PORT [USERS_FILE]
package mypage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MyPageServer {

    private final Properties users = new Properties();
    /** one-time ticket -> e-mail */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** sid -> e-mail */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/mypage/users.properties"));
        System.out.println("MyPage stand-in on http://localhost:" + args[0]);
    }

    /** Listens on localhost:port until the returned server is stopped. */
    public static HttpServer start(int port, Path usersFile) throws IOException {
        MyPageServer myPage = new MyPageServer();
        try (InputStream in = Files.newInputStream(usersFile)) {
            myPage.users.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/MyPage/index.cgi", myPage::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String pid = params.getOrDefault("pid", "");
        if (post && pid.equals("main:LOGIN_API")) {
            respond(exchange, 200, "application/json", login(params, exchange.getRequestHeaders().getFirst("Host")));
        } else if (pid.equals("main:AUTHORIZE_API") && sessions.containsKey(params.getOrDefault("sid", ""))) {
            respond(exchange, 200, "text/html", page("MyPage", sessions.get(params.get("sid")) + " さんのマイページ"));
        } else if (pid.equals("main:AUTHORIZE_API")) {
            respond(exchange, 403, "text/html", page("MyPage", "ログインしてください。"));
        } else if (pid.equals("main:RETIRED")) {
            respond(exchange, 200, "text/html", page("MyPage", "退会済みのため、ご利用いただけません。"));
        } else {
            respond(exchange, 404, "text/html", page("Not Found", pid));
        }
    }

    private String login(Map<String, String> params, String host) {
        String email;
        String ticket = params.get("ticket");
        if (ticket != null) {
            email = tickets.remove(ticket);
            if (email == null) {
                return refused("E003", "<b>ログインの有効期限が切れました。</b><br>もう一度ログインしてください。");
            }
        } else {
            email = params.getOrDefault("users.email", "");
            String pass = params.getOrDefault("pass", "");
            if (email.isEmpty() || pass.isEmpty()) {
                return refused("E001", "メールアドレスと<br>パスワードを入力してください。");
            }
            if (!pass.equals(users.getProperty(email, "").split(",")[0])) {
                return refused("E002", "<b>メールアドレスまたはパスワードが違います。</b>");
            }
        }
        if (users.getProperty(email, "").endsWith(",retired")) {
            return "{\"ret\":true,\"retirement\":true,\"url\":\"http://" + host + "/MyPage/index.cgi?pid=main:RETIRED\"}";
        }
        String newTicket = UUID.randomUUID().toString();
        String sid = UUID.randomUUID().toString();
        tickets.put(newTicket, email);
        sessions.put(sid, email);
        return "{\"ret\":true,\"ticket\":\"" + newTicket + "\",\"sid\":\"" + sid + "\"}";
    }

    private static String refused(String code, String message) {
        return "{\"ret\":false,\"err_code\":\"" + code + "\",\"err_message\":\"" + message + "\"}";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><p>"
                + body.replace("<", "&lt;") + "</p></body></html>";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
