/*
 * Maps each URL_* path from the config file to its key and, for each HTTP request, either serves a
 * file under root (paths that match no key) or parses the form and dispatches on the key. The form
 * comes from a multipart body or from the query followed by a url-encoded body, so a body field
 * replaces a query field of the same name. Each form is recorded and answered while holding the
 * server's lock, so received(), documents, lines and tokens change together; any exception becomes
 * a 500 reply carrying its text. The http and ftp fields are set only by start(), so stop() on an
 * instance made by the constructor alone throws NullPointerException.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server, which cannot be had. HTTP (the JDK's com.sun.net.httpserver)
 * on the address and paths that the app's config file names (src/main/assets/config.properties,
 * 127.0.0.1:18080), and FTP (Apache FtpServer) on 127.0.0.1:{@link #FTP_PORT}. It keeps what it
 * receives (files in its folder, forms and documents in memory) and answers from that:
 * <ul>
 * <li>{@code root/files/USER/dane.txt|dane.mobic}: the product file, GET and HEAD with Last-Modified;</li>
 * <li>{@code root/uploads/USER/}: the documents uploaded as {@code .mobic} files;</li>
 * <li>{@code root/ftp/}: the FTP user's home.</li>
 * </ul>
 * Sign-in (register, password check, FTP) accepts the one user {@link #USER} with {@link #PASSWORD}.
 * The licence/status check (URL_IS_ACTIVE, URL_CAN_UPDATE) always refuses.
 * Run alone with {@code main([folder])}; tests use {@link #start(File)} and {@link #stop()}.
 */
public class AppServer {
    public static final String USER = "sklep";
    public static final String PASSWORD = "haslo";
    public static final int FTP_PORT = 2121;
    static final String CONFIG = "src/main/assets/config.properties";
    public static final String REFUSED = "Nieprawidłowa nazwa użytkownika lub hasło.";

    public final File root;
    private final Properties config = new Properties();
    private final Map<String, String> endpoints = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** Synchronized document headers; a document's id is its place in this list + 1. */
    public final List<Map<String, String>> documents = new ArrayList<>();
    public final Map<Long, List<Map<String, String>>> lines = new HashMap<>();
    /** Push tokens by device id (imei). */
    public final Map<String, String> tokens = new HashMap<>();
    private int versionCode;
    private String versionName = "";
    private HttpServer http;
    private FtpServer ftp;

