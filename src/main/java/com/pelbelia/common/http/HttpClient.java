/*
 * Sends form POSTs on a pool of three daemon worker threads and brings each parsed reply back to
 * the main thread. A caller gets a Request from post(service, tag), adds params, then calls one of
 * the two execute overloads. start() adds the user's uid and token, registers the request under
 * its tag in mTagMap and queues request() on the executor. request() reads the envelope into a
 * Reply, or null on failure. A main-thread step then removes the request from mTagMap and hands
 * the reply on, unless cancel(tag) set mCanceled in the meantime; toArray and toObject reshape the
 * raw info for each callback type.
 */
package com.pelbelia.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client on HttpURLConnection. A request is a POST form to
 * HOST/api/public/?service=Service.method, with uid and token of the logged-in user added.
 * The server answers {"ret":200,"msg":"","data":{"code":0,"msg":"...","info":[...]}}:
 * ret other than 200 or an unreadable reply is onError(), otherwise code, msg and info reach
 * the callback on the main thread. Requests are grouped by tag; cancel(tag) drops their callbacks.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    /**
     * Milliseconds, used for both the connect and the read timeout, so each phase of a stalled
     * request gives up after about 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    private static HttpClient sInstance;

    private final ExecutorService mExecutor;
    /**
     * Requests in flight, grouped by tag. Every access locks on this map, since add runs on the
     * thread that calls execute, remove runs on the main thread and cancel may run anywhere.
     */
    private final Map<String, List<Request>> mTagMap = new HashMap<>();

    private HttpClient() {
        // With three threads, a fourth request waits in the executor queue until one of them
        // finishes; daemon threads do not keep the process alive.
        mExecutor = Executors.newFixedThreadPool(3, r -> {
            Thread t = new Thread(r, "http");
            t.setDaemon(true);
            return t;
        });
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                // Checked again inside the lock, so two threads racing on first use create only
                // one client.
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public Request post(String service, String tag) {
        return new Request(service, tag);
    }

    /**
     * The tag's whole list is taken out under the lock and flagged outside it. A reply that is
     * already posted still checks mCanceled on the main thread, so its callback is skipped. An
     * unknown tag does nothing.
     */
    public void cancel(String tag) {
        List<Request> list;
        synchronized (mTagMap) {
            list = mTagMap.remove(tag);
        }
        if (list != null) {
            for (Request r : list) {
                r.mCanceled = true;
            }
        }
    }

    private void add(Request r) {
        synchronized (mTagMap) {
            List<Request> list = mTagMap.get(r.mTag);
            if (list == null) {
                list = new ArrayList<>();
                mTagMap.put(r.mTag, list);
            }
            list.add(r);
        }
    }

    /**
     * Drops the tag's list once it is empty so mTagMap keeps no stale tags; after cancel the list
     * is already gone and this does nothing.
     */
    private void remove(Request r) {
        synchronized (mTagMap) {
            List<Request> list = mTagMap.get(r.mTag);
            if (list != null) {
                list.remove(r);
                if (list.isEmpty()) {
                    mTagMap.remove(r.mTag);
                }
            }
        }
    }

    /**
     * Envelope read on the worker thread; info is the raw "info" value.
     */
    private static class Reply {
        int code;
        String msg;
        /**
         * Kept as the parsed fastjson value (array, object, string or null) so each execute
         * overload can reshape it for its callback type.
         */
        Object info;
    }

    public class Request {
        private final String mService;
        private final String mTag;
        private final Map<String, String> mParams = new LinkedHashMap<>();
        /**
         * Written by cancel on any thread and read on the main thread, hence volatile.
         */
        private volatile boolean mCanceled;

        private Request(String service, String tag) {
            mService = service;
            mTag = tag;
        }

        /**
         * A null value is left out.
         */
        public Request params(String key, Object value) {
            // Values are stored as String.valueOf, so 3 is sent as "3". Putting the same key again
            // replaces the value but keeps its first place in the LinkedHashMap order.
            if (value != null) {
                mParams.put(key, String.valueOf(value));
            }
            return this;
        }

        /**
         * Same flow as the HttpCallback2 overload, except that info becomes a String array through
         * toArray. When the request was cancelled, deliver is never called, so neither onFinish
         * nor any other callback method runs.
         */
        public void execute(final HttpCallback callback) {
            start(reply -> {
                if (reply == null) {
                    callback.onError();
                } else {
                    callback.onSuccess(reply.code, reply.msg, toArray(reply.info));
                }
                callback.onFinish();
            });
        }

        public void execute(final HttpCallback2 callback) {
            start(reply -> {
                if (reply == null) {
                    callback.onError();
                } else {
                    callback.onSuccess(reply.code, reply.msg, toObject(reply.info));
                }
                callback.onFinish();
            });
        }

        /**
         * uid and token are added only when a user is logged in and the caller has not set uid; a
         * null token is sent as an empty string. Posting through a main-looper Handler makes
         * remove and delivery run on the main thread, so callbacks may touch views.
         */
        private void start(final Deliver deliver) {
            CommonAppConfig appConfig = CommonAppConfig.getInstance();
            String uid = appConfig.getUid();
            String token = appConfig.getToken();
            if (!TextUtils.isEmpty(uid) && !mParams.containsKey("uid")) {
                mParams.put("uid", uid);
                mParams.put("token", token == null ? "" : token);
            }
            add(this);
            mExecutor.execute(() -> {
                final Reply reply = request();
                new Handler(Looper.getMainLooper()).post(() -> {
                    remove(this);
                    if (!mCanceled) {
                        deliver.deliver(reply);
                    }
                });
            });
        }

        /**
         * For params uid=7 and name "a b" the body is uid=7&name=a+b. An exception, an HTTP status
         * other than 200 or a ret other than 200 all yield null, which execute turns into onError.
         */
        private Reply request() {
            HttpURLConnection conn = null;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : mParams.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                URL url = new URL(CommonAppConfig.HOST + "/api/public/?service=" + mService);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] bytes = body.toString().getBytes("UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(bytes);
                }
                // A status other than 200 is logged and treated as failure without the body being
                // read.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, mService + " http " + conn.getResponseCode());
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream is = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                JSONObject obj = JSON.parseObject(out.toString("UTF-8"));
                if (obj == null || obj.getIntValue("ret") != 200) {
                    Log.e(TAG, mService + " ret " + (obj == null ? null : obj.get("ret") + " " + obj.getString("msg")));
                    return null;
                }
                // If data is missing, reading it raises a NullPointerException, and the catch
                // below turns it into null like any other unreadable reply.
                JSONObject data = obj.getJSONObject("data");
                Reply reply = new Reply();
                reply.code = data.getIntValue("code");
                reply.msg = data.getString("msg");
                reply.info = data.get("info");
                return reply;
            } catch (Exception e) {
                Log.e(TAG, mService + " " + e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private interface Deliver {
        void deliver(Reply reply);
    }

    /**
     * Strings pass through unchanged; anything else, such as a JSONObject or a number, is written
     * back out as JSON text.
     */
    private static String text(Object o) {
        return o instanceof String ? (String) o : JSON.toJSONString(o);
    }

    /**
     * info as a list of JSON object texts; never null.
     */
    private static String[] toArray(Object info) {
        // For info [{"a":1},{"b":2}] the result holds two strings, one per element; a single
        // object gives a one-element array.
        if (info instanceof JSONArray) {
            JSONArray array = (JSONArray) info;
            String[] result = new String[array.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = text(array.get(i));
            }
            return result;
        }
        if (info == null || "".equals(info)) {
            return new String[0];
        }
        return new String[]{text(info)};
    }

    /**
     * info as one JSON object text: an object as it is, a list by its first element.
     */
    private static String toObject(Object info) {
        // An empty list, null or "" all give "{}", so callers can always parse the result as an
        // object.
        if (info instanceof JSONArray) {
            JSONArray array = (JSONArray) info;
            return array.isEmpty() ? "{}" : text(array.get(0));
        }
        if (info == null || "".equals(info)) {
            return "{}";
        }
        return text(info);
    }
}
