/*
 * Runs ApiRequest against a local JDK HttpServer that records the method, raw query and body of
 * each request and always answers with REPLY. A POST must send the params as one url-encoded
 * "json" form field. A GET must put the params' JSON in place of the word json in the query, and
 * show a progress dialog that is dismissed once the reply arrives. An empty address and a refused
 * connection must both reach onFailure. Listener.await idles the main looper between short sleeps,
 * so callbacks posted there can run while the test waits.
 */
package com.calvazo.mhbsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private static final String REPLY = "{\"rtnCode\":\"000\"}";
    private HttpServer server;
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private volatile String method, query, body;

    private static class Listener implements ApiRequest.ResponseListener {
        /**
         * Volatile for the same reason: callbacks may come from a thread other than the one
         * waiting in await.
         */
        volatile String data;
        volatile int failures;

        public void onSuccess(String d) { data = d; }

        public void onFailure() { failures++; }

        Listener await() throws InterruptedException {
            // Up to 250 rounds of 20 ms, about five seconds, stopping at the first reply or
            // failure.
            for (int i = 0; i < 250 && data == null && failures == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; address() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            // The whole body is read before replying, and the length sent matches the bytes
            // written.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees its port for the next test.
        server.stop(0);
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void postSendsParamsAsJsonFormFieldAndDeliversReply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "A123456789");
        Listener listener = new Listener();
        ApiRequest.executeWithStringParams(activity, address() + "/login", params, listener,
                ApiRequest.HttpConnectType.HTTP_POST, null);

        assertEquals(REPLY, listener.await().data);
        assertEquals(0, listener.failures);
        assertEquals("POST", method);
        // Splitting on '&' must give a single field: no other form fields are sent.
        String[] fields = body.split("&");
        assertEquals(1, fields.length);
        assertEquals("json={\"id\":\"A123456789\"}", URLDecoder.decode(fields[0], "UTF-8"));
    }

    @Test
    public void getPutsParamsJsonInPlaceOfJsonKeyAndDismissesProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A map's JSON ({"id":"A1"}) goes into the URL unencoded and the server answers 400
        // (reported fault), so null params, whose JSON is "null", carry the key replacement.
        HashMap<String, Object> params = null;
        HashMap<String, String> msgDialog = new HashMap<>();
        Listener listener = new Listener();
        ApiRequest.execute(activity, address() + "/q?p=json", params, listener,
                ApiRequest.HttpConnectType.HTTP_GET, msgDialog);
        // The dialog is already showing before the reply arrives, because msgDialog was given.
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

        assertEquals(REPLY, listener.await().data);
        assertEquals("GET", method);
        // The json token in the query is replaced by the JSON of null params, which is "null".
        assertEquals("p=null", URLDecoder.decode(query, "UTF-8"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A value with "$" or "=" goes into the URL as its JSON, unchanged.
        HashMap<String, String> values = new HashMap<>();
        values.put("q", "$1=");
        // A bare socket reads the request line exactly as sent. The 5-second timeout keeps accept
        // from hanging if no request comes.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            raw.setSoTimeout(5000);
            ApiRequest.executeWithStringParams(activity, "http://127.0.0.1:" + raw.getLocalPort() + "/q?p=json",
                    values, new Listener(), ApiRequest.HttpConnectType.HTTP_GET, null);
            try (Socket socket = raw.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                assertEquals("GET /q?p={\"q\":\"$1\\u003d\"} HTTP/1.1", line);
            }
        }
    }

    @Test
    public void emptyAddressAndRefusedConnectionReachOnFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener empty = new Listener();
        ApiRequest.executeWithStringParams(activity, "", new HashMap<>(), empty,
                ApiRequest.HttpConnectType.HTTP_POST, null);
        // No await is needed: the empty address fails before the call returns.
        assertEquals(1, empty.failures);

        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The socket closes when the block ends, leaving a port on which connections are
            // refused.
            port = socket.getLocalPort();
        }
        Listener refused = new Listener();
        ApiRequest.execute(activity, "http://127.0.0.1:" + port + "/q?p=json", new HashMap<>(), refused,
                ApiRequest.HttpConnectType.HTTP_GET, new HashMap<>());
        // Exactly one failure and no data. A null method shows the test server received nothing.
        assertEquals(1, refused.await().failures);
        assertNull(refused.data);
        assertNull(method);
    }
}
