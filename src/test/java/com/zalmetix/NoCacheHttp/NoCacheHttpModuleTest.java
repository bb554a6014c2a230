/*
 * Sends NoCacheHttpModule's getRequest to a local server and checks how its promise settles.
 * Before each test an HttpServer on a free loopback port answers every path with the body [1,2].
 * It keeps the last request's headers in received, which stays null if no request arrives, and it
 * is stopped after the test. A raw ServerSocket plays the server where HttpServer cannot send a
 * broken reply. Settlements are read with PromiseRecorder.next, which waits, so the request may
 * finish on another thread.
 */
package com.zalmetix.NoCacheHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zalmetix.PromiseRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoCacheHttpModuleTest {
  private HttpServer server;
  private Headers received;
  private String url;
  private final NoCacheHttpModule module =
      new NoCacheHttpModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, which is read back below to build url.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      received = exchange.getRequestHeaders();
      byte[] body = "[1,2]".getBytes(StandardCharsets.UTF_8);
      // The declared length of 5 matches the [1,2] body, so the reply is complete.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rates";
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void getRequestResolvesTheBodyWrappedInDataWithNoCacheAndCallerHeaders() throws Exception {
    WritableNativeMap headers = new WritableNativeMap();
    headers.putString("Authorization", "Bearer t1");
    headers.putString("Cache-Control", "max-age=60");
    // A null value is not sent, so received has no X-Skipped entry.
    headers.put("X-Skipped", null);
    PromiseRecorder promise = new PromiseRecorder();
    module.getRequest(url, headers, promise);

    // The JSON array body comes back wrapped in a data field.
    assertEquals("resolve {\"data\":[1,2]}", promise.next());
    assertEquals("Bearer t1", received.getFirst("Authorization"));
    // The module's no-cache comes first, and the caller's max-age=60 is added as a second value
    // rather than replacing it.
    assertEquals(Arrays.asList("no-cache", "max-age=60"), received.get("Cache-Control"));
    assertEquals("no-cache", received.getFirst("Pragma"));
    assertEquals("application/json", received.getFirst("Content-Type"));
    assertNull(received.get("X-Skipped"));
  }

  @Test
  public void getRequestRejectsANonStringHeaderUnsentABadUrlAndAnUnreachableServer() throws Exception {
    WritableNativeMap headers = new WritableNativeMap();
    headers.put("X-Count", 3);
    PromiseRecorder promise = new PromiseRecorder();
    module.getRequest(url, headers, promise);
    assertEquals("reject INVALID_HEADER", promise.next());
    // The rejection happens before sending, so the server never saw a request.
    assertNull(received);

    int closedPort;
    // Binding and then closing a socket frees a port with nothing listening on it, so the
    // connection is refused.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    // The same recorder serves every call; next takes settlements in the order they came.
    module.getRequest("http://127.0.0.1:" + closedPort + "/", null, promise);
    assertEquals("reject HTTP_ERROR", promise.next());

    // Without a scheme the URL is refused before any connection, and a null URL is refused the
    // same way.
    module.getRequest("127.0.0.1/rates", null, promise);
    assertEquals("reject INVALID_URL", promise.next());
    module.getRequest(null, null, promise);
    assertEquals("reject INVALID_URL", promise.next());
  }

  @Test
  public void getRequestRejectsABodyCutOffAfterTheHeaders() throws Exception {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // Reads the request, sends headers promising 100 bytes but only 4 body bytes, then closes
      // the connection.
      new Thread(() -> {
        try (Socket client = socket.accept()) {
          client.getInputStream().read(new byte[4096]);
          client.getOutputStream().write(
              "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[1,2".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException ignored) {
        }
      }).start();
      PromiseRecorder promise = new PromiseRecorder();
      module.getRequest("http://127.0.0.1:" + socket.getLocalPort() + "/", null, promise);
      // A body shorter than its Content-Length ends in HTTP_ERROR, not in a resolve with the
      // partial text.
      assertEquals("reject HTTP_ERROR", promise.next());
    }
  }
}
