package com.quatalor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the analytics server: receives the events that the app posts and prints each one.
 * Run it alone with `java stubs/com/quatalor/stubs/AnalyticsServer.java [port]` (8765 by default,
 * the port of R.string.analytics_server_url); the tests and the start run it in-process.
 */
public class AnalyticsServer {
    /** The bodies of the events received, oldest first. */
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final HttpServer mServer;

    public AnalyticsServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", exchange -> {
            String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("analytics event: " + event);
            events.add(event);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new AnalyticsServer(port);
        System.out.println("Analytics server stand-in listening on localhost:" + port);
    }
}
