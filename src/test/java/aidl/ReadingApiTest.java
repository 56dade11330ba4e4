package aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingApiTest {
    private final StringBuilder calls = new StringBuilder();

    private final IBinder binder = new ReadingApi.ReadingApiStub() {
        public void play() { calls.append("play "); }
        public void stop() { calls.append("stop "); }
        public void pause() { calls.append("pause "); }
        public void resume() { calls.append("resume "); }
        public boolean isSpeaking() { calls.append("speaking "); return true; }
        public boolean isAvailable() { calls.append("available "); return false; }
    };

    private int call(int code, String descriptor) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply.dataAvail() > 0 ? reply.readInt() : -1;
    }

    @Test
    public void clientCodesOneToSixReachTheReader() throws Exception {
        String descriptor = "com.wellelor.service.aidl.IReadingApi";
        assertEquals(descriptor, binder.getInterfaceDescriptor());
        for (int code = 1; code <= 4; code++) {
            assertEquals(-1, call(code, descriptor));
        }
        assertEquals(1, call(5, descriptor));
        assertEquals(0, call(6, descriptor));
        assertEquals("play stop pause resume speaking available ", calls.toString());
        assertThrows(SecurityException.class, () -> call(1, "other.Api"));
    }
}
