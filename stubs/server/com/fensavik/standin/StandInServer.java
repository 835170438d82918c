// Stand-in for the company server (test code, not part of the app): HTTPS on 127.0.0.1:443 with the
// self-signed key of stubs/server.p12, JDK only (com.sun.net.httpserver) plus org.json. The app's
// requests are JSON posts to https://app-server.example/api/...; work-order photos are served under
// /files/company/<companyId>/property/<propertyId>/<name>.jpg on every host name that resolves here.
// The data and rules are in StandInData. Tests call start() and reset(), and read what the app sent
// through timeCards(), positions(), workorders(), photos(), contactsMade(), chemicalUsage(), requests().
package com.fensavik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final String LOG_TAG = "StandInServer";
    private static HttpsServer server;
    private static volatile StandInData data;

    private StandInServer() {
    }

    /**
     * The one copy of this class that holds the server: Robolectric loads test classes again in each
     * of its sandboxes, so the copies there hand every call to the copy of the system class loader.
     */
    private static Class<?> systemCopy() {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() == sys) {
            return null;
        }
        try {
            Class.forName("org.json.JSONObject", false, sys);
            Class<?> c = Class.forName(StandInServer.class.getName(), true, sys);
            return c.getClassLoader() == sys ? c : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Object delegate(Class<?> c, String method) {
        try {
            Method m = c.getMethod(method);
            return m.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(LOG_TAG + ": " + method + " failed", e);
        }
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        Class<?> c = systemCopy();
        if (c != null) {
            delegate(c, "start");
            return;
        }
        if (server != null) {
            return;
        }
        try {
            if (data == null) {
                data = new StandInData(dataFile());
            }
            char[] pass = System.getProperty("standin.keystorePassword", "standin").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore",
                    System.getProperty("javax.net.ssl.trustStore", "stubs/server.p12")))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                    Integer.getInteger("standin.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, LOG_TAG);
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException(LOG_TAG + " could not start", e);
        }
    }

    /** Reloads the data file and forgets everything the app sent. */
    public static synchronized void reset() {
        Class<?> c = systemCopy();
        if (c != null) {
            delegate(c, "reset");
            return;
        }
        try {
            data = new StandInData(dataFile());
        } catch (Exception e) {
            throw new IllegalStateException(LOG_TAG + " could not read " + dataFile(), e);
        }
    }

    private static String dataFile() {
        return System.getProperty("standin.data", "stubs/data.json");
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            String type = "application/json";
            if (path.startsWith("/files/")) {
                body = data.photo(path.substring(1));
                // as a plain stream: the JDK's URL.getContent() hands an InputStream only for types it has no handler for
                type = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject answer;
                try {
                    answer = data.answer(path, text.trim().isEmpty() ? new JSONObject() : new JSONObject(text));
                } catch (org.json.JSONException e) {
                    synchronized (data) {
                        data.requests.add(path);
                    }
                    answer = new JSONObject().put("success", "false").put("message", "bad request: " + e.getMessage());
                    status = 400;
                }
                if (answer == null) {
                    status = 404;
                    answer = new JSONObject().put("success", "false").put("message", "no such call: " + path);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            System.err.println(LOG_TAG + ": " + e);
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- what tests can read

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> dump(String what) {
        Class<?> c = systemCopy();
        if (c != null) {
            return (List<Map<String, Object>>) delegate(c, what);
        }
        start();
        return data.dump(what);
    }

    /** Stored time cards, each once, as the client sent them. */
    public static List<Map<String, Object>> timeCards() {
        return dump("timeCards");
    }

    public static List<Map<String, Object>> positions() {
        return dump("positions");
    }

    /** Every work order, seeded and stored; status "0" open, "1" complete, "2" cancelled. */
    public static List<Map<String, Object>> workorders() {
        return dump("workorders");
    }

    public static List<Map<String, Object>> contactsMade() {
        return dump("contactsMade");
    }

    public static List<Map<String, Object>> chemicalUsage() {
        return dump("chemicalUsage");
    }

    /** Paths of the stored photos, "files/company/<c>/property/<p>/<name>.jpg". */
    @SuppressWarnings("unchecked")
    public static List<String> photos() {
        Class<?> c = systemCopy();
        if (c != null) {
            return (List<String>) delegate(c, "photos");
        }
        start();
        synchronized (data) {
            return new ArrayList<>(data.photos.keySet());
        }
    }

    /** The API paths answered so far, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        Class<?> c = systemCopy();
        if (c != null) {
            return (List<String>) delegate(c, "requests");
        }
        start();
        synchronized (data) {
            return new ArrayList<>(data.requests);
        }
    }

    /** The start command: serves until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println(LOG_TAG + ": serving https://app-server.example/ on 127.0.0.1:"
                + Integer.getInteger("standin.port", 443) + " with " + dataFile());
        Thread.currentThread().join();
    }
}
