/*
 * Runs HTTP GET and form POST requests through one shared OkHttpClient held by a lazily created
 * singleton. The public static get/post methods delegate to private sync variants, which build the
 * request, execute it on the calling thread and wrap status and body in an HttpResult; they return
 * null on an I/O error. The async variants run the same sync call on a thread pool and route the
 * result to a callback's onSuccess or onFail. Headers and form fields are passed as
 * HttpKeyValuePairs made through its Builder.
 */
package io.dcloud.zw.utils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: 基于okttp的http工具<br>
 */
public class HttpUtil {

    /**
     * These are internal markers, not the real status: every 2xx response is recorded as 200 and
     * every other status as -200, so the real code is lost.
     */
    public static final int HTTP_REQUEST_SUCCESS = 200;
    public static final int HTTP_REQUEST_FAIL = -200;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile HttpUtil instance;

    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * All async calls share this pool. For example, 4 cores give 2*4+1 = 9 threads, and any
     * further requests wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors() + 1);

    public static class HttpKeyValuePairs {
        private Map<String, String> keyValueMap;

        /**
         * Keeps the Builder's map itself, so calling add on a Builder after build() also changes
         * pairs already built from it.
         */
        private HttpKeyValuePairs(Map<String, String> keyValueMap) {
            this.keyValueMap = keyValueMap;
        }

        public Set<String> getKeySet() {
            return this.keyValueMap != null ? this.keyValueMap.keySet() : null;
        }

        public Collection<String> getValueSet() {
            return this.keyValueMap != null ? this.keyValueMap.values() : null;
        }

        public String getValue(String key) {
            return this.keyValueMap != null ? this.keyValueMap.get(key) : null;
        }

        public boolean isContainKey(String key) {
            return this.keyValueMap != null ? this.keyValueMap.containsKey(key) : null;
        }

        public boolean isContainValue(String value) {
            return this.keyValueMap != null ? this.keyValueMap.containsValue(value) : null;
        }

        public static class Builder {
            private Map<String, String> KVMap;

            {
                // Each Builder starts with its own HashMap. A repeated key keeps only its last
                // value, and headers and fields are sent in hash order, not insertion order.
                KVMap = new HashMap<>();
            }

            public Builder add(String key, String value) {
                KVMap.put(key, value);
                return this;
            }

            public HttpKeyValuePairs build() {
                return new HttpKeyValuePairs(KVMap);
            }
        }
    }

    public static class HttpResult {
        public int code;
        public String content;

        public HttpResult() {
        }

        public HttpResult(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }

    public interface HttpResultCallback {
        void onSuccess(final HttpResult result);

        void onFail(final HttpResult result);
    }

    private HttpUtil() {
    }

    /**
     * The first null check skips the lock once the instance exists, and the second stops two
     * threads that both saw null from creating two clients.
     */
    private static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 同步Get请求
     *
     * @param url        请求地址
     * @param httpHeader http请求头
     * @return 请求结果
     */
    private HttpResult syncGet(final String url,
                               final HttpKeyValuePairs httpHeader
    ) {
        HttpResult httpResult = null;
        final Request.Builder requestBuilder = new Request.Builder().url(url);
        final Set<String> headerKeySet = httpHeader == null ? null : httpHeader.getKeySet();
        // Headers are added only when pairs were given and their key set is non-empty; otherwise
        // the request goes out with OkHttp's default headers.
        if (CommonUtil.isAllEffectObjects(httpHeader, headerKeySet) &&
                headerKeySet.size() > 0) {
            for (String key : headerKeySet) {
                requestBuilder.addHeader(key, httpHeader.getValue(key));
            }
        }
        final Request request = requestBuilder.build();
        try {
            final Response response = httpClient.newCall(request).execute();
            // The body is read whatever the status, so a server's error body still reaches onFail
            // through the async path.
            httpResult = new HttpResult(response.isSuccessful() ? HTTP_REQUEST_SUCCESS : HTTP_REQUEST_FAIL, response.body().string());
        } catch (IOException e) {
            // On an I/O error httpResult stays null, so callers of the sync get must check for
            // null.
            e.printStackTrace();
        }

        return httpResult;
    }

    /**
     * 同步Post请求
     *
     * @param url         请求地址
     * @param httpHeader  http请求头
     * @param formRequest FormBody形式post数据
     * @return 请求结果
     */
    private HttpResult syncPost(final String url,
                                final HttpKeyValuePairs httpHeader,
                                final HttpKeyValuePairs formRequest
    ) {
        final Request.Builder requestBuilder = new Request.Builder().url(url);
        // Index 0 holds headers and index 1 holds form fields; the loop uses the index to send
        // each key to the right builder.
        final HttpKeyValuePairs[] paramsArray = {httpHeader, formRequest};

        // The form builder exists only when formRequest is non-null. Index 1 is reached only in
        // that case, because null entries are skipped.
        FormBody.Builder formBodyBuilder = formRequest == null ? null : new FormBody.Builder();

        for (int i = 0; i < paramsArray.length; ++i) {
            HttpKeyValuePairs keyValuePairs = paramsArray[i];
            if (keyValuePairs == null) continue;
            final Set<String> headerKeySet = keyValuePairs.getKeySet();
            if (CommonUtil.isAllEffectObjects(keyValuePairs, headerKeySet) &&
                    headerKeySet.size() > 0) {
                for (String key : headerKeySet) {
                    if (i == 0) { // http头
                        requestBuilder.addHeader(key, keyValuePairs.getValue(key));
                    } else { // FormBody
                        formBodyBuilder.add(key, keyValuePairs.getValue(key));
                    }
                }
            }
        }

        // Without form data no body is attached and OkHttp's default method, GET, is used. An
        // empty but non-null formRequest sends a POST with an empty form.
        if (formRequest != null) {
            requestBuilder.post(formBodyBuilder.build());
        }

        final Request request = requestBuilder.build();
        HttpResult httpResult = null;
        try {
            final Response response = httpClient.newCall(request).execute();
            httpResult = new HttpResult(response.isSuccessful() ? HTTP_REQUEST_SUCCESS : HTTP_REQUEST_FAIL, response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpResult;
    }

    /**
     * 同步Post请求
     *
     * @param url         请求地址
     * @param formRequest FormBody形式post数据
     * @return 请求结果
     */
    private HttpResult syncPost(final String url,
                                final FormBody formRequest
    ) {
        // This overload takes a ready-made FormBody and sends no custom headers.
        final Request request = new Request.Builder()
                .url(url)
                .post(formRequest)
                .build();
        HttpResult httpResult = null;
        try {
            final Response response = httpClient.newCall(request).execute();
            httpResult = new HttpResult(response.isSuccessful() ? HTTP_REQUEST_SUCCESS : HTTP_REQUEST_FAIL, response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpResult;
    }

    /**
     * 异步Get请求
     *
     * @param url        请求地址
     * @param httpHeader http请求头
     * @param resultCb   请求结果回调
     */
    private void asyncGet(final String url,
                          final HttpKeyValuePairs httpHeader,
                          final HttpResultCallback resultCb) {
        // The callback runs on the pool thread that made the request, never on the caller's
        // thread.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final HttpResult httpResult = syncGet(url, httpHeader);
                if (resultCb != null) {
                    // A null result, meaning the sync call hit an I/O error, is turned into a
                    // failure with code -200 and null content.
                    if (httpResult == null) {
                        resultCb.onFail(new HttpResult(HTTP_REQUEST_FAIL, null));
                    } else {
                        if (httpResult.code == HTTP_REQUEST_SUCCESS) {
                            resultCb.onSuccess(httpResult);
                        } else {
                            resultCb.onFail(httpResult);
                        }
                    }
                }
            }
        });
    }

    /**
     * 异步Post请求
     *
     * @param url         请求地址
     * @param httpHeader  http请求头
     * @param formRequest FormBody形式post数据
     * @param resultCb    请求结果回调
     */
    private void asyncPost(final String url,
                           final HttpKeyValuePairs httpHeader,
                           final HttpKeyValuePairs formRequest,
                           final HttpResultCallback resultCb) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final HttpResult httpResult = syncPost(url, httpHeader, formRequest);
                if (resultCb != null) {
                    if (httpResult == null) {
                        // Same outcome mapping as asyncGet: a null result becomes a -200 failure,
                        // code 200 calls onSuccess and anything else calls onFail.
                        resultCb.onFail(new HttpResult(HTTP_REQUEST_FAIL, null));
                    } else {
                        if (httpResult.code == HTTP_REQUEST_SUCCESS) {
                            resultCb.onSuccess(httpResult);
                        } else {
                            resultCb.onFail(httpResult);
                        }
                    }
                }
            }

        });
    }

    /**
     * The sync wrappers block until the response arrives, and Android forbids network calls on the
     * main thread, so call them from a background thread.
     */
    public static HttpResult get(final String url, final HttpKeyValuePairs httpHeader) {
        return getInstance().syncGet(url, httpHeader);
    }

    public static void get(final String url,
                           final HttpKeyValuePairs httpHeader,
                           final HttpResultCallback resultCb) {
        getInstance().asyncGet(url, httpHeader, resultCb);
    }

    public static HttpResult post(final String url,
                                  final HttpKeyValuePairs httpHeader,
                                  final HttpKeyValuePairs formRequest) {
        return getInstance().syncPost(url, httpHeader, formRequest);
    }

    public static void post(final String url,
                            final HttpKeyValuePairs httpHeader,
                            final HttpKeyValuePairs formRequest,
                            final HttpResultCallback resultCb) {
        getInstance().asyncPost(url, httpHeader, formRequest, resultCb);
    }

    public static HttpResult post(final String url,
                                  final FormBody formRequest) {
        return getInstance().syncPost(url, formRequest);
    }
}
