/*
 * Stand-in for the promoted-apps server that R.string.app_request_url names, which cannot be
 * reached here. On localhost it serves GET /apps.json as
 * {"app":[{"name":..,"url":..,"package_name":..},...]}, the list that apps.AppListLoader reads
 * (one entry is this app's own package, which the loader leaves out), and each app's icon at
 * /icon/N.png as a placeholder PNG: a disc in that app's colour.
 *
 * Start it by hand with: java -cp target/classes applist.AppListServer [port]   (port 8089 is the
 * one the string names).
 */
package applist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class AppListServer {

    public static final int PORT = 8089;

    /** name, package, icon colour */
    static final String[][] APPS = {
            {"Sketch Board", "com.renlara.sketchboard", "#E53935"},
            {"PhotoLoop", "com.renlara.photoloop", "#3F51B5"},
            {"Sticker Lab", "com.renlara.stickerlab", "#43A047"},
            {"Frame Studio", "com.renlara.framestudio", "#FB8C00"},
    };

    public static HttpServer start(final int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder json = new StringBuilder("{\"app\":[");
                for (int i = 0; i < APPS.length; i++) {
                    json.append(i == 0 ? "" : ",")
                            .append("{\"name\":\"").append(APPS[i][0])
                            .append("\",\"url\":\"http://localhost:").append(port).append("/icon/").append(i).append(".png")
                            .append("\",\"package_name\":\"").append(APPS[i][1]).append("\"}");
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/icon/".length());
                int index;
                try {
                    index = Integer.parseInt(name.replace(".png", ""));
                } catch (NumberFormatException e) {
                    index = -1;
                }
                if (index < 0 || index >= APPS.length) {
                    send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "image/png", icon(Color.decode(APPS[index][2])));
            }
        });
        server.start();
        return server;
    }

    static byte[] icon(Color color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(2, 2, 44, 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("App list stand-in on http://localhost:" + port + "/apps.json");
    }
}
