/*
 * Stand-in for the Aliyun push SDK's PopupNotifyClick: reads an opened notice from
 * the launch intent's extras "title", "content" and "extras" (a JSON object of strings).
 */
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PopupNotifyClick {
    private final PopupNotifyClickListener callback;

    public PopupNotifyClick(PopupNotifyClickListener callback) {
        this.callback = callback;
    }

    public void onCreate(Activity activity, Intent intent) {
        if (intent == null || (!intent.hasExtra("title") && !intent.hasExtra("content"))) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        String json = intent.getStringExtra("extras");
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, object.getString(key));
                }
            } catch (JSONException e) {
                extras.clear();
            }
        }
        callback.onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("content"), extras);
    }
}
