/*
 * Runs a bound Android service that recognizes text in images for clients over an AIDL binder.
 * onCreate starts engine setup on a background task, and the init callback sets ready; binder
 * calls return null until ready is true. Each call loads or decodes a bitmap, runs detection, and
 * maps each text item to an OcrResultBean with its points. If too few items read as upright, it
 * retries at 180, 90 and 270 degrees, then returns the results as JSON. The engine is released
 * when a client unbinds.
 */
package com.wellelor.happyboy.paddle;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.paddle.fastdeploy.LitePowerMode;
import com.wellelor.happyboy.beans.OcrPointBean;
import com.wellelor.happyboy.beans.OcrResultBean;
import com.equationl.fastdeployocr.bean.OcrResult;

import app.ocr.aidl.PaddleOcrAidl;
import app.executor.TaskRunner;
import app.util.AppHelper;
import app.util.JsonUtils2;

import ocrengine.ConnectionBase;
import ocrengine.NoopSocketListener;
import ocrengine.OcrConfig;
import ocrengine.EventDispatcher;
import ocrengine.PreferenceIdentity;

import ocrcallback.InitCallback;
import ocrmodel.OcrTextItem;

import java.util.ArrayList;

public class PaddleOcrService extends Service {
    private float threshold;
    private NoopSocketListener ocrEngine;
    protected boolean ready = false;

    /**
     * Builds the engine and its config. All three stages use LiteInt8 precision, and the direction
     * classifier is off, so orientation is handled by the rotation retries in recognizeText. ready
     * changes only inside the callback, once init reports back.
     */
    private void initEngine() {
        ocrEngine = new NoopSocketListener(this);
        OcrConfig config = new OcrConfig();
        config.setModelDir("models");
        config.setClsDir("cls");
        config.setDetDir("det");
        config.setRecDir("rec");
        config.setModelVersion(ConnectionBase.V3);
        config.setPrecisionLevel(PreferenceIdentity.All);
        config.setPowerMode(LitePowerMode.LITE_POWER_FULL);
        config.setUseDirectionCls(false);
        config.setDetPrecision(EventDispatcher.LiteInt8);
        config.setClsPrecision(EventDispatcher.LiteInt8);
        config.setRecPrecision(EventDispatcher.LiteInt8);
        ocrEngine.init(config, new InitCallback() {

            @Override
            public void onError(@NonNull Throwable t) {
                ready = false;
            }

            @Override
            public void onSuccess() {
                ready = true;
            }
        });
    }

