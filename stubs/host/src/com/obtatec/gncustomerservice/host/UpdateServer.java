/*
 * Stand-in for the update server (stubs/host): an HTTP server on 127.0.0.1 that answers
 * /server_xml.php?client_date=... with the networks XML in stubs/host/networks.xml when the
 * client's date is empty or older than the date of that data, and otherwise with a document that
 * holds no network. The app's own URL is kept: the JVM's http.proxyHost and http.proxyPort point
 * it here.
 */
package com.obtatec.gncustomerservice.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private static final File NETWORKS_XML = new File("stubs/host/networks.xml");
    private static final String NO_NETWORK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<networks/>\n";

    private HttpServer mServer;
    private volatile String mLastClientDate;

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
        mServer = null;
    }

    public boolean isRunning() {
        return mServer != null;
    }

    /** The client_date of the last request, null before any. */
    public String lastClientDate() {
        return mLastClientDate;
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"/server_xml.php".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        Matcher m = Pattern.compile("client_date=([^&]*)").matcher(query == null ? "" : query);
        String clientDate = m.find() ? m.group(1) : "";
        mLastClientDate = clientDate;

        String xml = new String(Files.readAllBytes(NETWORKS_XML.toPath()), StandardCharsets.UTF_8);
        Matcher date = Pattern.compile("<networks date=\"(\\d+)\"").matcher(xml);
        date.find();
        if (!clientDate.isEmpty() && Long.parseLong(clientDate) >= Long.parseLong(date.group(1))) {
            xml = NO_NETWORK;
        }
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
