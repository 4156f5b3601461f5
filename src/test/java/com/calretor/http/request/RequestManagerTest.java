/*
 * Tests RequestManager and AdvApi against an in-process HttpServer. The JVM proxy properties route
 * every plain HTTP connection through that server, so requests addressed to the material host
 * arrive locally. The handler records each request's method, full URI and body in seen. It answers
 * getSubtitles.htm with a next-id object and any other path with a one-item banner array, and it
 * returns 404 for any path not ending in .htm. Each test starts asynchronous requests and then
 * polls with waitFor while draining the main looper, because the callbacks are delivered there. It
 * then checks both the callback results and the recorded requests.
 */
package com.calretor.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calretor.videoeditor.api.AdvApi;
import com.calretor.videoeditor.bean.FileInfoBean;
import com.calretor.videoeditor.bean.TrackInfoBean;
import com.calretor.videoeditor.network.ResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The material server's requests, sent through a local server standing in as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    /**
     * Each entry reads "METHOD URI BODY". Through a proxy the request URI is absolute, so the
     * expected strings include scheme and host. A GET ends with a space because its body is empty.
     */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free loopback port, which is read back below for the proxy
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String body = ResponseHandler.readBody(exchange.getRequestBody());
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                String path = exchange.getRequestURI().getPath();
                // Only the getSubtitles path gets the object reply; every other path, including
                // the 404 one, gets the banner array.
                String reply = path.endsWith("getSubtitles.htm") ? "{\"nextStartId\":50}"
                        : "[{\"name\":\"contest\",\"summary\":\"http://img/1.png\",\"count\":3}]";
                // A 404 still sends the array body. The test expects the listener to receive
                // actionID 0 and no json in that case.
                int code = path.endsWith(".htm") ? 200 : 404;
                // The length passed is reply.length(), the char count. It equals the byte count
                // only because both replies are ASCII.
                exchange.sendResponseHeaders(code, reply.length());
                OutputStream out = exchange.getResponseBody();
                out.write(reply.getBytes("UTF-8"));
                out.close();
            }
        });
        server.start();
        // The properties are set after start() so the real port is known. They are JVM-wide, which
        // is why stopServer clears them and later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // stop(0) closes the server without waiting for exchanges still in flight.
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, and runs queued main-looper tasks on each round.
     * On timeout it returns quietly and leaves the assertions to fail.
     */
    private static void waitFor(List<?> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void beanFieldsArePostedToItsApiAndTheReplyComesBack() throws Exception {
        TrackInfoBean bean = new TrackInfoBean();
        // The bean's fields become the form body. The expected body lists index, title and genre
        // in that order, with the space in the title encoded as +.
        bean.setApiName("/subtitleClient/getSubtitles.htm");
        bean.setIndex(25);
        bean.setGenre("8");
        bean.setTitle("en zh");
        final List<String> results = new ArrayList<String>();
        RequestManager.getInstance().sendRequest(bean, null, new RequestListener() {
            @Override
            public void onRequestResult(String apiName, int actionID, String json) {
                results.add(apiName + " " + actionID + " " + json);
            }
        });
        // The second request goes to a path without .htm, so the server answers 404.
        bean.setApiName("/missing");
        RequestManager.getInstance().sendRequest(bean, null, new RequestListener() {
            @Override
            public void onRequestResult(String apiName, int actionID, String json) {
                results.add(apiName + " " + actionID);
            }
        });
        waitFor(results, 2);

        // A 200 reply reaches the listener with actionID 1 and the raw JSON; the 404 reply reaches
        // it with actionID 0.
        assertTrue(results.contains("/subtitleClient/getSubtitles.htm 1 {\"nextStartId\":50}"));
        assertTrue(results.contains("/missing 0"));
        assertTrue(seen.contains("POST http://material.example/subtitleClient/getSubtitles.htm index=25&title=en+zh&genre=8"));
    }

    @Test
    public void bannerListIsParsed() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        AdvApi.loadAdvList(1, 5, new ResponseHandler.Callback() {
            @Override
            public void onSuccess(Object responseObj) {
                results.add(responseObj);
            }

            @Override
            public void onFailed(String errStr) {
                results.add(errStr);
            }
        });
        waitFor(results, 1);

        // On success the callback receives a list of FileInfoBean parsed from the array, with
        // summary and count taken from the JSON fields of the same names.
        List<?> banners = (List<?>) results.get(0);
        FileInfoBean banner = (FileInfoBean) banners.get(0);
        assertEquals("http://img/1.png", banner.summary);
        assertEquals(3, banner.count);
        // Banner loading is a GET whose query comes from the two arguments, pageType=1 and num=5.
        assertTrue(seen.contains("GET http://material.example/advClient/getAdvList.htm?pageType=1&num=5 "));
    }
}
