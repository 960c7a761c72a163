/* Stand-in for the Aliyun push SDK's PopupNotifyClickListener: told of an opened notice. */
package com.alibaba.sdk.android.push.popup;

import java.util.Map;

public interface PopupNotifyClickListener {
    void onSysNoticeOpened(String title, String content, Map<String, String> extras);
}
