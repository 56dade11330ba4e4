/*
 * Runs the network tasks against a local server shared by the whole class. SoapRetryTask posts a
 * SOAP request and reports the "List" property or a failure message. HttpJsonTask fetches a JSON
 * method whose data comes back encrypted, and a plain HTTPS request reaches the same server. Every
 * callback writes into the two-slot answer array, and await runs the main looper until a slot is
 * set. No network, an unknown method and a no-data answer each end in onFailure, each with its own
 * message.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteTasksTest {
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds a success and slot 1 a failure; JUnit creates a new instance per test, so each
     * test starts with both empty.
     */
    private final String[] answer = new String[2];

    /** Runs the main looper until a callback has filled answer. */
    private void await() throws InterruptedException {
        StoreTesting.await(() -> answer[0] != null || answer[1] != null);
    }

    private SoapCallback soapCallback() {
        return new SoapCallback() {
            @Override
            public void onSuccess(SoapObject result) {
                answer[0] = result.getProperty("List").toString();
            }

            @Override
            public void onFailure(String msg) {
                answer[1] = msg;
            }
        };
    }

    /**
     * Builds a request for the named method with a License and a Content property, executes it,
     * and waits for either callback.
     */
    private void soap(String method, String content) throws InterruptedException {
        SoapRetryTask task = new SoapRetryTask(app, soapCallback(), false);
        SoapObject request = task.newRequest(method);
        request.addProperty("License", "YOUR_LICENSE_KEY");
        request.addProperty("Content", content);
        task.execute(request);
        await();
    }

    @Test
    public void soapMethodAnswersThroughSoapRetryTask() throws Exception {
        soap("LaiDianGuiShuDi", "1860755");
        // This number prefix has data, so onFailure is never called and the answer lists its
        // region.
        assertNull(answer[1]);
        assertTrue(answer[0], answer[0].contains("<区域>广东 深圳</区域>"));
    }

    @Test
    public void soapFailureMessageReachesOnFailure() throws Exception {
        soap("LaiDianGuiShuDi", "1000000");
        // A number without data fails with the server's own message, passed through unchanged.
        assertEquals(stubserver.soap.LaiDianGuiShuDi.NO_DATA, answer[1]);
    }

    @Test
    public void unknownSoapMethodIsNoContent() throws Exception {
        soap("NoSuchMethod", "x");
        // A method the server does not know ends in the app's "no content" string.
        assertEquals(app.getString(R.string.err_no_content), answer[1]);
    }

    @Test
    public void withoutANetworkTheTaskSendsNothingAndSaysSo() throws Exception {
        // Once every network is marked disconnected, the task fails with the no-network string
        // without sending anything, so answer[0] stays null.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        soap("LaiDianGuiShuDi", "1860755");
        assertNull(answer[0]);
        assertEquals(app.getString(R.string.err_no_network), answer[1]);
    }

    @Test
    public void jsonMethodAnswersThroughHttpJsonTaskEncrypted() throws Exception {
        // The listener gets data and message on success, or status and message on error; the task
        // runs with an empty first argument and the method name.
        new HttpJsonTask(app, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String data, String msg) {
                answer[0] = data;
            }

            @Override
            public void onError(int status, String msg) {
                answer[1] = msg;
            }
        }, false, 1).execute("", "GetJHNewsSource");
        await();
        // Passing answer[1] as the assertion message shows the failure text if no data came back.
        assertNotNull(answer[1], answer[0]);
        // the key of the native baoyilibutils (which EncryptedStringsTest checks): a JNI library
        // loads in one class loader only, so this sandbox does not load it again
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("wellelorHappyKey".getBytes(), "AES"));
        // The data is Base64 text of AES/ECB ciphertext; decoding it, then decrypting with PKCS5
        // padding, yields UTF-8 JSON that lists the news sources.
        String plain = new String(cipher.doFinal(Base64.decode(answer[0], 0)), StandardCharsets.UTF_8);
        assertTrue(plain, plain.contains("{\"Name\": \"科技新闻\", \"Id\": \"2\"}"));
    }

    @Test
    public void httpsRequestReachesTheServer() throws Exception {
        // Opening the connection directly, with no app code in between, shows that HTTPS requests
        // from the sandbox reach the local server; it answers this path with JSON whose code is 0.
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://forum.example/api/section").openConnection();
        try (InputStream in = conn.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.startsWith("{\"code\":0,") && body.contains("资源分享"));
        }
    }
}
