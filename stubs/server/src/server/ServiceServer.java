// Stand-in service server (not part of the app): a small replacement for the caller-tunes
// service's backend, on the JDK's HTTP server, with its state in memory (see Service). The app's
// ListenApiImpl POSTs each call to /<method name>. The PIN sign-in's SMS is not rebuilt: each PIN
// made is printed to the log and served at GET /test/pin?msisdn=<number>; the tests read a user's
// account at GET /test/account?msisdn=<number>.
//
// Run: java -cp <classes> server.ServiceServer [port] [seed file]; port 0 or none = a free port,
// seed default stubs/server/data/service.txt. It listens on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ServiceServer {
    private final HttpServer mHttp;
    private final Service mService;
    private final Path mFiles;

    private ServiceServer(int port, Path seed) throws IOException {
        mFiles = Files.createTempDirectory("service-server-files");
        mService = new Service(seed, mFiles);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.createContext("/v1beta1/text:synthesize", new TtsSynthesize());
        mHttp.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static ServiceServer start(int port, Path seed) throws IOException {
        return new ServiceServer(port, seed);
    }

    /** The address to give the app as its server address (DEFAULT_SERVER_ADDR). */
    public String address() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(1); // lets the exchanges in progress finish (at most 1 s)
    }

    public static void main(String[] args) throws IOException {
        ServiceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/server/data/service.txt"));
        System.out.println("[service] listening at " + server.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            form(exchange.getRequestURI().getRawQuery(), params);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (exchange.getRequestMethod().equals("GET")) {
                get(exchange, path, params);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Service.Upload upload = type.startsWith("multipart/form-data")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9), params)
                    : form(new String(body, StandardCharsets.UTF_8), params);
            Map<String, Object> reply = mService.call(path.substring(1), params, upload, base);
            if (reply == null)
                send(exchange, 404, "text/plain", "no endpoint " + path);
            else
                send(exchange, 200, "application/json; charset=utf-8", Json.write(reply));
        } catch (RuntimeException e) {
            // a malformed parameter (JSON list) or a missing file is the client's error
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private void get(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/test/pin")) {
            String pin = mService.pinFor(params.get("msisdn"));
            if (pin == null)
                send(exchange, 404, "text/plain", "no PIN");
            else
                send(exchange, 200, "application/json; charset=utf-8", Json.write(Json.obj("msisdn", params.get("msisdn"), "pin", pin)));
        } else if (path.equals("/test/account")) {
            Map<String, Object> account = mService.accountOf(params.get("msisdn"));
            send(exchange, account == null ? 404 : 200, "application/json; charset=utf-8", account == null ? "no account" : Json.write(account));
        } else if (path.startsWith("/files/") && Files.isRegularFile(mFiles.resolve(name))) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(mFiles.resolve(name)));
        } else if (path.startsWith("/media/") && name.endsWith(".png")) {
            send(exchange, 200, "image/png", image(name));
        } else if (path.startsWith("/media/") && name.endsWith(".wav")) {
            send(exchange, 200, "audio/wav", sound(name));
        } else {
            send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Adds the fields of a urlencoded text to params; no file. */
    private static Service.Upload form(String text, Map<String, String> params) {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    /** Adds the text parts of a multipart body to params and returns its file part (or null). */
    private static Service.Upload multipart(byte[] body, String boundary, Map<String, String> params) {
        Service.Upload upload = null;
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1); // drops the CRLF before the boundary
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null)
                upload = new Service.Upload(fileName, content);
            else if (name != null)
                params.put(name, new String(content, StandardCharsets.UTF_8));
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        return at < 0 ? null : headers.substring(at + key.length() + 4, headers.indexOf('"', at + key.length() + 4));
    }

    /** A 64x64 PNG of one colour, made from the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A 2-second 8 kHz mono 16-bit WAV tone, its pitch made from the name. */
    private static byte[] sound(String name) {
        int rate = 8000, samples = rate * 2;
        double hz = 220 + (name.hashCode() & 0x1ff);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        return wav.array();
    }
}
