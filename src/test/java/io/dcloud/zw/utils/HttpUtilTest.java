/*
 * Checks HttpUtil's blocking and callback forms of GET and POST against a MockWebServer on this
 * machine. Each test queues canned responses, which the server hands out in order, then makes its
 * calls. After each call it pulls the recorded request to check the method, the token header and
 * the form body. Outcome turns a callback into a future, so a missing callback fails on a timeout
 * instead of hanging the test.
 */
package io.dcloud.zw.utils;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

/** Job 9: GET and POST, sync and async, against a server on this machine. */
public class HttpUtilTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own server and
     * response queue.
     */
    private final MockWebServer server = new MockWebServer();
    private final HttpUtil.HttpKeyValuePairs header = new HttpUtil.HttpKeyValuePairs.Builder().add("X-Token", "t1").build();
    private final HttpUtil.HttpKeyValuePairs form = new HttpUtil.HttpKeyValuePairs.Builder().add("memberId", "m1").build();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The async call's result, and whether it reached onSuccess. */
    private static class Outcome extends CompletableFuture<String> implements HttpUtil.HttpResultCallback {
        @Override
        public void onSuccess(HttpUtil.HttpResult result) {
            // Folding the branch, code and body into one string lets a single assertEquals tell
            // onSuccess from onFail; only the first complete call takes effect.
            complete("success " + result.code + " " + result.content);
        }

        @Override
        public void onFail(HttpUtil.HttpResult result) {
            complete("fail " + result.code + " " + result.content);
        }
    }

    private RecordedRequest request(String method, String body) throws Exception {
        // Waits up to five seconds; if no request came, this returns null and the next line fails
        // the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(method, request.getMethod());
        assertEquals("t1", request.getHeader("X-Token"));
        // A GET sends no body, so it reads as the empty string; the POST form is URL-encoded as
        // memberId=m1.
        assertEquals(body, request.getBody().readUtf8());
        return request;
    }

    @Test
    public void getAndPostReachTheServerWithHeadersAndFormFields() throws Exception {
        // One response per call, served first in, first out, so body0 to body3 show which call got
        // which answer.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("body" + i));
        }
        String url = server.url("/api").toString();

        HttpUtil.HttpResult result = HttpUtil.get(url, header);
        assertEquals(HttpUtil.HTTP_REQUEST_SUCCESS + " body0", result.code + " " + result.content);
        request("GET", "");

        result = HttpUtil.post(url, header, form);
        assertEquals(HttpUtil.HTTP_REQUEST_SUCCESS + " body1", result.code + " " + result.content);
        request("POST", "memberId=m1");

        Outcome get = new Outcome();
        HttpUtil.get(url, header, get);
        assertEquals("success 200 body2", get.get(5, TimeUnit.SECONDS));
        request("GET", "");

        Outcome post = new Outcome();
        HttpUtil.post(url, header, form, post);
        assertEquals("success 200 body3", post.get(5, TimeUnit.SECONDS));
        request("POST", "memberId=m1");
    }

    @Test
    public void errorAnswersAndUnreachableServersFail() throws Exception {
        // Both error codes should end on the fail path; the 404 result reports code -200 but still
        // carries the body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("none"));
        String url = server.url("/api").toString();

        assertEquals(HttpUtil.HTTP_REQUEST_FAIL, HttpUtil.post(url, header, form).code);
        Outcome notFound = new Outcome();
        HttpUtil.get(url, header, notFound);
        assertEquals("fail -200 none", notFound.get(5, TimeUnit.SECONDS));

        // With the server down the POST cannot connect, so onFail gets null content; forty seconds
        // leaves room for the client to give up.
        server.shutdown();
        Outcome unreachable = new Outcome();
        HttpUtil.post(url, header, form, unreachable);
        assertEquals("fail -200 null", unreachable.get(40, TimeUnit.SECONDS));
    }
}
