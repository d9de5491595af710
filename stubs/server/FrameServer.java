/*
 * Stand-in for FunFrame's frame server, which can't be had. It does the work itself, in memory:
 * the catalogue comes from a text file (first line the key, then "category TAB frame TAB RRGGBB"
 * a line), thumbnails are solid PNGs in the entry's colour, a posted photo comes back inside a
 * border of its frame's colour, and push registration ids are recorded. Each request is logged.
 * Run from the project root: java stubs/server/FrameServer.java [port] [catalogue file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class FrameServer {
    record Frame(int category, String name, Color colour) {}

    static String key;
    static final List<String> categories = new ArrayList<>();
    static final List<Frame> frames = new ArrayList<>();
    static final List<byte[]> framed = Collections.synchronizedList(new ArrayList<>());
    static final Set<String> regIds = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        List<String> lines = Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/server/catalog.txt"));
        key = lines.get(0).trim();
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split("\t");
            if (fields.length < 3) continue;
            if (!categories.contains(fields[0])) categories.add(fields[0]);
            frames.add(new Frame(categories.indexOf(fields[0]), fields[1], new Color(Integer.parseInt(fields[2], 16))));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("frame server on " + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder text = new StringBuilder();
        switch (path[0]) {
            case "catalog" -> {
                text.append(key).append('\n');
                for (int i = 0; i < categories.size(); i++)
                    text.append(base + "thumb/c" + i + "\t" + categories.get(i) + "\t" + base + "category/" + i + "\n");
            }
            case "category" -> {
                int category = Integer.parseInt(path[1]);
                for (int j = 0; j < frames.size(); j++)
                    if (frames.get(j).category() == category)
                        text.append(base + "thumb/f" + j + "\t" + frames.get(j).name() + "\t" + base + "frame/" + j + "\n");
            }
            case "thumb" -> {
                int index = Integer.parseInt(path[1].substring(1));
                Color colour = path[1].charAt(0) == 'c' ? firstColour(index) : frames.get(index).colour();
                BufferedImage thumb = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                fill(thumb, colour);
                reply(exchange, 200, "image/png", encode(thumb, "png"));
                return;
            }
            case "frame" -> {
                BufferedImage photo = ImageIO.read(exchange.getRequestBody());
                if (photo == null) {
                    reply(exchange, 400, "text/plain", "not an image\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int border = Math.max(8, photo.getWidth() / 12);
                BufferedImage out = new BufferedImage(photo.getWidth() + 2 * border, photo.getHeight() + 2 * border,
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = fill(out, frames.get(Integer.parseInt(path[1])).colour());
                g.drawImage(photo, border, border, null);
                framed.add(encode(out, "jpg"));
                text.append(base + "framed/" + (framed.size() - 1) + "\n" + base + "frame/" + path[1] + "\n");
            }
            case "framed" -> {
                reply(exchange, 200, "image/jpeg", framed.get(Integer.parseInt(path[1])));
                return;
            }
            case "register" -> {
                String regId = query == null || !query.startsWith("regId=") ? ""
                        : URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8);
                if (regId.isEmpty()) {
                    reply(exchange, 400, "text/plain", "no regId\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                regIds.add(regId);
                text.append("OK\n");
            }
            default -> {
                reply(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        reply(exchange, 200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Color firstColour(int category) {
        return frames.stream().filter(f -> f.category() == category).findFirst().orElseThrow().colour();
    }

    static Graphics2D fill(BufferedImage image, Color colour) {
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
