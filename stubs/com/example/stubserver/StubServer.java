package com.example.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers at the code's placeholder hosts (bond.appmaker.example, cdn.example,
 * cdn3.example, cdn3.appmaker.example): one HTTPS server on 127.0.0.1:443 for all of them, with the
 * key that stubs/stub.sh makes. The hosts reach it through the hosts file and truststore that
 * stub.sh writes to target/stub (README, "Stand-ins").
 * <ul>
 * <li>GET: the file at the path under stubs/server-data, whatever the host. A missing
 * {@code <name>.zip} is the folder {@code <name>} zipped, entries under {@code <name>/}.</li>
 * <li>GET of a JSON index with {@code ?q=}: the index with each of its lists cut to the entries
 * that hold the query, a search.</li>
 * <li>POST /adserver/api/2/firsttimeuser: the tier that adserver/tiers.json gives the posted
 * country ("default" for the others), with that country.</li>
 * <li>POST /adserver/api/2/purchase: the purchase report is logged and acknowledged.</li>
 * </ul>
 */
public final class StubServer {
    static final File DATA = new File("stubs/server-data");

    /**
     * Starts the server once per JVM; {@link #main} and the tests call it. A Robolectric test calls
     * it from {@code @Before}: from {@code @BeforeClass}, before the test's environment is set up,
     * the server's TLS handshakes fail.
     */
    public static void start() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("stubserver.started") != null) {
                return;
            }
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/stub/server.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::handle);
            server.start();
            System.setProperty("stubserver.started", "true");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on https://127.0.0.1:443, data in " + DATA.getAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "POST".equals(exchange.getRequestMethod())
                    ? answerPost(path, new String(readAll(exchange.getRequestBody()), "UTF-8"))
                    : answerGet(path, exchange.getRequestURI().getRawQuery());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] answerGet(String path, String query) throws IOException, JSONException {
        File file = new File(DATA, path);
        if (file.isFile()) {
            String search = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), "UTF-8") : null;
            return search == null ? Files.readAllBytes(file.toPath()) : search(file, search);
        }
        File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
        return path.endsWith(".zip") && folder.isDirectory() ? zip(folder) : null;
    }

    private static byte[] search(File index, String query) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(index.toPath()), "UTF-8"));
        String needle = query.toLowerCase(Locale.ROOT);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray list = json.optJSONArray(key);
            if (list == null) {
                continue;
            }
            JSONArray found = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                if (holds(list.get(i), needle)) {
                    found.put(list.get(i));
                }
            }
            json.put(key, found);
        }
        return json.toString().getBytes("UTF-8");
    }

    /** Whether a value of the entry (not a key) holds the text. */
    private static boolean holds(Object entry, String needle) throws JSONException {
        if (entry instanceof JSONObject) {
            JSONObject object = (JSONObject) entry;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                if (holds(object.get(keys.next()), needle)) {
                    return true;
                }
            }
            return false;
        }
        return entry.toString().toLowerCase(Locale.ROOT).contains(needle);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, folder.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
            }
        }
    }

    private static byte[] answerPost(String path, String body) throws IOException, JSONException {
        if (path.equals("/adserver/api/2/firsttimeuser")) {
            String country = new JSONObject(body).getString("country");
            JSONObject tiers = new JSONObject(new String(Files.readAllBytes(new File(DATA, "adserver/tiers.json").toPath()), "UTF-8"));
            JSONObject answer = new JSONObject();
            answer.put("tier", tiers.optString(country, tiers.getString("default")));
            answer.put("country", country);
            return answer.toString().getBytes("UTF-8");
        }
        if (path.equals("/adserver/api/2/purchase")) {
            System.out.println("Stub server: purchase report " + new JSONObject(body));
            return "{\"result\":\"ok\"}".getBytes("UTF-8");
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
