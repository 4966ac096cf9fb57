/*
 * Before each test, starts a JDK HttpServer on a loopback port. Each request is a JSON object with
 * a method number, protocol, host, url and an optional Base64 body. The JSON answer is parsed so
 * that its code and Base64 body can be checked.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** httpSubmitRequest against a server on 127.0.0.1 that answers with the method and body it got. */
public class HttpTest extends AppHarness {
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which submit reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            in.transferTo(got);
            byte[] answer = (exchange.getRequestMethod() + " " + got).getBytes();
            // A status other than 200 lets the tests see that the answer carries the server's own
            // code.
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private JSONObject submit(int method, String body) throws Exception {
        JSONObject request = new JSONObject();
        request.put("method", method);
        request.put("protocol", "http://");
        request.put("host", "127.0.0.1:" + server.getAddress().getPort());
        request.put("url", "/echo");
        if (body != null) {
            // NO_WRAP keeps the encoded body on one line with no trailing newline.
            request.put("body", Base64.encodeToString(body.getBytes(), Base64.NO_WRAP));
        }
        return new JSONObject(service.httpSubmitRequest(request.toString()));
    }

    private static String text(JSONObject answer) throws Exception {
        return new String(Base64.decode(answer.getString("body"), Base64.DEFAULT));
    }

    @Test
    public void getAndPostAnswerTheCodeAndTheBodyInBase64() throws Exception {
        // Method 1 arrives as GET and 2 as POST. A GET has no body, so its echo is "GET " with a
        // trailing space.
        JSONObject get = submit(1, null);
        assertEquals(201, get.getInt("code"));
        assertEquals("GET ", text(get));
        assertEquals("POST ping", text(submit(2, "ping")));
    }

    @Test
    public void badJsonAnswersEmpty() {
        // Input that is not JSON gives an empty string instead of an exception.
        assertEquals("", service.httpSubmitRequest("{not json"));
    }
}
