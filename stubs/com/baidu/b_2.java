/*
 * Stand-in for the Baidu speech SDK's session manager (obfuscated as com.baidu.b_2). No speech
 * service can be reached here: a session counts the 16 kHz 16-bit mono audio fed to it and, when
 * stopped, hands its result (bytes, duration, loudness) to the callback as JSON.
 */
package com.baidu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    public interface a_2 {
        void run(String result);
    }

    private JSONObject config;
    private a_2 callback;
    private long bytes;
    private long sumSquares;

    private b_2() {
    }

    public static b_2 a(Context context) {
        return new b_2();
    }

    /** Init with a JSON config that names an appid: 0, else -1. */
    public int a(String cfg) {
        try {
            JSONObject parsed = new JSONObject(cfg);
            if (parsed.optString("appid").isEmpty()) {
                return -1;
            }
            config = parsed;
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /** Starts a session: 0, or -1 before init or while one runs. */
    public int a(String param, a_2 cb) {
        if (config == null || callback != null) {
            return -1;
        }
        callback = cb;
        bytes = 0;
        sumSquares = 0;
        return 0;
    }

    public void a(byte[] data, int length) {
        if (callback == null) {
            return;
        }
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sumSquares += (long) sample * sample;
        }
        bytes += length;
    }

    /** Stop: the session ends and its result is handed on. */
    public void c() {
        a_2 cb = callback;
        if (cb == null) {
            return;
        }
        callback = null;
        long samples = bytes / 2;
        double rms = samples == 0 ? 0 : Math.sqrt((double) sumSquares / samples);
        try {
            cb.run(new JSONObject().put("err_no", 0).put("bytes", bytes)
                    .put("duration_ms", samples / 16).put("rms", Math.round(rms)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cancel: the session ends with no result. */
    public void a() {
        callback = null;
    }

    /** Destroy: the manager must be initialised again. */
    public void b() {
        callback = null;
        config = null;
    }
}
