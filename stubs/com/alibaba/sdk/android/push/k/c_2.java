/* Stand-in for the Aliyun push SDK's notice callback (obfuscated as c_2). */
package com.alibaba.sdk.android.push.k;

import java.util.Map;

public interface c_2 {
    void onSysNoticeOpened(String title, String content, Map<String, String> extras);
}
