// Stands in for the vendor's HTTP services (shared/SERVERS.md): the anti-counterfeit check, the factory
// device list and key content, the phone battery capacity table and the phone usage logs.
// Plain JDK HttpServer, and HttpsServer on port 443 with the key the build made, which the test JVM trusts as
// a phone trusts the vendor's; the phone logs, which carry the phone's identifiers, are taken only over TLS.
// It keeps what it is sent in memory. Its data (the device list with the banks' secrets, the capacity table)
// is read from stubs/data, which the power bank stand-in shares.
package com.norvavik.blepb.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

    private final String host;
    private final int port;
    private HttpServer server;
    private HttpsServer secureServer;
    private final List<String[]> devices = readData("devices.txt");
    private final List<String[]> capacities = readData("phone_capacity.txt");
    private final Map<String, Check> checks = new HashMap<String, Check>();
    private final List<JSONObject> phoneLogs = new ArrayList<JSONObject>();

    /** What the server keeps of one device's checks. */
    private static class Check {
        int count;
        String first;
        String lastDate;
        String lastVersion;
        String lastHostid;
    }

    public VendorServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void start() throws IOException {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", handler);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress(host, 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secureServer.createContext("/", handler);
        secureServer.start();
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }

    /** The TLS context of the server: its key is the one in the store this JVM trusts (pom.xml, vendor-server-key). */
    private static SSLContext tls() throws IOException {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String json;
        try {
            if (path.equals("/project/sp96/api/check-device-v2")) {
                json = checkDevice(params(body));
            } else if (path.equals("/pbtest/query-device")) {
                json = queryDevice();
            } else if (path.startsWith("/project/") && path.endsWith("/genpassword/key-content")) {
                json = keyContent(query);
            } else if (path.equals("/project/sp96/api/phone-battery-cap")) {
                json = phoneBatteryCap(query.get("model"));
            } else if (path.equals("/project/sp96/api/phone-log") && !(exchange instanceof HttpsExchange)) {
                status = 403;
                json = new JSONObject().put("result", false).toString();
            } else if (path.equals("/project/sp96/api/phone-log") && "POST".equals(exchange.getRequestMethod())) {
                phoneLogs.add(new JSONObject(body));
                json = new JSONObject().put("result", true).toString();
            } else if (path.equals("/project/sp96/api/phone-log")) {
                json = phoneLogAverages(query.get("sn"), Integer.parseInt(query.get("charge_state")));
            } else {
                status = 404;
                json = new JSONObject().put("result", false).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** check-device-v2: the content must be the check code of the device for the nonce it was sent with. */
    private String checkDevice(Map<String, String> form) throws JSONException {
        String sn = form.get("device_sn");
        String[] device = findDevice(sn);
        JSONObject answer = new JSONObject();
        if (device == null || !checkCode(sn, form.get("random"), device[3]).equals(form.get("content"))) {
            return answer.put("result", "false").toString();
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Check check = checks.get(sn);
        if (check == null) {
            check = new Check();
            check.first = now;
            check.lastDate = now;
            check.lastVersion = form.get("version");
            check.lastHostid = form.get("hostid");
            checks.put(sn, check);
        }
        check.count++;
        answer.put("result", "true");
        answer.put("created_at", check.first);
        answer.put("count", String.valueOf(check.count));
        answer.put("last_chaxundate", check.lastDate);
        answer.put("last_host_version", check.lastVersion);
        answer.put("last_host_id", check.lastHostid);
        check.lastDate = now;
        check.lastVersion = form.get("version");
        check.lastHostid = form.get("hostid");
        return answer.toString();
    }

    private String queryDevice() throws JSONException {
        JSONArray data = new JSONArray();
        for (String[] device : devices) {
            JSONObject item = new JSONObject();
            item.put("sn", device[0]);
            item.put("hw_version", device[1]);
            item.put("sw_version", device[2]);
            data.put(item);
        }
        return new JSONObject().put("result", "true").put("data", data).toString();
    }

    private String keyContent(Map<String, String> query) throws JSONException {
        String sn = query.get("device_sn");
        String[] device = findDevice(sn);
        if (device == null) {
            return new JSONObject().put("result", "false").toString();
        }
        return new JSONObject().put("result", "true").put("keycontent", checkCode(sn, query.get("random"), device[3])).toString();
    }

    private String phoneBatteryCap(String model) throws JSONException {
        for (String[] row : capacities) {
            if (row[0].equals(model)) {
                String data = new JSONObject().put("cap", Integer.parseInt(row[1])).toString();
                return new JSONObject().put("result", true).put("data", data).toString();
            }
        }
        return new JSONObject().put("result", false).toString();
    }

    /** Averages of the stored phone logs of one phone and charge state, one entry per period. */
    private String phoneLogAverages(String sn, int chargeState) throws JSONException {
        Map<Integer, long[]> sums = new TreeMap<Integer, long[]>();
        for (JSONObject log : phoneLogs) {
            if (log.getString("sn").equals(sn) && log.getInt("charge_state") == chargeState) {
                long[] sum = sums.get(log.getInt("period"));
                if (sum == null) {
                    sum = new long[3];
                    sums.put(log.getInt("period"), sum);
                }
                sum[0] += log.getLong("timepercent");
                sum[1] += log.getLong("appcount");
                sum[2]++;
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, long[]> entry : sums.entrySet()) {
            long[] sum = entry.getValue();
            JSONObject average = new JSONObject();
            average.put("period", entry.getKey().intValue());
            average.put("timepercent_avg", Math.round((double) sum[0] / sum[2]));
            average.put("appcount_avg", Math.round((double) sum[1] / sum[2]));
            data.put(average);
        }
        return new JSONObject().put("result", true).put("data", data.toString()).toString();
    }

    private String[] findDevice(String sn) {
        for (String[] device : devices) {
            if (device[0].equals(sn)) {
                return device;
            }
        }
        return null;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The check code of a bank: lowercase hex MD5 of ADDR + nonce + the bank's secret. */
    static String checkCode(String addr, String nonce, String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((addr + nonce + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** The rows of a comma-separated data file in stubs/data ('#' lines are comments). */
    static List<String[]> readData(String name) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("user.dir"), "stubs", "data", name))) {
                if (!line.startsWith("#")) {
                    rows.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }
}
