// Stand-in for the online sticker catalogue that the editor reads (Constant.getemoji through
// Rest.ApiInterface, then each sticker picture by its URL): a small HTTP server on 127.0.0.1 that
// serves the categories list at "emojilist" and the pictures of each category from a folder.
package com.telvebex.galleryvideophotomaker.host;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvebex.galleryvideophotomaker.Constant;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each folder given is one category, titled by the folder's name, whose stickers are the files in
 * it (by name). GET /emojilist answers the JSON array the app reads:
 * [{"category": name, "images": "[{\"url\": ...}, ...]"}, ...]; GET /stickers/C/S answers file S
 * of category C. Nothing else is served. The caller stops it with close().
 */
public final class StickerCatalogueServer implements Closeable {

    private final HttpServer server;
    private final List<File> categories;

    private StickerCatalogueServer(List<File> categories) throws IOException {
        this.categories = categories;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StickerCatalogueServer start(File... categories) throws IOException {
        return new StickerCatalogueServer(Arrays.asList(categories));
    }

    /** Ends in "/", as Retrofit wants its base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sets the app's catalogue address (Constant.STICKER_URL in MyApp's preferences) to this server. */
    public StickerCatalogueServer pointApp(Context context) {
        context.getSharedPreferences("GalleryApp", Context.MODE_PRIVATE).edit()
                .putString(Constant.STICKER_URL, baseUrl()).commit();
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static List<File> stickers(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && !child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.length == 1 && path[0].equals("emojilist")) {
                send(exchange, 200, "application/json", catalogue().getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 3 && path[0].equals("stickers")) {
                File file = sticker(path[1], path[2]);
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private String catalogue() {
        JsonArray list = new JsonArray();
        for (int c = 0; c < categories.size(); c++) {
            JsonArray images = new JsonArray();
            List<File> stickers = stickers(categories.get(c));
            for (int s = 0; s < stickers.size(); s++) {
                JsonObject image = new JsonObject();
                image.addProperty("url", baseUrl() + "stickers/" + c + "/" + s);
                images.add(image);
            }
            JsonObject category = new JsonObject();
            category.addProperty("category", categories.get(c).getName());
            category.addProperty("images", images.toString());
            list.add(category);
        }
        return list.toString();
    }

    /** null unless both are indexes of a category and of one of its stickers. */
    private File sticker(String category, String sticker) {
        try {
            List<File> stickers = stickers(categories.get(Integer.parseInt(category)));
            return stickers.get(Integer.parseInt(sticker));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length is always given: the app's download divides by it.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
