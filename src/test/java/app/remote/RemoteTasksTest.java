package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteTasksTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.launch(Files.createTempDirectory("stubserver").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void soapClientCall() throws Exception {
        SoapClient client = new SoapClient(RuntimeEnvironment.getApplication());
        SoapObject request = client.newRequest("LaiDianGuiShuDi");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        request.addProperty("Content", "1380013");
        SoapObject result = client.call(request);
        assertEquals("true", result.getProperty(0).toString());
    }

    @Test
    public void httpsReachesServer() throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://forum.example/api/section").openConnection();
        try (InputStream in = conn.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body.contains("资源分享"));
        }
    }
}