    /**
     * Applies the file's EXIF rotation so the image reaches OCR upright; for example,
     * ORIENTATION_ROTATE_90 adds a 90 degree postRotate. Other tags, including mirrored and
     * undefined ones, leave the identity matrix. Any exception falls back to a plain decodeFile,
     * which may itself return null. One example is an undecodable file, whose null bitmap fails at
     * getWidth.
     */
    public Bitmap loadRotatedBitmap(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270.0f);
                    break;
            }

            // 读取原始图片
            Bitmap originalBitmap = BitmapFactory.decodeFile(filePath);
            // 创建旋转后的图片
            Bitmap rotatedBitmap = Bitmap.createBitmap(
                    originalBitmap,
                    0, 0,
                    originalBitmap.getWidth(),
                    originalBitmap.getHeight(),
                    matrix,
                    true
            );
            return rotatedBitmap;
        } catch (Exception e) {
            // 如果发生异常，返回BitmapFactory.decodeFile
            return BitmapFactory.decodeFile(filePath);
        }
    }

    /**
     * Rotates only when degree is positive, then maps each detected item to a bean with label,
     * confidence, direction and corner points. Returns null when detect yields null. An exception
     * inside the loop is swallowed, so the beans built before it are still returned.
     */
    public ArrayList<OcrResultBean> recognize(Bitmap originalBitmap, int degree) {
        Bitmap bitmap = originalBitmap;
        if (degree > 0)
            bitmap = AppHelper.rotateBitmap(bitmap, degree);
        OcrResult ocrResult = ocrEngine.detect(bitmap);
        if (ocrResult == null)
            return null;
        ArrayList<OcrResultBean> results = new ArrayList<>();
        try {
            ArrayList<OcrTextItem> textItems = ocrResult.a();
            for (int i = 0; i < textItems.size(); i++) {
                OcrTextItem info = textItems.get(i);
                OcrResultBean bean = new OcrResultBean();
                bean.lable = info.getText();
                bean.confidence = info.getConfidence();
                bean.direction = info.getDirection();
                bean.points = new ArrayList<>();
                for (int j = 0; j < info.getPoints().size(); j++) {
                    OcrPointBean point = new OcrPointBean();
                    point.x = info.getPoints().get(j).x;
                    point.y = info.getPoints().get(j).y;
                    bean.points.add(point);
                }
                results.add(bean);
            }
        } catch (Exception ignored) {
        }
        return results;
    }

    // 至少80%的文本项方向为"0"或长度小于2时，认为图片方向正确
    public boolean isOrientationOk(ArrayList<OcrResultBean> list) {
        boolean orientationOk = true;
        // A null or empty list counts as correctly oriented, which stops the retry chain in
        // recognizeText.
        if (list == null || list.size() == 0)
            return orientationOk;
        int textItemCount = list.size();
        // Worked example: 10 items give 8.0, so 8 upright items pass and 7 fail; 5 items need 4.
        float minUprightCount = textItemCount / 10.0f * 8.0f;
        int uprightCount = 0;
        for (int i = 0; i < textItemCount; i++) {
            if (list.get(i).direction.equals("0") || list.get(i).lable.length() < 2) {
                uprightCount++;
            }
        }

        orientationOk = uprightCount >= minUprightCount;
        return orientationOk;
    }

    // 方向不正确时依次旋转图片重新识别
    public String recognizeText(Bitmap originalBitmap, float threshold) {
        try {
            // A null first result passes isOrientationOk, so it reaches toJson as null without
            // retries.
            ArrayList<OcrResultBean> list = recognize(originalBitmap, 0);
            if (!isOrientationOk(list)) {
                // Each retry replaces the list rather than merging into it, so only one angle's
                // results are returned. A null rotated result leaves the list empty, which passes
                // the check and ends the chain. If all four angles fail, the 270 degree results
                // are returned anyway.
                list.clear();
                ArrayList<OcrResultBean> rotatedResults = recognize(originalBitmap, 180);
                if (rotatedResults != null) {
                    list.addAll(rotatedResults);
                }
                if (!isOrientationOk(list)) {
                    list.clear();
                    rotatedResults = recognize(originalBitmap, 90);
                    if (rotatedResults != null) {
                        list.addAll(rotatedResults);
                    }
                    if (!isOrientationOk(list)) {
                        list.clear();
                        rotatedResults = recognize(originalBitmap, 270);
                        if (rotatedResults != null) {
                            list.addAll(rotatedResults);
                        }
                    }
                }

            }
            return JsonUtils2.toJson(list);
        } catch (Exception ignore) {
        }
        // Any exception during recognition or serialization ends here with an empty string, not
        // null.
        return "";
    }

    @Override
    public void onCreate() {
        // Engine setup runs off the main thread; until its callback fires, binder calls see ready
        // as false and return null.
        TaskRunner.execute(this::initEngine);
        super.onCreate();
    }


    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // Releases the engine when a client unbinds; a failure is printed and unbinding still
            // proceeds.
            ocrEngine.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new binder, and every binder shares this service's engine and
        // ready flag.
        return new OcrBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class OcrBinder extends PaddleOcrAidl.Stub {

        @Override
        public String recognizeText(String filePath) {
            try {
                // Returns null when the engine is not ready or loading throws; otherwise it
                // returns the JSON or empty string from recognizeText.
                if (ready) {
                    Bitmap bitmap = loadRotatedBitmap(filePath);
                    return PaddleOcrService.this.recognizeText(bitmap, threshold);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String recognizeImage(byte[] bytes) {
            try {
                if (ready) {
                    // A null byte array throws and a failed decode gives a null bitmap; both end
                    // in a null return, as in the not-ready case.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null)
                        return PaddleOcrService.this.recognizeText(bitmap, threshold);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
