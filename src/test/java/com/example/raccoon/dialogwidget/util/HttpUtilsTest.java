/*
 * Robolectric tests for HttpUtils get and post, which report through DataListener callbacks. Each
 * callback appends a word to a shared list, and awaitFinish polls until "finish" appears. Each
 * test then checks the whole sequence. One test uses a local echo server; the other uses a port
 * with nothing listening on it.
 */
package com.example.raccoon.dialogwidget.util;

import static org.junit.Assert.assertEquals;

import com.example.raccoon.dialogwidget.Await;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Synchronized because the callbacks may run on another thread while the test thread polls and
     * reads the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records each callback in order. A result entry also holds the body and the extra passed
     * through the request.
     */
    private final DataListener recorder = new DataListener() {
        public void onStart() {
            calls.add("start");
        }

        public void onError(int type, String errorMessage) {
            calls.add("error");
        }

        public void onResult(String result, Object extra) {
            calls.add("result " + result + " " + extra);
        }

        public void onFinish() {
            calls.add("finish");
        }
    };

    private void awaitFinish() {
        Await.until(() -> calls.contains("finish"));
    }

    @Test
    public void callsBackInOrderWithExtra() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes the request's query string as the body, so the result shows the final query.
            byte[] body = exchange.getRequestURI().getQuery().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo?a=1";
            // The map is appended to the URL's own query: a=1 plus {b=2} arrives as "a=1&b=2".
            // "tag" comes back as onResult's extra.
            HttpUtils.get(url, Collections.singletonMap("b", "2"), "tag", recorder);
            awaitFinish();
        } finally {
            // Stopped in finally, so a failed wait doesn't leave the server bound.
            server.stop(0);
        }
        assertEquals(List.of("start", "result a=1&b=2 tag", "finish"), calls);
    }

    @Test
    public void unreachableHostGivesErrorThenFinish() throws Exception {
        int port;
        // Binding and then closing a socket yields a port with no listener, so the post fails to
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpUtils.post("http://127.0.0.1:" + port + "/none", "{}", null, recorder);
        awaitFinish();
        // finish still follows error on failure.
        assertEquals(List.of("start", "error", "finish"), calls);
    }
}
