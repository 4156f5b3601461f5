/*
 * Runs HttpRequests against a local HttpServer and collects what every callback receives into one
 * list: the success object as text, or the failure message. The handler answers /trending with a
 * one-item GIF page and every other path with a translation reply. For /gone that reply is sent
 * with status 404. Between short sleeps the waits idle the main looper, so callbacks posted to it
 * get to run.
 */
package com.calretor.videoeditor.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calretor.videoeditor.bean.TranslateResult;
import com.calretor.videoeditor.entity.MaterialItem;
import com.calretor.videoeditor.entity.MaterialList;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    @Test
    public void gifPageAndTranslationAreReadFromTheServicesReplies() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back when the base
        // address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String reply = exchange.getRequestURI().getPath().equals("/trending")
                        ? "{\"data\":[{\"id\":\"g1\",\"images\":{\"original\":{\"url\":\"http://g/1.gif\"},"
                        + "\"preview_gif\":{\"url\":\"http://g/1s.gif\"}}}],\"pagination\":{}}"
                        : "{\"from\":\"de\",\"to\":\"en\",\"trans_result\":[{\"src\":\"Katze\",\"dst\":\"cat\"}]}";
                // A length of 0 makes the body open-ended, so the reply can be written without
                // knowing its size. /gone still writes the translation text but under a 404
                // status.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/gone") ? 404 : 200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.getBytes("UTF-8"));
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final List<String> replies = new ArrayList<String>();
        ResponseHandler.Callback callback = new ResponseHandler.Callback() {
            @Override
            public void onSuccess(Object responseObj) {
                replies.add(responseObj.toString());
            }

            @Override
            public void onFailed(String errStr) {
                replies.add(errStr);
            }
        };
        HttpRequests.request(base + "/trending", callback);
        // Waits up to 500 × 10 ms, about 5 s, for the first reply before sending the next
        // requests, so index 0 is always the trending page.
        for (int i = 0; i < 500 && replies.size() < 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both of these requests run at once, so their replies can arrive in either order.
        HttpRequests.request(base + "/translate?q=Katze", callback);
        HttpRequests.request(base + "/gone", callback);
        for (int i = 0; i < 500 && replies.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);

        // The "preview_gif" object in the reply is expected behind getPreview.
        MaterialItem gif = new Gson().fromJson(replies.get(0), MaterialList.class).getItems().get(0);
        assertEquals("g1", gif.getId());
        assertEquals("http://g/1.gif", gif.getImages().getOriginal().getUrl());
        assertEquals("http://g/1s.gif", gif.getImages().getPreview().getUrl());
        replies.remove(0);
        // Removing the failure message by value leaves the translation at index 0, whichever of
        // the two replies came first. The failure text is expected to be exactly "HTTP 404 Not
        // Found".
        replies.remove("HTTP 404 Not Found");
        TranslateResult translated = new Gson().fromJson(replies.get(0), TranslateResult.class);
        assertEquals("cat", translated.getTranslations().get(0).getText());
    }
}
