/*
 * Drives the SDK's HTTP client against a MockWebServer. setUp starts the server, initialises
 * NetModule with an SdkContext and settings bundle, and takes a client from its factory; tearDown
 * releases the module and then stops the server. One test makes a blocking request and checks the
 * posted body and headers and the decoded answer. The other makes an asynchronous multipart upload
 * from a file and checks that only the requested byte range was sent.
 */
package com.vivo.speechsdk.module.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.core.SdkContext;
import com.vivo.speechsdk.module.api.net.Callback;
import com.vivo.speechsdk.module.api.net.IHttp;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.ReqBody;
import com.vivo.speechsdk.module.api.net.ReqMultiBody;
import com.vivo.speechsdk.module.api.net.Resp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private final MockWebServer server = new MockWebServer();
    private final NetModule module = new NetModule();
    private IHttp http;

    @Before
    public void setUp() throws Exception {
        server.start();
        Bundle settings = new Bundle();
        settings.putInt("key_sdk_init_mode", 1);
        module.init(new SdkContext(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), settings));
        http = ((INetFactory) module.getFactory()).createHttpClient();
    }

    @After
    public void tearDown() throws Exception {
        module.release();
        server.shutdown();
    }

    @Test
    public void requestPostsBodyAndHeadersAndReadsTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("识别结果")
                .setHeader("Content-Type", "text/plain; charset=utf-8").setHeader("X-Session", "7"));
        // TestReq always reports POST, so the recorded method shows the client took the method
        // from the request.
        TestReq req = new TestReq(server.url("/asr").toString());
        req.body = new ReqBody("application/json", "{\"text\":\"你好\"}".getBytes(StandardCharsets.UTF_8));
        req.headers.put("X-Token", "abc");

        Resp resp = http.request(req);

        assertEquals(200, resp.code());
        assertEquals("识别结果", resp.body().string());
        assertEquals("7", resp.header("X-Session"));
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("abc", recorded.getHeader("X-Token"));
        assertEquals("{\"text\":\"你好\"}", recorded.getBody().readUtf8());
    }

    @Test
    public void fileBlockUploadSendsOnlyTheBlockFromTheOffset() throws Exception {
        // Values cycle every 251 bytes, so a block cut at a wrong offset would not match; for
        // example byte 5000 holds 5000 % 251 = 231.
        byte[] data = new byte[12000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        File file = File.createTempFile("audio", ".pcm");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        server.enqueue(new MockResponse().setBody("ok").setHeader("Content-Type", "text/plain"));
        TestReq req = new TestReq(server.url("/upload").toString());
        // Offset 5000 with length 6000, so bytes 5000 to 10999 of the 12000 are expected, as
        // copyOfRange(data, 5000, 11000) below checks.
        req.body = new ReqMultiBody("application/octet-stream", "录音 1.pcm", file.getPath(), 5000, 6000);
        // Holds the single callback result. A failure message put here fails the cast to Resp, and
        // a timeout leaves poll returning null.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);

        http.request(req, new Callback() {
            public void onFailure(Req r, int code, String message) {
                answers.add(message);
            }

            public void onResponse(Req r, Resp resp) {
                answers.add(resp);
            }
        });

        Resp resp = (Resp) answers.poll(20, TimeUnit.SECONDS);
        assertEquals("ok", resp.body().string());
        RecordedRequest recorded = server.takeRequest();
        assertTrue(recorded.getHeader("Content-Type").startsWith("multipart/form-data"));
        byte[] body = recorded.getBody().readByteArray();
        // ISO-8859-1 maps each byte to exactly one char, so indexes found in the text are also
        // byte offsets into body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The non-ASCII filename must be sent percent-encoded as UTF-8, with its space written as
        // '+'.
        assertTrue(text.contains("name=\"file\"; filename=\"%E5%BD%95%E9%9F%B3+1.pcm\""));
        // The file data starts after the first blank line ending the part headers and ends at the
        // CRLF before the next boundary; this relies on the file part being the first part.
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--", start);
        assertArrayEquals(Arrays.copyOfRange(data, 5000, 11000), Arrays.copyOfRange(body, start, end));
    }
}
