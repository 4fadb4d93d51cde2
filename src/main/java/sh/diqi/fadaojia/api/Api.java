/*
 * Turns a method, path, query map and body map into an HTTP request with JSON both ways, adding
 * device, session, campus and location headers read from the manager singletons. call builds the
 * URL, headers and JSON on the caller's thread. request then runs on the shared daemon pool, maps
 * the status code to success or a failure message, and hands the result over through deliver. The
 * batch helpers wrap several sub-requests in one POST and read each sub-response by its index. A
 * 401 for a logged-in user also logs out and opens the login screen, at most once while a shared
 * preference flag is set.
 */
package sh.diqi.fadaojia.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.base.BaseApplication;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.LocationManager;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.GlobalUtil;

/**
 * Client of the backend's JSON API. Requests run on a background thread; the parsed JSON (maps,
 * lists, strings, numbers, booleans) goes to the callback. With an Activity the callback runs on
 * its UI thread, without one on the network thread.
 */
public class Api {

    /**
     * For every request it runs, request calls exactly one of these two methods: IO errors,
     * unparsable text, non-2xx codes and success each end in a single fail or deliver.
     */
    public static abstract class Callback<T> {
        /**
         * @param next the rel="next" URL of the response's Link header, or null
         */
        public abstract void onSuccess(T data, String next);

        /**
         * message is the server's non-empty "message" field when there is one, otherwise one of
         * the three fixed texts below.
         */
        public abstract void onFail(String message);
    }

    private static final String DEFAULT_BASE_URL = "https://api.example/1.0/";
    private static final String NETWORK_ERROR = "网络连接失败";
    private static final String REQUEST_ERROR = "请求失败";
    private static final String PARSE_ERROR = "数据解析失败";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Group 1 is the URL between the angle brackets, and the quotes around next are optional. For
     * example, </items?page=2>; rel="next" gives /items?page=2.
     */
    private static final Pattern NEXT_LINK = Pattern.compile("<([^>]*)>\\s*;\\s*rel=\"?next\"?");

