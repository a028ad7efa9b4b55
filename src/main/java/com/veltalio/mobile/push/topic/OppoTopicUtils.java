package com.veltalio.mobile.push.topic;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.veltalio.mobile.push.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Topic calls on OPPO's push server: the app signs in with its app key and master secret
 * (sha256 of app key, timestamp and master secret) for an auth token, then subscribes (1),
 * unsubscribes (2) or lists (3) the registration's topics. The server's address is the setting
 * "oppo.push.server". Blocking: call it off the main thread.
 */
public class OppoTopicUtils {

    public static final int SUBSCRIBE = 1;
    public static final int UNSUBSCRIBE = 2;
    public static final int LIST = 3;
    /**
     * Indexed by operation, so index 0 is a placeholder; op 2, for example, posts to the
     * unsubscribe path.
     */
    private static final String[] PATHS = {"", "/server/v1/tags/subscribe", "/server/v1/tags/unsubscribe", "/server/v1/tags/list"};
    /**
     * Shared by all calls. Only the connect timeout is set, and the other timeouts keep the
     * client's defaults.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();

    /**
     * The context is not kept.
     */
    public OppoTopicUtils(Context context) {
    }

    /** The server's answer to the operation, or null when it could not be had. */
    public String operateTopic(AppSecretKey key, String registrationId, String topic, int op) {
        // An op outside 1..3 or a null registration id gives null before any network call.
        if (op < SUBSCRIBE || op > LIST || registrationId == null) {
            return null;
        }
        try {
            // Milliseconds since the epoch. The same text is both sent and signed, so the two must
            // match.
            String timestamp = String.valueOf(System.currentTimeMillis());
            // A fresh auth token is fetched for every operation, so each call makes two requests.
            String auth = post("/server/v1/auth", new FormBody.Builder()
                    .add("app_key", key.getAppKey())
                    .add("timestamp", timestamp)
                    .add("sign", sha256(key.getAppKey() + timestamp + key.getMasterSecret())));
            // An answer that is not JSON, or has no data object, throws a RuntimeException that is
            // caught below.
            String authToken = JSON.parseObject(auth).getJSONObject("data").getString("auth_token");
            FormBody.Builder form = new FormBody.Builder().add("auth_token", authToken).add("registration_id", registrationId);
            // Listing sends no tags; subscribe and unsubscribe send the topic as tags.
            if (op != LIST) {
                form.add("tags", topic);
            }
            return post(PATHS[op], form);
        } catch (IOException | RuntimeException e) {
            // Network, HTTP and parse failures all end here as null, and they are logged only
            // while LogUtil.DEBUG is on.
            LogUtil.e("oppo topic " + op + ": " + e.getMessage());
            return null;
        }
    }

    private static String post(String path, FormBody.Builder form) throws IOException {
        // The base comes from the system property. It needs no trailing slash, since every path
        // starts with one.
        Request request = new Request.Builder()
                .url(System.getProperty("oppo.push.server", "https://api.push.oppomobile.com") + path)
                .post(form.build()).build();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = CLIENT.newCall(request).execute()) {
            // An unsuccessful status becomes an IOException, so the caller gets null rather than
            // the error body.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // Reads the whole body at once; it can only be read once.
            return response.body().string();
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte, so 0x0a becomes "0a" and the 32-byte digest
                // gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
