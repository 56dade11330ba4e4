/*
 * Keeps a list of text corrections, stored as a JSON array in a file in the app's private files
 * directory, and uses them to rewrite text before it is spoken by text-to-speech. getCorrections
 * returns the list held in memory and, when that list is empty, starts a background thread that
 * reads and parses the file, so the first call can see an empty list and later calls see the
 * loaded one. saveCorrections overwrites the file and parses the same string back into memory.
 * applyCorrections runs the enabled entries in list order, each one working on the previous
 * entry's output.
 */
package app.correction;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.pronunciation_correction.bean.CorrectionBean;
import com.google.gson.reflect.TypeToken;

import app.util.JsonUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CorrectionManager {
    /**
     * The list is replaced as a whole rather than changed in place, and volatile makes a list
     * assigned by the loader thread visible to other threads.
     */
    private volatile ArrayList<CorrectionBean> corrections = new ArrayList<>();
    private Context context;

    private static CorrectionManager instance;


    public CorrectionManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call, and the context given then is kept for all
     * later file access.
     */
    public static CorrectionManager getInstance(Context context) {
        if (null == instance) {
            instance = new CorrectionManager(context);
        }
        return instance;
    }


    private void loadCorrections() {

        String json_string = readCorrectionFile();

        parseCorrections(json_string);
    }

    /**
     * Keeps only entries whose isUse flag is true; an empty string, a null parse result or an
     * empty array leaves an empty list.
     */
    private void parseCorrections(String json_string) {

        ArrayList<CorrectionBean> loaded = new ArrayList<>();
        if (json_string.isEmpty()) {
            corrections = loaded;
            return;
        }
        // 使用gson解析json字符串, 只保留启用的修正项
        ArrayList<CorrectionBean> parsed = JsonUtils2.fromJson(json_string, new TypeToken<ArrayList<CorrectionBean>>() {
        });
        if (parsed != null && parsed.size() > 0) {
            int size = parsed.size();
            for (int i = 0; i < size; i++) {
                if (parsed.get(i).isUse()) {
                    loaded.add(parsed.get(i));
                }
            }
        }
        corrections = loaded;
    }

    /**
     * Example: with plain entries "a"->"b" then "b"->"c", input "a" ends as "c". Rule entries
     * compile sourceText with MULTILINE, so ^ and $ match at every line. If a pattern fails to
     * compile or its replacement names a missing group, that entry is skipped and the text is left
     * as it was.
     */
    public String applyCorrections(String src_text) {
        // Null or empty input gives "", never null.
        if (TextUtils.isEmpty(src_text)) return "";
        String corrected_text = src_text;

        ArrayList<CorrectionBean> corrections = getCorrections();

        int corrections_size = corrections.size();
        for (int i = 0; i < corrections_size; i++) {

            CorrectionBean bean = corrections.get(i);

            if (bean.isRules()) {
                try {
                    Pattern p = Pattern.compile(bean.getSourceText(), Pattern.MULTILINE);
                    Matcher m = p.matcher(corrected_text);
                    if (m.find()) {
                        corrected_text = m.replaceAll(bean.getReplaceText());
                    }
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                corrected_text = corrected_text.replace(bean.getSourceText(), bean.getReplaceText());
            }

        }

        // 修正后的文本超过朗读最大长度时 返回原文
        if (corrected_text.length() >= TextToSpeech.getMaxSpeechInputLength()) {
            return src_text;
        }

        return corrected_text;
    }

    /**
     * Adds "\n" after every line, including the last, even if the file has no final newline;
     * returns "" when the file does not exist, and whatever was read so far if an IOException
     * occurs.
     */
    public String readCorrectionFile() {

        String result = "";

        InputStream instream = null;
        try {

            File file = new File(context.getFilesDir(),
                    "CorrectionJson.txt");
            if (!file.exists()) {
                return "";
            }
            instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";

            //分行读取
            while ((line = buffreader.readLine()) != null) {
                result += line + "\n";
            }
            buffreader.close();
            inputreader.close();
            instream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private volatile boolean loading;
    /**
     * Synchronized so that only one loader thread starts at a time. The finally block resets
     * loading even if parsing throws. A file with no enabled entries leaves the list empty, so
     * every later call starts another load.
     */
    public synchronized ArrayList<CorrectionBean> getCorrections() {
        if (corrections == null) {
            corrections = new ArrayList<>();
        }

        if (corrections.size() == 0) {
            if (!loading) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            loadCorrections();
                        } finally {
                            loading = false;
                        }
                    }
                };
                loading = true;
                thread.start();
            }

        }
        return corrections;
    }

    /**
     * Overwrites the file with the string as given, then parses it on the calling thread so the
     * list in memory matches the file; an IOException during the write leaves the list unchanged.
     */
    public void saveCorrections(String corrections) {

        try {
            File file = new File(context.getFilesDir(),
                    "CorrectionJson.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(corrections.getBytes());
            out.flush();
            out.close();
            parseCorrections(corrections);//将保存的文件内容 重新同步到内存中

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