    public AppServer(File root) throws IOException {
        this.root = root;
        try (InputStream in = new FileInputStream(CONFIG)) {
            config.load(in);
        }
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("URL_")) {
                endpoints.put(new URL(config.getProperty(key)).getPath(), key);
            }
        }
    }

    public static AppServer start(File root) throws Exception {
        AppServer server = new AppServer(root);
        URL address = new URL(server.config.getProperty("URL_IS_ACTIVE"));
        server.http = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        server.ftp = server.startFtp();
        return server;
    }

    public static void main(String[] args) throws Exception {
        AppServer server = start(new File(args.length > 0 ? args[0] : "target/server"));
        System.out.println("HTTP " + server.http.getAddress() + ", FTP 127.0.0.1:" + FTP_PORT
                + ", user " + USER + ", folder " + server.root.getAbsolutePath());
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }

    /** The forms received at the endpoint of a config key (URL_*), oldest first. */
    public synchronized List<Map<String, String>> received(String key) {
        List<Map<String, String>> forms = received.get(key);
        return forms == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(forms);
    }

    /** Offers a newer app: the version check answers with it and serves the package. */
    public synchronized void publishApp(int code, String name, byte[] apk) throws IOException {
        versionCode = code;
        versionName = name;
        write(new File(root, "files/app/update.apk"), apk);
    }

    public File ftpHome() {
        return new File(root, "ftp");
    }

    private FtpServer startFtp() throws Exception {
        ftpHome().mkdirs();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(ftpHome().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String key = endpoints.get(path);
            if (key == null) {
                serveFile(exchange, new File(root, path));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> form = new LinkedHashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            File upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = readMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
            } else {
                readForm(exchange.getRequestURI().getRawQuery(), form);
                readForm(new String(body, StandardCharsets.UTF_8), form);
            }
            String reply;
            synchronized (this) {
                received.computeIfAbsent(key, k -> new ArrayList<>()).add(form);
                reply = answer(key, form, upload);
            }
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String key, Map<String, String> form, File upload) throws IOException {
        String user = form.get("username");
        switch (key) {
            case "URL_IS_ACTIVE":
            case "URL_CAN_UPDATE":
                return "{\"result\":false}";
            case "URL_CHECK_PASSWORD":
                return signedIn(form) ? "" : REFUSED;
            case "URL_REGISTER":
                if (!signedIn(form)) {
                    return REFUSED;
                }
                tokens.put(form.get("imei"), form.get("token"));
                return "Urządzenie zostało zarejestrowane.";
            case "URL_REFRESH_TOKEN":
                tokens.put(form.get("imei"), form.get("token"));
                return "true";
            case "URL_SEND_LOGCAT":
                return "true";
            case "URL_DELETE_UNNECESSARY_FILE":
                return String.valueOf(deleteUploads(user, form.get("prefix"), form.get("postfix")));
            case "URL_UPLOAD_DOCUMENT":
                if (!USER.equals(user) || upload == null) {
                    return "false";
                }
                File stored = new File(root, "uploads/" + user + "/" + upload.getName());
                stored.getParentFile().mkdirs();
                return String.valueOf(upload.renameTo(stored));
            case "URL_SYNCHRONIZE_DOK":
                return String.valueOf(storeDocument(form));
            case "URL_SYNCHRONIZE_DOK_POZ":
                return String.valueOf(storeLines(form));
            case "URL_CHECK_VERSION":
                return "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                        + "\",\"url\":\"" + config.getProperty("URL_CHECK_VERSION").replaceAll("^(https?://[^/]+).*", "$1")
                        + "/files/app/update.apk\"}";
            default:
                throw new IOException("no endpoint " + key);
        }
    }

    private static boolean signedIn(Map<String, String> form) {
        return USER.equals(form.get("username")) && sha256(PASSWORD).equals(form.get("password"));
    }

    /** Deletes the user's uploads whose name starts with prefix and, before its extension, ends with postfix. */
    private int deleteUploads(String user, String prefix, String postfix) {
        File[] files = new File(root, "uploads/" + user).listFiles();
        int deleted = 0;
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            if (name.startsWith(prefix) && stem.endsWith(postfix) && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    /** The document's id; a known remoteId updates that document and drops its lines. -1 for an unknown client. */
    private long storeDocument(Map<String, String> form) {
        if (!USER.equals(form.get("klient"))) {
            return -1;
        }
        long id = Long.parseLong(form.get("remoteId"));
        if (id > 0 && id <= documents.size()) {
            documents.set((int) id - 1, form);
        } else {
            documents.add(form);
            id = documents.size();
        }
        lines.put(id, new ArrayList<Map<String, String>>());
        return id;
    }

    /** Appends the batch (arrays symbol[i], nazwa[i], ...) and answers the document's line count; -1 for an unknown document. */
    private long storeLines(Map<String, String> form) {
        List<Map<String, String>> stored = lines.get(Long.parseLong(form.get("dokumentId")));
        if (stored == null) {
            return -1;
        }
        for (int i = 0; form.containsKey("symbol[" + i + "]"); i++) {
            Map<String, String> line = new LinkedHashMap<>();
            for (String field : new String[]{"symbol", "nazwa", "ilosc", "cenaSprzedazy", "cenaZakupuNetto", "cenaZakupuBrutto"}) {
                line.put(field, form.get(field + "[" + i + "]"));
            }
            stored.add(line);
        }
        return stored.size();
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", rfc1123.format(new Date(file.lastModified())));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void readForm(String encoded, Map<String, String> form) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the text parts into form (a file part as its file name) and returns the last file part, saved to a temporary file. */
    private File readMultipart(byte[] body, String boundary, Map<String, String> form) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into the same bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        File upload = null;
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = disposition.matcher(split < 0 ? "" : part.substring(0, split));
            if (!m.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(3) == null) {
                form.put(m.group(1), new String(content, StandardCharsets.UTF_8));
            } else {
                form.put(m.group(1), m.group(3));
                upload = new File(root, "tmp/" + m.group(3));
                write(upload, content);
            }
        }
        return upload;
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
