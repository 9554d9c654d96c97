// Part of the stand-in for the app's backend (the server at GlobalVar.httpUrl, which can't be had):
// a small in-memory HTTP server on the JDK's HttpServer that answers the endpoints the app calls.
package backend;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: one context "/" that dispatches on the path (without its leading "/") to the routes
 * the endpoint groups register in {@link #start}. Each instance has its own {@link Store}.
 */
public class BackendServer {

    /** Answers one request through the call. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                dispatch(exchange);
            }
        });
        server.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = a free one) with every endpoint group. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            Files.install(s);
            AccountApi.install(s);
            UserApi.install(s);
            AddressApi.install(s);
            OrderApi.install(s);
            PayApi.install(s);
            MarketApi.install(s);
            VerifyApi.install(s);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend can't listen on port " + port, e);
        }
    }

    /** Registers a handler for an exact path, e.g. "auth/oauth/token". Groups register in start(). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Registers a handler for the paths under a prefix ending in "/", e.g.
     * "order/employerOrderOther/close/"; the rest of the path is {@link Call#tail}.
     */
    public void prefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    public Store store() {
        return store;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) {
        Call call = new Call(exchange, store);
        try {
            Handler handler = routes.get(call.path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (call.path.startsWith(e.getKey()) && call.path.length() > e.getKey().length()) {
                        call.tail = call.path.substring(e.getKey().length());
                        handler = e.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                call.reply(404, false, "接口不存在", null);
            } else {
                handler.handle(call);
                // A no-op when the handler answered; only the first answer is sent.
                call.reply(500, false, "没有应答", null);
            }
        } catch (Call.Unauthorized e) {
            call.reply(401, false, "未登录", null);
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            call.reply(400, false, "请求有误: " + e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            call.reply(500, false, "服务器错误", null);
        } finally {
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println("[backend] " + call.method + " /" + call.path
                    + (query == null ? "" : "?" + query) + " -> " + call.status());
            exchange.close();
        }
    }

    /** Runs the server at the port in args[0] (default 8080) until killed. */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.baseUrl());
    }
}
