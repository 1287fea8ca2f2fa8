// Stand-in, not the real thing: it replaces the group-manager directory server (the pages
// isUserInGroup.jsp, getUserInfo.jsp, getGroupsForUser.jsp, getUsersInGroup.jsp and
// isUserInExperiment.jsp) and the CAS sign-in server (login and validate, CAS protocol 1.0), which
// can't be had here. Every directory answer is computed from the data file; sign-in asks for a user
// name only, with no password. It listens on 127.0.0.1 (port 0 picks a free one).
// Start: java stubs/GroupManagerStub.java <port> stubs/directory.txt
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves directory lookups and a CAS 1.0 style sign-in over HTTP, choosing each answer by the last
 * path segment. main first loads every non-blank, non-# data line into the experiment-to-user map
 * and only then starts the loopback server. Directory pages reply with plain-text lines built from
 * the matched user, or from each user of the experiment in the requested group. Sign-in stores a
 * ticket for the service and user, and validate removes it, so a ticket answers yes at most once.
 */
public class GroupManagerStub {
    /** experiment -> user id -> the data line's fields: experiment|id|first|last|email|groups */
    private static final Map<String, Map<String, String[]>> directory = new HashMap<>();
    /** ticket -> the service it was issued for and the user name, one line each; used once */
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", -1);
            directory.computeIfAbsent(fields[0], k -> new LinkedHashMap<>()).put(fields[1], fields);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", GroupManagerStub::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        Map<String, String[]> users = directory.getOrDefault(query.get("experiment"), Collections.emptyMap());
        String[] user = users.get(query.get("user"));
        StringBuilder out = new StringBuilder();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "isUserInGroup.jsp":
                out.append(user != null && groups(user).contains(query.get("group"))).append('\n');
                break;
            case "isUserInExperiment.jsp":
                out.append(user != null).append('\n');
                break;
            case "getUserInfo.jsp":
                out.append(user == null ? ":::" : info(user)).append('\n');
                break;
            case "getGroupsForUser.jsp":
                for (String group : user == null ? Collections.<String>emptyList() : groups(user)) out.append(group).append('\n');
                break;
            case "getUsersInGroup.jsp":
                for (String[] member : users.values()) {
                    if (groups(member).contains(query.get("group"))) out.append(info(member)).append('\n');
                }
                break;
            case "login":
                login(exchange, query.get("service"), query.get("username"));
                return;
            case "validate":
                String issued = tickets.remove(String.valueOf(query.get("ticket")));
                String prefix = query.get("service") + "\n";
                out.append(issued != null && issued.startsWith(prefix) ? "yes\n" + issued.substring(prefix.length()) + "\n" : "no\n");
                break;
            default:
                reply(exchange, 404, "text/plain", "No such page: " + path + "\n");
                return;
        }
        reply(exchange, 200, "text/plain", out.toString());
    }

    /** Without a user name, the form that asks for one; with it, back to the service with a fresh ticket. */
    private static void login(HttpExchange exchange, String service, String userName) throws IOException {
        if (service == null) {
            reply(exchange, 400, "text/plain", "login needs a service parameter\n");
        } else if (userName == null || userName.trim().isEmpty()) {
            reply(exchange, 200, "text/html", "<html><body><form method=\"get\" action=\"login\">\n"
                    + "<input type=\"hidden\" name=\"service\" value=\"" + escape(service) + "\"/>\n"
                    + "User name: <input name=\"username\"/> <input type=\"submit\" value=\"Sign in\"/>\n"
                    + "</form></body></html>\n");
        } else {
            String ticket = "ST-" + UUID.randomUUID();
            // An unused ticket stays here until the process ends, unlike a CAS server, which
            // expires unused service tickets after a short time.
            tickets.put(ticket, service + "\n" + userName.trim());
            exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
            reply(exchange, 302, "text/plain", "");
        }
    }

    private static List<String> groups(String[] user) {
        return Arrays.asList(user[5].split(","));
    }

    /** The reply line the client parses: first:last:email:id */
    private static String info(String[] user) {
        return user[2] + ":" + user[3] + ":" + user[4] + ":" + user[1];
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
