// Stand-in for the events backend, which can't be had: a small HTTP server on localhost that answers
// each request carrying the ALLOW parameter with the events JSON file given at its start (an object
// keyed by dd-MM-yyyy dates, each an array of events with title, type, start and end in seconds and
// channel_list), read again on every request, with a Date header.
// Run: java stubs/events/EventsServer.java events.json 8080
// Then set the app's events URL (Settings) to http://localhost:8080/events.
package events;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class EventsServer {
    public static HttpServer start(Path events, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(request);
            }
            String query = request + "&" + exchange.getRequestURI().getRawQuery();
            byte[] body = query.contains("ALLOW=") ? Files.readAllBytes(events) : "{\"error\":\"ALLOW missing\"}".getBytes();
            exchange.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(query.contains("ALLOW=") ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(Paths.get(args[0]), port);
        System.out.println("Serving " + args[0] + " at http://localhost:" + port + "/events");
    }
}
