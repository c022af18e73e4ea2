// Stand-in for the app's servers, which can't be had here: one small JDK HttpServer (port 80) and HttpsServer
// (port 443) serving every endpoint the app calls under /api/public/index.php/, on the schools, classes, exams,
// reading texts and codes of stubs/data/data.json; users, grades and students are kept as they come, and a student
// (the same name and school) is registered once for an exam: a challenge allows one attempt.
// Question image URLs get the placeholder picture stubs/data/question.png.
// Alone: mvn -q test-compile exec:exec@backend (the app's host names point here through stubs/hosts).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final String API = "/api/public/index.php/";
    private static JSONObject data;
    private static final List<JSONObject> users = new ArrayList<>();
    public static final List<Map<String, String>> students = new ArrayList<>();
    public static final List<Map<String, String>> grades = new ArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend up: http on 80, https on 443");
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        if (data == null)
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/data.json")), StandardCharsets.UTF_8));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/stub.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress(80), 0);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", Backend::handle);
        https.createContext("/", Backend::handle);
        http.start();
        https.start();
    }

    // the backend down, as for a phone without a connection; what it keeps stays for the next start
    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/data/question.png")));
                return;
            }
            Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
            params.putAll(decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject answer = path.startsWith(API) ? answer(path.substring(API.length()), params) : null;
            if (answer == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        JSONObject user;
        switch (endpoint) {
            case "schools":
                return new JSONObject().put("schools", data.getJSONArray("schools"));
            case "classes":
                return new JSONObject().put("classes", data.getJSONArray("classes"));
            case "register":
                if (findUser("email", params.get("email")) != null) return process(false);
                user = new JSONObject();
                for (String field : new String[]{"name", "email", "password", "mobile", "school", "school_txt", "year", "class", "gender"})
                    user.put(field, params.get(field));
                user.put("id", String.valueOf(users.size() + 1));
                users.add(user);
                return new JSONObject(user.toString()).put("process", true);
            case "login":
                user = findUser("email", params.get("email"));
                if (user == null || !user.getString("password").equals(params.get("password"))) return process(false);
                return new JSONObject(user.toString()).put("process", true);
            case "forgetPass":
                return process(findUser("email", params.get("email")) != null);
            case "resetPass":
                user = findUser("id", params.get("user_id"));
                if (user == null || !user.getString("password").equals(params.get("password"))) return process(false);
                user.put("password", params.get("new_pass"));
                return process(true);
            case "exams2":
                return new JSONObject().put("results", exams(params));
            case "checkStudCode":
                JSONObject exam = findExam(params.get("exam_id"));
                JSONArray codes = exam == null ? new JSONArray() : exam.optJSONArray("codes");
                for (int i = 0; codes != null && i < codes.length(); i++)
                    if (codes.getString(i).equals(params.get("code"))) return process(true);
                return process(false);
            case "addStudent":
                for (Map<String, String> student : students)
                    if (Objects.equals(student.get("id"), params.get("id")) && Objects.equals(student.get("name"), params.get("name"))
                            && Objects.equals(student.get("school"), params.get("school"))) return process(false);
                students.add(params);
                return process(true);
            case "saveGrade":
                user = findUser("id", params.get("user_id"));
                if (user == null || !user.getString("password").equals(params.get("password"))) return process(false);
                grades.add(params);
                return process(true);
            default:
                return null;
        }
    }

    // the exams of a term, year and type, without their codes
    private static JSONArray exams(Map<String, String> params) throws JSONException {
        JSONArray all = data.getJSONArray("exams"), results = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject exam = new JSONObject(all.getJSONObject(i).toString());
            if (exam.getString("term").equals(params.get("term")) && exam.getString("year").equals(params.get("year"))
                    && exam.getString("type").equals(params.get("type"))) {
                exam.remove("codes");
                results.put(exam);
            }
        }
        return results;
    }

    private static JSONObject findExam(String id) throws JSONException {
        JSONArray all = data.getJSONArray("exams");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        return null;
    }

    private static JSONObject findUser(String field, String value) throws JSONException {
        for (JSONObject user : users)
            if (user.getString(field).equals(value)) return user;
        return null;
    }

    private static JSONObject process(boolean process) throws JSONException {
        return new JSONObject().put("process", process);
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
