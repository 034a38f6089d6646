/*
 * Stand-in for the web services the app talks to, for tests and local runs. It is no real
 * service: it listens on 127.0.0.1 only and serves files from the folder it is given.
 *
 *   java stubs/web/WebStub.java <folder> [port]      (port 8080 by default)
 *
 * - /verify...   device verification (net/web/ServiceHelper.sendVerifyDevice): a licence server
 *                that ALWAYS refuses: 200 with the body "NOT_VERIFIED\n<message>", and for a
 *                request with a pin 403 with the header "Message: Wrong PIN".
 * - /tpcloud...  the cloud service of preference/TPCloudXMLParser, POST form fields:
 *                ?m=hello (udid, deviceId, checksum, getData) answers
 *                <files transaction_id="..."><file id name type revision size checksum/>...</files>
 *                listing <folder>/tpcloud/*.xml as type PREFS and *.tp4 as type TP4 (the app takes
 *                the first of each); ?m=get (udid, transactionId, fileId, revisionId, checksum)
 *                answers that file as it is. A PREFS file is the settings answer for
 *                TPCloudXMLHandler: <dict><key>isVerifyDevice</key><value>1</value>...</dict>, with
 *                nested maps as <key>profiles</key><dic><key>profile1</key><dic>...</dic></dic>,
 *                and no whitespace between tags. Errors answer 4xx with a "Message" header; without
 *                a <folder>/tpcloud, ?m=hello answers 404 (no cloud configuration for the device).
 * - /c2dm/token, /c2dm/feedback   push token and feedback: prints the form fields, appends them
 *                to <folder>/c2dm.log and answers 200 "OK".
 * - /tts?tl=<language>&q=<URL-encoded text>   text to speech for utils/TtsManager: runs
 *                espeak-ng and answers the WAV (audio/wav).
 * - /mjpeg/<dir> an endless MJPEG stream (multipart/x-mixed-replace) of <folder>/<dir>'s JPEGs in
 *                name order, 5 frames a second, until the client closes it.
 * - anything else: GET of the file at that path under <folder> (e.g. images of a project's
 *                dynamic resources).
 */
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WebStub {
    private static Path root;

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java WebStub.java <folder> [port]");
            System.exit(2);
        }
        HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("WebStub: serving " + root + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts serving folder on 127.0.0.1 (port 0: a free one); tests run it in-process. */
    public static HttpServer start(Path folder, int port) throws IOException {
        root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        context(server, "/verify", WebStub::verify);
        context(server, "/tpcloud", WebStub::tpcloud);
        context(server, "/c2dm", WebStub::c2dm);
        context(server, "/tts", WebStub::tts);
        context(server, "/mjpeg/", WebStub::mjpeg);
        context(server, "/", WebStub::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void context(HttpServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            try {
                handler.handle(ex);
            } catch (Exception e) {
                System.out.println("  failed: " + e);
                try {
                    send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            } finally {
                ex.close();
            }
        });
    }

    /** Query and form-encoded body fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[] {ex.getRequestURI().getRawQuery(), body}) {
            if (s == null || s.isEmpty()) continue;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        System.out.println("  " + code + " " + message);
        ex.getResponseHeaders().set("Message", message);
        send(ex, code, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
    }

    /** The licence server: whatever is sent, the device is not verified and a PIN is wrong. */
    private static void verify(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        System.out.println("  verify " + p);
        if (p.containsKey("pin")) {
            error(ex, 403, "Wrong PIN");
            return;
        }
        send(ex, 200, "text/plain; charset=UTF-8",
                "NOT_VERIFIED\nThis device is not verified.".getBytes(StandardCharsets.UTF_8));
    }

    private static List<Path> cloudFiles() throws IOException {
        Path dir = root.resolve("tpcloud");
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> Files.isRegularFile(p) && cloudType(p) != null).sorted().collect(Collectors.toList());
        }
    }

    private static String cloudType(Path p) {
        String n = p.getFileName().toString().toLowerCase();
        return n.endsWith(".xml") ? "PREFS" : n.endsWith(".tp4") ? "TP4" : null;
    }

    private static String attr(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void tpcloud(HttpExchange ex) throws Exception {
        Map<String, String> p = params(ex);
        System.out.println("  tpcloud " + p);
        if ("hello".equals(p.get("m")) && !Files.isDirectory(root.resolve("tpcloud"))) {
            error(ex, 404, "No cloud configuration for this device");
        } else if ("hello".equals(p.get("m"))) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><files transaction_id=\"")
                    .append(Long.toHexString(System.currentTimeMillis())).append("\">");
            for (Path f : cloudFiles()) {
                byte[] data = Files.readAllBytes(f);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b));
                String name = attr(f.getFileName().toString());
                xml.append("<file id=\"").append(name).append("\" name=\"").append(name)
                        .append("\" type=\"").append(cloudType(f))
                        .append("\" revision=\"").append(Files.getLastModifiedTime(f).toMillis())
                        .append("\" size=\"").append(data.length)
                        .append("\" checksum=\"").append(md5).append("\"/>");
            }
            xml.append("</files>");
            System.out.println("  " + xml);
            send(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("get".equals(p.get("m"))) {
            for (Path f : cloudFiles()) {
                if (f.getFileName().toString().equals(p.get("fileId"))) {
                    send(ex, 200, "TP4".equals(cloudType(f)) ? "application/octet-stream" : "text/xml",
                            Files.readAllBytes(f));
                    return;
                }
            }
            error(ex, 404, "No such file: " + p.get("fileId"));
        } else {
            error(ex, 400, "Unknown request m=" + p.get("m"));
        }
    }

    private static void c2dm(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String kind = path.startsWith("/c2dm/token") ? "token" : path.startsWith("/c2dm/feedback") ? "feedback" : null;
        if (kind == null) {
            error(ex, 404, "Unknown push endpoint " + path);
            return;
        }
        String line = LocalDateTime.now() + " " + kind + " " + params(ex);
        System.out.println("  " + line);
        Files.writeString(root.resolve("c2dm.log"), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** Speaks text with espeak-ng; a voice like "en_US" is tried as "en-us", then as "en". */
    private static void tts(HttpExchange ex) throws Exception {
        Map<String, String> p = params(ex);
        String text = p.get("q");
        String lang = p.getOrDefault("tl", "en").toLowerCase().replace('_', '-');
        if (text == null || !lang.matches("[a-z0-9-]+")) {
            error(ex, 400, "tts needs tl and q");
            return;
        }
        Path wav = Files.createTempFile("webstub-tts", ".wav");
        try {
            int rc = espeak(lang, wav, text);
            if (rc != 0 && lang.contains("-")) rc = espeak(lang.substring(0, lang.indexOf('-')), wav, text);
            if (rc != 0) {
                error(ex, 500, "espeak-ng failed for voice " + lang);
                return;
            }
            send(ex, 200, "audio/wav", Files.readAllBytes(wav));
        } finally {
            Files.deleteIfExists(wav);
        }
    }

    private static int espeak(String voice, Path wav, String text) throws Exception {
        Process proc = new ProcessBuilder("espeak-ng", "-v", voice, "-w", wav.toString(), "--", text)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        return proc.waitFor();
    }

    /** Resolves a request path under the folder, or null when it leaves it. */
    private static Path local(String path) {
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    private static void mjpeg(HttpExchange ex) throws Exception {
        Path dir = local(ex.getRequestURI().getPath().substring("/mjpeg/".length()));
        List<Path> frames = new ArrayList<>();
        if (dir != null && Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(f -> f.getFileName().toString().toLowerCase().matches(".*\\.jpe?g")).sorted().forEach(frames::add);
            }
        }
        if (frames.isEmpty()) {
            error(ex, 404, "No JPEGs in " + ex.getRequestURI().getPath());
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            for (int i = 0; ; i = (i + 1) % frames.size()) {
                byte[] jpeg = Files.readAllBytes(frames.get(i));
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException closed) {
            System.out.println("  mjpeg stream closed");
        }
    }

    private static void file(HttpExchange ex) throws IOException {
        Path f = local(ex.getRequestURI().getPath());
        if (f == null || !Files.isRegularFile(f)) {
            error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        String n = f.getFileName().toString().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".bmp") ? "image/bmp"
                : n.endsWith(".xml") ? "text/xml" : n.endsWith(".txt") ? "text/plain"
                : n.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }
}