    /**
     * The cached pool adds a thread whenever all threads are busy, so concurrent calls never queue
     * behind each other. Daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "api");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The base URL is the system property "fadaojia.api.url", always ending with a slash.
     */
    static String getBaseUrl() {
        String url = System.getProperty("fadaojia.api.url", DEFAULT_BASE_URL);
        // A value without a trailing slash gets one, so base + "batch" never runs two segments
        // together.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The server path of an Api path, as a batch request names it, e.g. "/1.0/cities".
     */
    public static String makeBatchPath(String path) {
        try {
            // The path of the base URL plus the Api path. With a base path of /1.0/ and "cities",
            // this gives /1.0/cities. A malformed base URL (MalformedURLException is an
            // IOException) falls back to "/" + path.
            return new URL(getBaseUrl()).getPath() + path;
        } catch (IOException e) {
            return "/" + path;
        }
    }

    /**
     * Device id always; session token, campus and coordinate when known.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Device-Id", GlobalUtil.getUUID());
        String token = UserManager.instance().getSessionToken();
        if (token != null)
            headers.put("X-Session-Token", token);
        String campusId = CampusManager.instance().getCampusId();
        if (campusId != null)
            headers.put("X-Campus-Id", campusId);
        String coordinate = LocationManager.instance().getCoordinate();
        if (coordinate != null)
            headers.put("X-Coordinate", coordinate);
        return headers;
    }

    /**
     * The server receives {"requests": [...]}. The callback gets one response map per sub-request,
     * which the parse helpers below read by index through its "status" and "body" keys.
     */
    public static void callBatch(Activity activity, List<? extends Map> requests, Callback<List<Map>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("requests", requests);
        call(activity, "POST", "batch", null, body, callback);
    }

    /**
     * The body of batch response i as a map; null when i is out of range, the part failed or its
     * body is not a map.
     */
    public static Map parseBatchBody(List<Map> responses, int i) {
        Object body = batchBody(responses, i);
        return body instanceof Map ? (Map) body : null;
    }

    /**
     * The body of batch response i as a list; null as for parseBatchBody.
     */
    public static List<Map> parseBatchBodyToList(List<Map> responses, int i) {
        Object body = batchBody(responses, i);
        return body instanceof List ? (List<Map>) body : null;
    }

    /**
     * The message of batch response i, never null.
     */
    public static String parseBatchErrorMessage(List<Map> responses, int i) {
        // Missing lists, bad indexes and null entries fall back to the fixed request-failed text,
        // so callers can show the result without a null check.
        if (responses == null || i < 0 || i >= responses.size() || responses.get(i) == null)
            return REQUEST_ERROR;
        // The message comes from the sub-response's body, not from the outer batch response.
        String message = errorMessage(responses.get(i).get("body"));
        return message != null ? message : REQUEST_ERROR;
    }

    private static Object batchBody(List<Map> responses, int i) {
        if (responses == null || i < 0 || i >= responses.size() || responses.get(i) == null)
            return null;
        Map response = responses.get(i);
        Object status = response.get("status");
        // Only a numeric status outside 200–299 hides the body. If status is missing or not a
        // number, the body is returned as it is. For example, status 404 gives null and no status
        // gives the body.
        if (status instanceof Number && !isSuccess(((Number) status).intValue()))
            return null;
        return response.get("body");
    }

    /**
     * The query of a next-page URL as String values; empty for null.
     */
    public static HashMap<String, Object> getNextLinkParams(String next) {
        // A LinkedHashMap keeps the parameters in URL order even though the declared type is
        // HashMap.
        HashMap<String, Object> params = new LinkedHashMap<>();
        if (next == null)
            return params;
        // Everything after the first '?' is the query. A URL without one gives an empty map.
        int start = next.indexOf('?');
        if (start < 0)
            return params;
        // Empty pairs from "&&" are skipped, a key without '=' gets "", and a repeated key keeps
        // its last value. For example, "a=1&b=&c" gives {a=1, b=, c=}.
        for (String pair : next.substring(start + 1).split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns %XX sequences into characters and '+' into a space.
            params.put(decode(key), decode(value));
        }
        return params;
    }

    public static <T> void call(final Activity activity, final String method, final String path,
                                final Map<String, ?> query, final Map<String, ?> body, final Callback<T> callback) {
        // encodeQuery returns either "" or a string that starts with '?', so the path itself must
        // not carry a query when query is non-empty.
        final String url = getBaseUrl() + path + encodeQuery(query);
        // Read here, on the caller's thread, where the managers are used.
        final Map<String, String> headers = getHeaders(activity);
        // The body is serialized on the caller's thread, so later changes to the map do not alter
        // the request that is sent.
        final String json = body == null ? null : GSON.toJson(body);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(activity, method, url, headers, json, callback);
            }
        });
    }

    private static <T> void request(Activity activity, String method, String url, Map<String, String> headers,
                                    String json, final Callback<T> callback) {
        // These are assigned only inside the try block. The success path after it runs only when
        // the block finished, so both always hold values there.
        final Object data;
        final String next;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A connect timeout after 15 s or a read timeout after 30 s throws a
            // SocketTimeoutException, an IOException, which reports the network error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // HttpURLConnection cannot send PATCH; the server honours the override header.
            if ("PATCH".equals(method)) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                connection.setRequestMethod(method);
            }
            // Content-Type is set on every request, GETs included. Headers from the map are set
            // after it and could replace it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            byte[] bytes = json == null ? null : json.getBytes("UTF-8");
            // A body is written when there is JSON, or for any method other than GET and DELETE.
            // So a POST, PUT or PATCH with a null body sends Content-Length 0. Fixed-length mode
            // streams the body without buffering it and states its size up front.
            if (bytes != null || !"GET".equals(method) && !"DELETE".equals(method)) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes == null ? 0 : bytes.length);
                OutputStream out = connection.getOutputStream();
                if (bytes != null)
                    out.write(bytes);
                out.close();
            }
            // Blocks until the status line arrives. Codes outside 2xx do not throw here; they are
            // read from the error stream.
            code = connection.getResponseCode();
            // getErrorStream can be null (for example, when there is no error body), and that case
            // is read as empty text.
            InputStream in = isSuccess(code) ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // The Link header is read before disconnect, so next holds the next-page URL for paged
            // lists.
            next = nextLink(connection.getHeaderField("Link"));
            connection.disconnect();
            // Empty or whitespace-only text gives null data. Otherwise the text must be JSON even
            // for error codes, so an HTML error page ends in the parse-error message and not in
            // the request-failed one.
            data = text.trim().isEmpty() ? null : toJava(JsonParser.parseString(text));
        } catch (IOException e) {
            fail(activity, callback, NETWORK_ERROR);
            return;
        } catch (RuntimeException e) {
            fail(activity, callback, PARSE_ERROR);
            return;
        }
        if (!isSuccess(code)) {
            // The logout handling is only posted to the main thread here, so onFail may run before
            // or after it.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
                onUnauthorized(activity);
            String message = errorMessage(data);
            fail(activity, callback, message != null ? message : REQUEST_ERROR);
            return;
        }
        // data is cast to T without a check. A mismatch, such as a list when the caller expects a
        // Map, shows up as a ClassCastException in the callback's own code. data is null when the
        // body was empty.
        deliver(activity, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess((T) data, next);
            }
        });
    }

    private static void fail(Activity activity, final Callback<?> callback, final String message) {
        deliver(activity, new Runnable() {
            @Override
            public void run() {
                callback.onFail(message);
            }
        });
    }

    private static void deliver(Activity activity, Runnable runnable) {
        // Without an activity, the callback runs at once on the api thread, so it must not touch
        // views.
        if (activity == null)
            runnable.run();
        else
            activity.runOnUiThread(runnable);
    }

    /**
     * The session was refused: the first such answer logs out locally and opens the login page;
     * the "ongoing" flag of the "api" preferences keeps further answers from opening it again
     * until MainTabBarActivity resets the flag.
     */
    private static void onUnauthorized(Activity activity) {
        // Falls back to the application context. If neither exists, the 401 only leads to the fail
        // callback.
        final Context context = activity != null ? activity : BaseApplication.getInstance();
        if (context == null)
            return;
        // Several api threads can get a 401 at the same moment. Posting to the main looper runs
        // each check of the flag and its update one after another. apply() updates the in-memory
        // preferences at once, so the second runnable already sees true.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A 401 while logged out, for example for an anonymous request, never opens the
                // login screen and leaves the flag unset.
                if (!UserManager.hasLoggedIn())
                    return;
                SharedPreferences preferences = context.getSharedPreferences("api", Activity.MODE_PRIVATE);
                if (preferences.getBoolean("ongoing", false))
                    return;
                preferences.edit().putBoolean("ongoing", true).apply();
                UserManager.logout(context);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("page_enum", LoginActivity.Page.LOGIN);
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    private static boolean isSuccess(int code) {
        // Only 200–299 count as success. For example, 204 succeeds and 304 fails.
        return code >= 200 && code < 300;
    }

    private static String errorMessage(Object body) {
        // A message that is missing, empty or not a string gives null, and callers fall back to
        // their fixed text.
        if (body instanceof Map) {
            Object message = ((Map) body).get("message");
            if (message instanceof String && !((String) message).isEmpty())
                return (String) message;
        }
        return null;
    }

    private static String nextLink(String link) {
        if (link == null)
            return null;
        Matcher matcher = NEXT_LINK.matcher(link);
        // find takes the first entry whose rel is next. In </a?p=2>; rel="prev", </a?p=3>;
        // rel="next", the first entry fails on rel="prev", so the result is /a?p=3.
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String encodeQuery(Map<String, ?> query) {
        if (query == null || query.isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ?> entry : query.entrySet()) {
            // Null values are dropped, and the first kept entry gets the '?'. For example,
            // {page=2, q=null, s="a b"} gives ?page=2&s=a+b, in the map's iteration order.
            if (entry.getValue() == null)
                continue;
            builder.append(builder.length() == 0 ? '?' : '&')
                    .append(encode(entry.getKey())).append('=').append(encode(entry.getValue().toString()));
        }
        return builder.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this exception is not expected to
            // occur.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        // Reads the whole body into memory and decodes it as UTF-8, whatever charset the response
        // declares.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * JSON as Serializable java.util values: objects as LinkedHashMap, arrays as ArrayList,
     * integers as Integer (Long when too big), other numbers as Double.
     */
    private static Object toJava(JsonElement element) {
        // JSON null becomes a Java null. A map keeps such a key with a null value, and a list
        // keeps the null element.
        if (element == null || element.isJsonNull())
            return null;
        if (element.isJsonObject()) {
            // LinkedHashMap keeps the server's key order for callers that show the fields in
            // order.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet())
                map.put(entry.getKey(), toJava(entry.getValue()));
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement child : (JsonArray) element)
                list.add(toJava(child));
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        if (primitive.isString())
            return primitive.getAsString();
        String number = primitive.getAsString();
        // Only literals with no '.', 'e' or 'E' are tried as integers. "42" gives Integer 42, "-5"
        // gives Integer -5 and "3000000000" gives Long. "1.5" and "1e3" skip the integer path and
        // become the Doubles 1.5 and 1000.0.
        if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
            try {
                long value = Long.parseLong(number);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
                    return (int) value;
                return value;
            } catch (NumberFormatException e) {
                // too big for a long
            }
        }
        // Also reached when a digit-only literal overflows a long, for example twenty nines, which
        // then becomes a Double and loses precision.
        return primitive.getAsDouble();
    }
}
