/*
 * Wraps three form-encoded POST endpoints of the property server. Each method fills HttpUtil's
 * key/value builder and posts asynchronously with no extra headers. checkKsdjReceive and closeKsdj
 * only log the outcome, while openDoor hands the raw result to the caller's callback.
 */
package io.dcloud.zw.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ApiHelper {

    // The system property zw.api.baseUrl points the app at another property server.
    private static final String BaseUrl = System.getProperty("zw.api.baseUrl", "http://api.example/zhzw_api");
    /**
     * These URLs are built once, when the class loads, so the system property must be set before
     * ApiHelper is first used; later changes to it are not seen.
     */
    private static final String checkKsdjReceiveUrl = String.format("%s/zhiguo/checkKSDJReceive", BaseUrl);
    private static final String closeKsdjUrl = String.format("%s/zhiguo/closeKSDJ", BaseUrl);

    private static final String openDoorUrl = String.format("%s/zhiguo/videoOpenDoor", BaseUrl);

    /**
     * 监控端检查室机快速呼叫接收是否正常
     *
     * @param memberId
     * @param clientId
     * @param mac
     * @param guid
     */
    public static void checkKsdjReceive(String memberId, String clientId, String mac, String guid) {
        HttpUtil.HttpKeyValuePairs httpKeyValuePairs = new HttpUtil.HttpKeyValuePairs.Builder()
                .add("memberId", memberId)
                .add("clientId", clientId)
                .add("mac", mac)
                .add("guid", guid)
                .build();
        HttpUtil.post(checkKsdjReceiveUrl, null, httpKeyValuePairs, new HttpUtil.HttpResultCallback() {
            @Override
            public void onSuccess(HttpUtil.HttpResult result) {
                // An empty body is ignored. Otherwise the body is parsed as JSON, where a "code"
                // of 200 means the server accepted the check and any other code logs the server's
                // "msg".
                if (!TextUtils.isEmpty(result.content)) {
                    JSONObject json = JSON.parseObject(result.content);
                    if (json.getInteger("code") == 200) {
                        System.out.println("checkKsdjReceive success===>" + result.content);
                    } else {
                        System.out.println("checkKsdjReceive fail===>" + json.getString("msg"));
                    }
                }
            }

            @Override
            public void onFail(HttpUtil.HttpResult result) {
                System.out.println("checkCheckKsdjReceive fail===>" + result.content);
            }
        });
    }

    /**
     * 监控端每次使用结束关闭快速呼叫功能
     *
     * @param memberId
     * @param clientId
     * @param mac
     * @param guid
     */
    public static void closeKsdj(String memberId, String clientId, String mac, String guid) {
        HttpUtil.HttpKeyValuePairs httpKeyValuePairs = new HttpUtil.HttpKeyValuePairs.Builder()
                .add("memberId", memberId)
                .add("clientId", clientId)
                .add("mac", mac)
                .add("guid", guid)
                .build();
        HttpUtil.post(closeKsdjUrl, null, httpKeyValuePairs, new HttpUtil.HttpResultCallback() {
            @Override
            public void onSuccess(HttpUtil.HttpResult result) {
                // Reached for any 2xx response; the body is logged without being parsed.
                System.out.println("closeKsdj success===>" + result.content);
            }

            @Override
            public void onFail(HttpUtil.HttpResult result) {
                System.out.println("closeKsdj fail===>" + result.content);
            }
        });
    }

    /**
     * 遥控开门
     *
     * @param uid     用户ID
     * @param guid    视频guid
     * @param httpResultCallback 回调
     */
    public static void openDoor(String uid, String guid, HttpUtil.HttpResultCallback httpResultCallback) {
        // Only memberId and guid are sent here, unlike the two calls above, which also send
        // clientId and mac.
        HttpUtil.HttpKeyValuePairs keyValuePairs = new HttpUtil.HttpKeyValuePairs.Builder()
                .add("memberId", uid)
                .add("guid", guid)
                .build();
        // HttpUtil runs the callback on its worker pool thread, not the main thread, so callers
        // must post any UI changes back themselves.
        HttpUtil.post(openDoorUrl, null, keyValuePairs, httpResultCallback);
    }
}
