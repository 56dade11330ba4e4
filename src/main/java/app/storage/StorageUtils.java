/*
 * Static helpers for local book files, storage volumes and bundled music playback.
 * listSiblingBooks lists the parent folder through listVisibleFiles, orders it with sortFiles and
 * keeps the supported book files that come after a named one. getStoragePaths reads volume paths
 * from StorageManager by reflection and filters them with isUsableDir. getOrCreateDir routes its
 * path through resolveStoragePath. The two volume methods scale a MediaPlayer's volume against the
 * music stream's maximum.
 */
package app.storage;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.lib.utils.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageUtils {
    /**
     * 日志文件存放路径
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory() + File.separator
            + "Boy_Log";

    /**
     * Drops entries whose name starts with a dot. A null array, as listFiles returns for a missing
     * or unreadable folder, gives an empty list. The order of the entries is kept.
     */
    public static List<File> listVisibleFiles(File[] entries){
        if(entries == null){
            return new ArrayList<>();
        }
        List<File> files = new ArrayList<File>();
        for(int i = 0; i < entries.length; i++){
            File file = entries[i];
            String[] s = file.getName().split("/");
            String targetStr = s[s.length-1] ;
            if(targetStr.startsWith(".")){
                continue;
            }else{
                files.add(file);
            }
        }
        return files;
    }
    /**
     * Runs three regex passes in a fixed order. The first pass turns opening tags made only of the
     * letters t and d into spaces. The second turns tags made only of t and r into newlines. The
     * third deletes every other tag. Example: "<tr><td>a</td><td>b</td></tr>" becomes "<tr> a</td>
     * b</td></tr>", then "\n a</td> b</td></tr>", then "\n a b". Closing tags contain a slash, so
     * only the last pass removes them. A bare <t> matches the first pass and becomes a space.
     */
    public static String stripHtml(String content) {
        if(StringUtils.isEmpty(content)){
            return "";
        }
        // 将&nbsp;替换成空格
        content = content.replaceAll("&nbsp;", " ");
        Pattern p_space = Pattern.compile("<[td]+>", Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(content);
        content = m_space.replaceAll(" ");
        // 将tr转换成换行
        Pattern p_space2 = Pattern.compile("<[tr]+>", Pattern.CASE_INSENSITIVE);
        Matcher m_space2 = p_space2.matcher(content);
        content = m_space2.replaceAll("\n");
        Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll("");

        return content;
    }
    /**
     * The result of mkdirs is ignored, so the returned File may still not exist if creation
     * failed.
     */
    public static File getOrCreateDir(String path) {
        File dir = resolveStoragePath(path);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Returns the book files that sort after bookName in its own folder. Only the suffixes .txt,
     * .umd, .doc, .docx and .pdf count, matched case-sensitively. Example: a sorted folder [a.txt,
     * b.pdf, notes.xml, c.txt] with bookName "b.pdf" gives [c.txt]. The named book is excluded,
     * and if it is not found among those files the list is empty.
     */
    public static ArrayList<TxtFileMsg> listSiblingBooks(String oldPath,String bookName) {
        ArrayList<TxtFileMsg> retList = new ArrayList<TxtFileMsg>();
        if(oldPath == null) return retList;
        File file = new File(oldPath);
        // A bare file name has no parent folder, so there is nothing to list.
        if(file.getParent()==null) return retList;
        boolean beforeFlag = false;
        List<File> files  = sortFiles(listVisibleFiles(new File(file.getParent()).listFiles()));
        if (files != null) {
            for (File sibling : files) {
                if (sibling.isFile()
                        && (sibling.getName().endsWith(".txt")
                        || sibling.getName().endsWith(".umd")
                        || sibling.getName().endsWith(".doc")
                        || sibling.getName().endsWith(".docx") || sibling
                        .getName().endsWith(".pdf"))) {
                    // Every qualifying file before the match is skipped. The match itself only
                    // sets the flag.
                    if(beforeFlag==false && sibling.getName().equals(bookName)){
                        beforeFlag = true;
                        continue;
                    }
                    if(!beforeFlag) continue;
                    TxtFileMsg msg = new TxtFileMsg();
                    msg.FileName = sibling.getName();
                    msg.FilePath = sibling.getPath();
                    retList.add(msg);
                }
            }
        }
        return retList;
    }
    /**
     * getVolumePaths is reached by reflection. Any reflection failure is printed and leaves
     * storages null, which returns an empty list. An empty result falls back to the primary
     * external storage path.
     */
    public static ArrayList<String> getStoragePaths(Context context) {

        ArrayList<String> paths = new ArrayList<String>();
        String[] storages = null;
        try {
            StorageManager sm = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);

            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            storages = (String[]) getVolumePaths.invoke(sm);
            if (storages != null && storages.length == 0) {
                storages = new String[] { Environment.getExternalStorageDirectory().getPath() };
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (storages == null)
            return paths;
        // 该机型只返回可用的路径
        if ("gt-i9500".equals(Build.MODEL.toLowerCase())) {
            if (storages.length >= 2) {
                if (isUsableDir(storages[0])) {
                    paths.add(storages[0]);
                }
                if (isUsableDir(storages[1])) {
                    paths.add(storages[1]);
                }
            }

        } else {
            // 不可用的路径以disabled代替
            if (storages.length >= 2) {
                if (isUsableDir(storages[0])) {
                    paths.add(storages[0]);
                } else {
                    paths.add("disabled");
                }
                if (isUsableDir(storages[1])) {
                    paths.add(storages[1]);
                } else {
                    paths.add("disabled");
                }
            } else {
                if (isUsableDir(storages[0])) {
                    paths.add(storages[0]);
                }
            }

        }
        return paths;
    }
    /**
     * 获取File,如果是内置SD卡的文件,自动拼接文件绝对路径
     *
     * @param path
     * @return File
     */
    public static File resolveStoragePath(String path) {
        File file = null;
        if (path.contains("快乐保益/已转换的书籍")) {
            file = new File(Environment.getExternalStorageDirectory(), path);
        } else {
            file = new File(path);
        }
        return file;
    }

    /**
     * Values 0 to 4 pick one of five raw tracks. Any other value reaches the default label placed
     * with case 0, so it plays the first track. MediaPlayer.create returns null if creation fails.
     */
    public static MediaPlayer createMusicPlayer(Context context, int whichOne) {
        MediaPlayer mp;
        switch (whichOne) {
            default:
            case 0:
                mp = MediaPlayer.create(context, R.raw.music_1);
                break;
            case 1:
                mp = MediaPlayer.create(context, R.raw.music_2);
                break;
            case 2:
                mp = MediaPlayer.create(context, R.raw.music_3);
                break;
            case 3:
                mp = MediaPlayer.create(context, R.raw.music_4);
                break;
            case 4:
                mp = MediaPlayer.create(context, R.raw.music_5);
                break;
        }
        return mp;
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
     */
    public static boolean isExternalMounted() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            return true;

        }
        return false;
    }

    /**
     * 是否可用的文件夹
     *
     */
    private static boolean isUsableDir(String path) {

        File f = new File(path + File.separator);

        if (f.isDirectory() && f.canRead() && !f.isHidden()) {
            return true;
        }
        return false;
    }

    /**
     * 调整播放音量
     *
     * @param context
     * @param volpercent
     */
    public static void setVolumePercent(Context context, MediaPlayer player,
                                        int volpercent) {
        if (player == null)
            return;
        AudioManager audiomanger = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        float maxVolume = audiomanger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = audiomanger.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The player's volume is set to (current music volume / stream maximum) × volpercent / 100
        // on both channels. Example: current 6 of max 15 at 50 percent gives 0.4 × 0.5 = 0.2.
        float currVol = currentVolume / maxVolume;
        currVol = (float) (currVol * (volpercent * 0.01));
        player.setVolume(currVol, currVol);

    }

    public static void setVolumeRatio(Context context, MediaPlayer player,
                                      int volpercent, int maxVolume) {
        if (player == null)
            return;
        AudioManager audiomanger = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        // The maxVolume argument stands in for the current stream level instead of querying it.
        // Example: 10 against a stream maximum of 15 at 60 percent gives 0.4.
        float currentVolume = maxVolume;

        float currVol = currentVolume / audiomanger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currVol = (float) (currVol * (volpercent * 0.01));
        player.setVolume(currVol, currVol);

    }

    /**
     * Sorts the list in place and returns the same list, or null for null input. Names starting
     * with an ASCII letter go after all others, such as names starting with Chinese characters or
     * digits. Within each group, the order follows the Chinese collator. An empty name makes
     * charAt throw, which is caught so only the collator decides.
     */
    public static List<File> sortFiles(List<File> files)
    {
        if(files == null) return null;
        final Collator collator = Collator.getInstance(Locale.CHINESE);
        collator.setStrength(Collator.TERTIARY);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                try {
                    // 字母开头的文件排在后面
                    if (isLetter(lhs.getName().charAt(0))
                            && isLetter(rhs.getName().charAt(0)) == false)
                        return 1;
                    else if (isLetter(lhs.getName().charAt(0)) == false
                            && isLetter(rhs.getName().charAt(0)))
                        return -1;
                } catch (Exception e) {}
                return collator.compare(lhs.getName(), rhs.getName());
            }
        });
        return files;
    }
    /**
     * Only ASCII a–z and A–Z count as letters, so accented or full-width letters return false.
     */
    public static boolean isLetter(char s) {
        if ((s >= 'a' && s <= 'z') || (s >= 'A' && s <= 'Z')) {
            return true;
        } else {
            return false;
        }
    }
}
