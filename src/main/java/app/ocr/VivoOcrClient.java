/*
 * Sends a bitmap to a remote OCR service and turns its JSON reply into an OcrResult2 of text
 * blocks, each block split into equal-width character boxes. recognizeText builds signed headers
 * through ConnectionBase and a form body holding the Base64 image and a session id kept in shared
 * preferences, then enqueues the request on OkHttp. The response body is read on OkHttp's thread,
 * while parsing, onData and most onResult calls run on the main thread through a Handler. Failures
 * reach callback.onResult as an OcrException whose code marks the stage, and -1004 covers both
 * request setup errors and a non-zero service error code.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wellelor.happyboy.beans.PointBean;
import com.wellelor.happyboy.beans.VivoOcrBaseBean;
import com.wellelor.happyboy.beans.VivoOcrBean;
import com.wellelor.happyboy.beans.VivoOcrLoctionBean;
import com.wellelor.happyboy.beans.VivoOcrResult;
import com.wellelor.lib.utils.SPUtils;

import app.util.AppHelper;
import app.util.JsonUtils2;

import app.image.BitmapEncoder;

import callback.LoadCallback;

import app.exception.OcrException;

import model.Bounds;
import model.OcrResult2;
import model.TextBlock;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VivoOcrClient {
    public Context context;
    public VivoOcrClient(Context context) {
        this.context = context;
    }
    /**
     * Returns at once; results arrive later through callback.
     */
    public void recognizeText(Bitmap bitmap, final LoadCallback<OcrResult2> callback) {
        try {
            URL url = new URL("http://api-ai.vivo.com.cn/ocr/general_recognition");

            String method = "POST";
            String uri = "/ocr/general_recognition";
            String queryString = "" ;
            // The method, path and empty query passed here describe the same request that is sent
            // below.
            HashMap<String, String> headers = ConnectionBase.buildHeaders(context,method, uri, queryString);
            // 请求头
            headers.put("Content-Type", "application/json");

            Set<String> keys = headers.keySet();
            Headers.Builder headersBuilder = new Headers.Builder();
            for (String key : keys) {
                headersBuilder.add(key, headers.get(key));
            }
            // The call below runs on a copy of this client that has a 30 000 ms read timeout.
            OkHttpClient okHttpClient = new OkHttpClient();

            // A session id is generated once and saved under "random" in the "keyFile"
            // preferences; when a stored value exists, it is reused and the newly generated code
            // is dropped.
            String keyStr= AppHelper.generateRandomCode();
            String keyFileStr= (String) SPUtils.get(context,"keyFile","random","");
            if(TextUtils.isEmpty(keyFileStr)){
                SPUtils.put(context,"keyFile","random",keyStr);
            }else {
                keyStr=keyFileStr;
            }
            //传入sessid
            FormBody formBody = new FormBody.Builder()
                    .add("image", BitmapEncoder.toBase64(bitmap))
                    .add("pos", "1")
                    .add("businessid", "YOUR_BUSINESS_ID")
                    .add("sessid", keyStr)
                    .build();
            Request request;
            request = new Request.Builder().url(url).post(formBody).headers(headersBuilder.build()).build();
            final Call call = okHttpClient.newBuilder().readTimeout(30000L, TimeUnit.MILLISECONDS).build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read here on OkHttp's thread because string() does network
                        // I/O, which must stay off the main thread, and a response body can be
                        // consumed only once.
                        final String body = response.body() == null ? null : response.body().string();
                        // Bound to the main looper so that parsing and callbacks run on the UI
                        // thread; the empty message only triggers handleMessage.
                        final Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                try {
                                    // A null body is reported as -1002.
                                    if (response.body() == null) {
                                        callback.onResult(new OcrException(-1002, "识别失败"));
                                        return;
                                    }
                                    VivoOcrBaseBean bean = JsonUtils2.fromJson(body, VivoOcrBaseBean.class);

                                    // A null parse result or any non-zero errorCode is reported as
                                    // -1004.
                                    if (bean != null && bean.errorCode == 0) {
                                        OcrResult2 result = new OcrResult2();
                                        ArrayList<TextBlock> textBlockList = new ArrayList<>();
                                        VivoOcrResult vivoOcrResult = bean.result;
                                        // When the reply has no OCR entries, onData still runs,
                                        // with an empty block list.
                                        if (vivoOcrResult != null && vivoOcrResult.OCR.size() > 0) {
                                            int size = bean.result.OCR.size();

                                            for (int i = 0; i < size; i++) {
                                                VivoOcrBean vivoOcrBean = bean.result.OCR.get(i);
                                                VivoOcrLoctionBean loctionBean = vivoOcrBean.location;

                                                // Height is the vertical gap between the top-left
                                                // and bottom-left corners, and width is the bottom
                                                // edge plus a third of the height in integer
                                                // division. Example: y 100 and 130 give height 30;
                                                // bottom x 10 and 110 give width 100 + 30/3 = 110.
                                                int word_height = (int) Math.abs(loctionBean.top_left.y - loctionBean.down_left.y);//文字高度
                                                int word_width = (int) (Math.abs(loctionBean.down_left.x - loctionBean.down_right.x) + word_height / 3);//文字宽度

                                                TextBlock textBlock = new TextBlock();
                                                //文字块中的字符串
                                                String word_str = vivoOcrBean.words;
                                                textBlock.setText(word_str);
                                                //文字块的坐标信息
                                                Bounds textBlockBounds = new Bounds();
                                                // The block origin is the top-left corner truncated
                                                // to int, and the box is axis-aligned.
                                                PointBean top_left = loctionBean.top_left;
                                                textBlockBounds.setLeft((int) top_left.x);
                                                textBlockBounds.setTop((int) top_left.y);
                                                textBlockBounds.setWidth(word_width);
                                                textBlockBounds.setHeight(word_height);
                                                textBlock.setBounds(textBlockBounds);
                                                //字符集合
                                                List<String> words = new ArrayList<>();
                                                // Splits by UTF-16 char, so a character outside the
                                                // Basic Multilingual Plane becomes two entries.
                                                for (char c : word_str.toCharArray()) {
                                                    words.add(String.valueOf(c));
                                                }
                                                ArrayList<TextBlock.TextChar> charList = new ArrayList<>();
                                                // Every char gets the same width: the block width
                                                // divided by the char count, rounded half up to a
                                                // whole number. Example: width 110 with 4 chars
                                                // gives 27.5, rounded to 28, so the chars start at
                                                // x+0, 28, 56 and 84.
                                                float cale_width = (float) word_width / words.size();
                                                //保留0个小数位, 四舍五入
                                                BigDecimal bigDecimal = new BigDecimal(cale_width);
                                                cale_width = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                                                for (int k = 0; k < words.size(); k++) {
                                                    TextBlock.TextChar textChar = new TextBlock.TextChar();
                                                    textChar.setText(words.get(k));
                                                    Bounds bounds = new Bounds();
                                                    bounds.setLeft((int) (top_left.x + k * cale_width));
                                                    // All chars share the block's top edge and height.
                                                    bounds.setTop((int) (loctionBean.top_left.y));
                                                    bounds.setWidth((int) cale_width);
                                                    bounds.setHeight(word_height);
                                                    textChar.setBounds(bounds);
                                                    charList.add(textChar);
                                                }
                                                textBlock.setChars(charList);
                                                textBlockList.add(textBlock);
                                            }
                                        }
                                        result.setTextBlocks(textBlockList);
                                        callback.onData(result);
                                    } else {
                                        callback.onResult(new OcrException(-1004, "识别失败"));
                                    }
                                } catch (Exception e) {
                                    callback.onResult(new OcrException(-1003, "识别失败"));
                                }

                            }
                        };
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        callback.onResult(new OcrException(-1001, "识别失败"));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResult(new OcrException(-1001, "识别失败"));
                }

            });
        } catch (Exception e) {
            callback.onResult(new OcrException(-1004, "识别失败"));
            e.printStackTrace();
        }
    }
}
