/*
 * Helpers that reset a cache text file in an app-private directory and write text into a file line
 * by line.
 */
package textreader;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

public class TextFileUtils {

    /**
     * 重新创建缓存文件 catch.txt 并返回其绝对路径，失败时返回 null
     */
    public static String getCacheFile(Context context) {
        // The directory name comes from the Path entry in the set_data preferences, with a fixed
        // default; getDir creates the directory if it is missing.
        SharedPreferences prefs = context.getSharedPreferences("set_data", Context.MODE_PRIVATE);
        String path = prefs.getString("Path", "happyboy");
        File dir = context.getDir(path, Context.MODE_APPEND);
        File file = new File(dir, "catch.txt");
        // 如果文件已存在，先删除该文件
        if (file.exists())
            file.delete();
        String filePath = null;
        try {
            // Creates an empty file; if an IOException occurs, filePath stays null.
            file.createNewFile();
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Copies the text line by line with println, so every line ends in the platform line separator
     * and a final one is added. For example, a\r\nb becomes a\nb\n where the separator is \n.
     * FileWriter truncates the file first, and I/O errors are swallowed.
     */
    public static void writeText(String text, File file) {
        try {
            BufferedReader pathReader = new BufferedReader(new StringReader(text));
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            String line;
            while ((line = pathReader.readLine()) != null) {
                writer.println(line);
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }
    }
}
