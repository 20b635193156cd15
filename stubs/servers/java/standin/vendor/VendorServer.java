// Stand-in for the vendor's web servers (accounts, cut data, images, plain files); not the real servers.
// Listens on 127.0.0.1:80, :443 (TLS, stubs/vendor.jks) and :9012 and answers by Host header and path.
// Data: stubs/data/vendor. No account exists until a test adds one; no registration or recharge key
// is ever accepted.
package standin.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

    // Same scheme, key and IV as the app's com.ixderex.util.EasyAES.
    private static final String KEY = "vendorDataKey016";
    private static final String IV = "vendorDataIv0016";
    // Accounts live in system properties ("pass\ntoken\nbalance"), so copies of this class in
    // different Robolectric sandboxes share them with the one instance that serves.
    private static final String ACCOUNT = "standin.vendor.account.";
    private static final String STARTED = "standin.vendor.started";
    // test-only update: "versionCode\napk body"
    private static final String UPDATE = "standin.vendor.update";
    // test-only: set while balance replies are held back
    private static final String HOLD = "standin.vendor.holdBalance";
    private static final Object LOCK = System.getProperties();
    private static VendorServer shared;

    private final Path stubs;
    private final Path data;
    private final List<String[]> categories = new ArrayList<>();
    // models.txt rows: cat brand brandEn model modelEn time x y sort grade actualSize plt
    private final List<String[]> models = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final AtomicInteger uid = new AtomicInteger();

    public VendorServer() {
        stubs = Paths.get(System.getProperty("stubs.dir", "stubs"));
        data = stubs.resolve("data/vendor");
        for (String l : lines("categories.txt")) {
            categories.add(l.split("\t"));
        }
        for (String l : lines("models.txt")) {
            models.add(l.split("\t"));
        }
    }

    /** One server per JVM, started on first use. */
    public static VendorServer startShared() {
        synchronized (LOCK) {
            if (shared == null) {
                shared = new VendorServer();
            }
            if (System.getProperty(STARTED) == null) {
                shared.start();
            }
            return shared;
        }
    }

    public static void main(String[] args) {
        startShared();
    }

    public synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(stubs.resolve("vendor.jks").toFile())) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 9012), 0));
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException(e);
        }
        for (HttpServer s : servers) {
            s.createContext("/", ex -> {
                try {
                    handle(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(ex, 500, "text/plain", new byte[0]);
                } finally {
                    ex.close();
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vendor-standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        System.setProperty(STARTED, "1");
    }

    public synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        if (!servers.isEmpty()) {
            System.clearProperty(STARTED);
        }
        servers.clear();
    }

    // ---- test-only account control ----

    /** Adds (or replaces) an account with balance 0; returns its token. */
    public String addAccount(String user, String pass) {
        String token = UUID.randomUUID().toString().replace("-", "");
        System.setProperty(ACCOUNT + user, pass + "\n" + token + "\n0");
        return token;
    }

    public void setBalance(String user, int n) {
        synchronized (LOCK) {
            String[] a = account(user);
            System.setProperty(ACCOUNT + user, a[0] + "\n" + a[1] + "\n" + n);
        }
    }

    /** Test-only: serves the update notes with this versionCode and apk as the .apk body; (0, null) = as shipped. */
    public void setUpdate(int versionCode, String apk) {
        System.setProperty(UPDATE, (versionCode > 0 ? String.valueOf(versionCode) : "") + "\n" + (apk == null ? "" : apk));
    }

    /** Test-only: while held, balance queries get no reply; releasing sends the replies held. */
    public void holdBalance(boolean hold) {
        if (hold) {
            System.setProperty(HOLD, "1");
        } else {
            System.clearProperty(HOLD);
        }
    }

    public int balance(String user) {
        return Integer.parseInt(account(user)[2]);
    }

    private static String[] account(String user) {
        String v = user == null ? null : System.getProperty(ACCOUNT + user);
        return v == null ? null : v.split("\n");
    }

    // account whose user and token match, else null
    private static String[] auth(Map<String, String> f) {
        String[] a = account(f.get("user"));
        return a != null && a[1].equals(f.get("token")) ? a : null;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> f = form(type.contains("form") ? new String(body, StandardCharsets.ISO_8859_1) : null);
        String denied = "{\"code\":107,\"errorCode\":20}";
        String[] a;
        switch (host + path) {
            case "console.vendor.example/appapi/v1.user/login":
                a = account(f.get("user"));
                json(ex, a == null ? "{\"code\":107,\"errorCode\":7}" : !a[0].equals(f.get("pass"))
                        ? "{\"code\":107,\"errorCode\":8}" : "{\"code\":100,\"token\":" + q(a[1]) + "}");
                return;
            case "console.vendor.example/appapi/v1.user/getUserMoney":
                while (System.getProperty(HOLD) != null) {
                    Thread.sleep(20);
                }
                a = auth(f);
                json(ex, a == null ? denied : "{\"code\":100,\"money\":" + q(a[2]) + "}");
                return;
            case "console.vendor.example/appapi/v1.user/useKey":
                json(ex, auth(f) == null ? denied : "{\"code\":107}");
                return;
            case "console.vendor.example/appapi/v1.user/setSelfNewPass":
                synchronized (LOCK) {
                    a = auth(f);
                    String np = f.get("newPass");
                    if (a != null && np != null && !np.isEmpty()) {
                        System.setProperty(ACCOUNT + f.get("user"), np + "\n" + a[1] + "\n" + a[2]);
                    }
                    json(ex, a == null ? denied : np == null || np.isEmpty() ? "{\"code\":107,\"errorCode\":1}" : "{\"code\":100}");
                }
                return;
            case "console.vendor.example/appapi/v1.user/getRegisterCode":
                json(ex, f.get("user") == null ? "{\"code\":107,\"errorCode\":1}" : "{\"code\":100,\"image\":\"data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(Files.readAllBytes(data.resolve("img/captcha.png")))
                        + "\",\"uid\":\"" + uid.incrementAndGet() + "\"}");
                return;
            case "console.vendor.example/appapi/v1.user/registerUser":
                json(ex, "{\"code\":107,\"errorCode\":12}");
                return;
            case "console.vendor.example/AppApi/v1.Cut/getCutList":
                gzip(ex, auth(f) == null ? denied : cutList());
                return;
            case "console.vendor.example/AppApi/v1.Cut/getCutData":
                gzip(ex, auth(f) == null ? denied : cutData(f.get("cutName")));
                return;
            case "console.vendor.example/AppApi/v1.Cut/getModelData":
                json(ex, modelData(f));
                return;
            case "console.vendor.example/appapi/v1.image/getModelImageV2":
            case "console.cutter-api.example/appapi/v1.image/getModelImageV2":
                png(ex, model(q.get("cut"), q.get("brand"), q.get("model")) != null ? "model" : null);
                return;
            case "console.vendor.example/appapi/v1.image/getBrandLogoV2":
                png(ex, brandKnown(q.get("brand")) ? "logo" : null);
                return;
            case "counter.example/app/data/num.txt":
            case "files.vendor.example/app/product/num.txt":
            case "cutter-server.example/app/teneth/num.txt":
                text(ex, "num.txt", "GB2312");
                return;
            case "www.cutter.example/suchi/tri-Super/tri-Super.txt":
                // no password is served; the app then uses its own fallback
                reply(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            case "accounts.example/user":
            case "api.vendor.example/user":
                String b = new String(body, StandardCharsets.UTF_8);
                a = account(field(b, "username"));
                reply(ex, 200, "application/json; charset=GBK", ("{\"code\":\"" + (a != null && a[0].equals(field(b, "password"))
                        ? 1 : 0) + "\"}").getBytes("GBK"));
                return;
            case "images.example/pic/sctype":
                text(ex, "sctype.json", "UTF-8");
                return;
            case "www.picserver.example/pic/scpica":
                StringBuilder s = new StringBuilder();
                for (String l : lines("scpica.txt")) {
                    String[] r = l.split("\t");
                    if (r[0].equals(q.get("cate_id")) && r[1].equals(q.get("pages"))) {
                        s.append(s.length() == 0 ? "" : ",").append("{\"url\":").append(q(r[2])).append('}');
                    }
                }
                json(ex, "{\"code\":0,\"data\":[" + s + "]}");
                return;
        }
        // the update notes: <APP>.txt under these two folders
        String[] u = System.getProperty(UPDATE, "\n").split("\n", 2);
        if ((host + path).matches("(files\\.vendor\\.example/app/product|updates\\.example/app)/[^/]+\\.txt")) {
            reply(ex, 200, "text/plain; charset=GB2312", String.join("\n", lines("update.txt"))
                    .replaceFirst("\"versionCode\":\\d+", u[0].isEmpty() ? "$0" : "\"versionCode\":" + u[0]).getBytes("GB2312"));
        } else if ((host + path).matches("(files\\.vendor\\.example/app/product|updates\\.example/app)/[^/]+\\.apk") && !u[1].isEmpty()) {
            reply(ex, 200, "application/vnd.android.package-archive", u[1].getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("images.example") && path.matches("/pic/img/\\w+\\.png")) {
            png(ex, path.substring(9, path.length() - 4));
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- replies computed from the data ----

    private String cutList() {
        StringBuilder s = new StringBuilder("{\"code\":100,\"data\":[");
        for (int i = 0; i < categories.size(); i++) {
            s.append(i == 0 ? "[" : ",[").append(q(categories.get(i)[0])).append(',').append(q(categories.get(i)[1])).append(']');
        }
        return s.append("]}").toString();
    }

    private String cutData(String cat) {
        Map<String, String> brands = new LinkedHashMap<>();
        Map<String, StringBuilder> rows = new LinkedHashMap<>();
        int count = 0;
        for (String[] m : models) {
            if (!m[0].equals(cat)) {
                continue;
            }
            brands.put(m[1], m[2]);
            StringBuilder r = rows.get(m[1]);
            if (r == null) {
                rows.put(m[1], r = new StringBuilder());
            }
            r.append(r.length() == 0 ? "[" : ",[").append(q(m[3])).append(',').append(q(m[4])).append(',').append(q(m[5]))
                    .append(',').append(q(m[6])).append(',').append(q(m[7])).append(',').append(m[8]).append(',')
                    .append(q(m[9])).append(',').append(q(m[10])).append(']');
            count++;
        }
        if (count == 0) {
            return "{\"code\":107,\"errorCode\":4}";
        }
        StringBuilder bl = new StringBuilder();
        StringBuilder d = new StringBuilder();
        for (Map.Entry<String, String> e : brands.entrySet()) {
            bl.append(bl.length() == 0 ? "[" : ",[").append(q(e.getKey())).append(',').append(q(e.getValue())).append(']');
            d.append(d.length() == 0 ? "{" : ",").append(q(e.getKey())).append(":[").append(rows.get(e.getKey())).append(']');
        }
        return "{\"code\":100,\"count\":" + count + ",\"filed\":\"\",\"brandList\":[" + bl + "],\"data\":" + q(d + "}") + "}";
    }

    private String modelData(Map<String, String> f) throws Exception {
        synchronized (LOCK) {
            String[] a = auth(f);
            if (a == null) {
                return "{\"code\":107,\"errorCode\":20}";
            }
            String res;
            String[] m = model(f.get("cut"), f.get("brand"), f.get("model"));
            int bal = Integer.parseInt(a[2]);
            if (bal <= 0) {
                res = q("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}");
            } else if (m == null || m[11].equals("-")) {
                res = q("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}");
            } else {
                System.setProperty(ACCOUNT + f.get("user"), a[0] + "\n" + a[1] + "\n" + (bal - 1));
                res = q(encrypt(String.join("\n", lines("plt/" + m[11]))));
            }
            return "{\"code\":100,\"data\":" + res + "}";
        }
    }

    private String[] model(String cat, String brand, String model) {
        for (String[] m : models) {
            if (m[0].equals(cat) && m[1].equals(brand) && m[3].equals(model)) {
                return m;
            }
        }
        return null;
    }

    private boolean brandKnown(String brand) {
        for (String[] m : models) {
            if (m[1].equals(brand)) {
                return true;
            }
        }
        return false;
    }

    // ---- encodings ----

    static String encrypt(String plain) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    // JSON -> EasyAES -> GBK -> gzip, sent without Content-Encoding
    private static void gzip(HttpExchange ex, String json) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(encrypt(json).getBytes("GBK"));
        }
        reply(ex, 200, "application/octet-stream", out.toByteArray());
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        reply(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void text(HttpExchange ex, String file, String charset) throws IOException {
        reply(ex, 200, "text/plain; charset=" + charset, String.join("\n", lines(file)).getBytes(charset));
    }

    private void png(HttpExchange ex, String name) throws IOException {
        Path p = name == null ? null : data.resolve("img/" + name + ".png");
        if (p != null && Files.exists(p)) {
            reply(ex, 200, "image/png", Files.readAllBytes(p));
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    // ---- small helpers ----

    // data file lines without '#' comments and blank lines
    private List<String> lines(String file) {
        try {
            List<String> r = new ArrayList<>();
            for (String l : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
                if (!l.startsWith("#") && !l.trim().isEmpty()) {
                    r.add(l);
                }
            }
            return r;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    // a string field of a flat JSON object
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
