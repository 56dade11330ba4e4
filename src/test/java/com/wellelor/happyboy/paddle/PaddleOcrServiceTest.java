/*
 * Robolectric tests for PaddleOcrService. One test resolves and binds the service by its intent
 * action, then calls recognizeImage through the AIDL interface. The other overrides recognize to
 * check how recognizeText retries rotations, and how isOrientationOk judges a result list.
 */
package com.wellelor.happyboy.paddle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;

import com.wellelor.happyboy.beans.OcrResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.ocr.aidl.PaddleOcrAidl;

/** The offline OCR service, bound by action as PdfParserActivity (or another app) binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaddleOcrServiceTest {

    @Test
    public void boundByActionItRecognisesAPageAsJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving by action plus package checks that the manifest declares the service for this
        // action.
        Intent intent = new Intent("com.wellelor.paddle.ocr").setPackage(app.getPackageName());
        assertEquals(PaddleOcrService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        PaddleOcrService service = Robolectric.setupService(PaddleOcrService.class);
        // Robolectric does not create a binding by itself, so the shadow is told which binder to
        // return for this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PaddleOcrService.class), service.onBind(intent));
        IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered on the main looper, so idling it fills bound[0].
        shadowOf(Looper.getMainLooper()).idle();
        // Wraps the binder in the AIDL interface, as a client app would.
        PaddleOcrAidl ocr = PaddleOcrAidl.Stub.asInterface(bound[0]);

        // A blank white page compressed to JPEG holds no text.
        Bitmap page = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String json = null;
        // Polls up to 100 times, 20 ms apart, while the answer is still null.
        for (int i = 0; i < 100 && json == null; i++) {
            json = ocr.recognizeImage(jpeg.toByteArray());
            Thread.sleep(20);
        }
        // A page with no text yields an empty JSON array.
        assertEquals("[]", json);
        // No bytes at all give no answer.
        assertEquals(null, ocr.recognizeImage(null));
    }

    @Test
    public void pagesReadingSidewaysAreRetriedAtEachQuarterTurn() {
        List<Integer> degrees = new ArrayList<>();
        // Overriding recognize records each rotation tried and always reports text lying at 90
        // degrees.
        PaddleOcrService service = new PaddleOcrService() {
            @Override
            public ArrayList<OcrResultBean> recognize(Bitmap bitmap, int degree) {
                degrees.add(degree);
                OcrResultBean sideways = new OcrResultBean();
                sideways.lable = "文字";
                sideways.direction = "90";
                ArrayList<OcrResultBean> list = new ArrayList<>();
                list.add(sideways);
                return list;
            }
        };
        // Every pass comes back sideways, so all four quarter turns are tried in the order 0, 180,
        // 90, 270, and text is still returned.
        String json = service.recognizeText(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0f);
        assertEquals(List.of(0, 180, 90, 270), degrees);
        assertNotNull(json);
        assertTrue(json.contains("文字"));

        // Four upright entries and one at 90 degrees pass, so one sideways entry in five is
        // tolerated.
        OcrResultBean upright = new OcrResultBean();
        upright.lable = "文字";
        upright.direction = "0";
        ArrayList<OcrResultBean> list = new ArrayList<>(List.of(upright, upright, upright, upright));
        OcrResultBean sideways = new OcrResultBean();
        sideways.lable = "文字";
        sideways.direction = "90";
        list.add(sideways);
        assertTrue(service.isOrientationOk(list));
        // A second sideways entry makes two in six, and the check fails.
        list.add(sideways);
        assertTrue(!service.isOrientationOk(list));
    }
}
