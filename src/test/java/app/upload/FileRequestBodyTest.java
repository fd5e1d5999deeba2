/*
 * Sends a FileRequestBody over OkHttp to an in-process JDK HttpServer. The server's handler
 * records the raw request body and its Content-Type header. The test then compares these with the
 * five bytes written to a temporary file and the type given to the body. The file is created by
 * the TemporaryFolder rule, which deletes it after the test.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked file goes to the upload URL as its own bytes with its content type. */
@RunWith(RobolectricTestRunner.class)
public class FileRequestBodyTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void uploadsTheFileBytesWithItsType() throws Exception {
    File image = folder.newFile("photo.jpg");
    byte[] bytes = {1, 2, 3, 4, 5};
    Files.write(image.toPath(), bytes);
    AtomicReference<byte[]> received = new AtomicReference<>();
    AtomicReference<String> type = new AtomicReference<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The handler runs on a server thread, so results go back through AtomicReferences that the
    // test thread reads after the call.
    server.createContext("/upload", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        // readAllBytes reads the whole body until the stream ends, so a chunked or fixed-length
        // body is captured the same way.
        received.set(in.readAllBytes());
      }
      type.set(exchange.getRequestHeaders().getFirst("Content-Type"));
      // A length of -1 tells HttpServer that no response body follows, so the client's response
      // completes right after the headers.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
      Request request = new Request.Builder().url(url).post(new FileRequestBody(image, "image/jpeg")).build();
      try (Response response = new OkHttpClient().newCall(request).execute()) {
        assertEquals(200, response.code());
      }
    } finally {
      // The finally block stops the server even when the request or its assertion throws, freeing
      // the port.
      server.stop(0);
    }
    // The comparison happens after the server has stopped; execute has already returned, so the
    // handler has finished setting both values.
    assertArrayEquals(bytes, received.get());
    assertEquals("image/jpeg", type.get());
  }
}
