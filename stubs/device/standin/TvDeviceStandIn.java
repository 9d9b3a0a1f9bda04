package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for a TV streaming device, on this machine's loopback, for the tests and the README's
 * start: it answers SSDP M-SEARCH for roku:ecp on a UDP port of its own, and serves the device's
 * HTTP control interface on 127.0.0.1:8060 (query/apps, query/icon/<id>, keypress/<key>,
 * launch/<id>). It lists the channels its caller gives it, and records every request it gets.
 */
public class TvDeviceStandIn {

    /** Icon colours, one a channel in list order. */
    private static final int[] ICON_COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFFFF00FF};

    private final List<String[]> channels;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private DatagramSocket ssdp;
    private HttpServer http;

    /** Each channel is {id, name, version}. */
    public TvDeviceStandIn(String[]... channels) {
        this.channels = Arrays.asList(channels);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        Thread searches = new Thread(this::answerSearches);
        searches.setDaemon(true);
        searches.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 8060), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    /** The UDP port on 127.0.0.1 where it answers M-SEARCH. */
    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    /** Every HTTP request so far, in order, as method and decoded path. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The colour of the icon it serves for that channel. */
    public int iconColor(String id) {
        return ICON_COLORS[indexOf(id) % ICON_COLORS.length];
    }

    private void answerSearches() {
        byte[] reply = ("HTTP/1.1 200 OK\r\nCache-Control: max-age=3600\r\nST: roku:ecp\r\n"
                + "LOCATION: http://127.0.0.1:8060/\r\nUSN: uuid:roku:ecp:STANDIN\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), StandardCharsets.US_ASCII);
                // Header matching here is case-sensitive; SSDP headers are not.
                if (text.startsWith("M-SEARCH * HTTP/1.1") && text.contains("ST: roku:ecp")) {
                    ssdp.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] body = null;
        if (method.equals("GET") && path.equals("/query/apps")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
            for (String[] channel : channels) {
                xml.append("<app id=\"").append(channel[0]).append("\" type=\"appl\" version=\"")
                        .append(channel[2]).append("\">").append(channel[1]).append("</app>\n");
            }
            body = xml.append("</apps>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else if (method.equals("GET") && path.startsWith("/query/icon/") && indexOf(path.substring(12)) >= 0) {
            // A 16x16 single-colour PNG, unlike a real device, which returns the channel's own
            // icon.
            body = icon(iconColor(path.substring(12)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (method.equals("POST") && path.startsWith("/keypress/")
                || method.equals("POST") && path.startsWith("/launch/") && indexOf(path.substring(8)) >= 0) {
            body = new byte[0];
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The channel's place in the list, or -1 for an unknown one. */
    private int indexOf(String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i)[0].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** A small PNG of one solid colour. */
    private static byte[] icon(int color) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
