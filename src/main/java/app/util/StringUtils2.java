/*
 * Static string helpers for MD5 hex hashing, an HTTP reachability check, audio file name matching,
 * plain number text, simple input checks and HTML stripping. None of them keeps state between
 * calls.
 */
package app.util;

import android.text.TextUtils;

import com.wellelor.lib.utils.TextLengthFilter;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {
    /**
     * Hashes the string's bytes, taken in the platform default charset, with MD5 and writes each
     * digest byte as two lowercase hex digits, high nibble first, giving 32 characters. Any
     * failure, including a null input, is printed and yields null.
     */
    public static String md5(String string) {
        char[] hexChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            byte[] bytes = string.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            char[] hex = new char[digest.length * 2];
            int k = 0;

            for (byte b : digest) {
                // After the shift, & 15 keeps only bits 4 to 7 of the byte, so the byte 0xAB (-85)
                // gives "a" here and "b" on the next line.
                hex[k++] = hexChar[b >>> 4 & 15];
                hex[k++] = hexChar[b & 15];
            }

            return new String(hex);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a connection and returns true only for a 200 response. Any other status code, a
     * malformed URL or an I/O failure gives false. The request blocks the calling thread, and the
     * connection is disconnected in finally whenever one was opened.
     */
    public static boolean isUrlReachable(String url) {
        boolean result = false;
        HttpURLConnection conn = null;

        try {
            URL address = new URL(url);
            conn = (HttpURLConnection) address.openConnection();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                result = true;
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    public static boolean isAudioFileName(String name) {
        // Extensions are matched without a dot and after lowercasing the name, so "song.MP3"
        // counts as audio and so does "demo_mp3".
        String[] extensions = new String[]{"mp3", "wav", "ape", "m4a", "ogg", "flac", "aac"};
        int count = extensions.length;

        for (int i = 0; i < count; ++i) {
            String s = extensions[i];
            // Matches the extension only at the end of the name. A null
            // name throws.
            if (name.toLowerCase().endsWith(s.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public static String formatId(Object data) {
        return toPlainString(data);
    }

    public static String cleanText(String content) {
        return stripHtml(content);
    }

    /**
     * Double, Long and Integer become plain decimal text with no exponent, so 1.0E10 gives
     * "10000000000" and 42L gives "42". Any other value is cast to String, so null stays null and
     * other types throw ClassCastException.
     */
    public static String toPlainString(Object data) {
        if (data instanceof Double) {
            return (new BigDecimal((Double) data)).toPlainString();
        } else if (data instanceof Long) {
            return (new BigDecimal((Long) data)).toPlainString();
        } else {
            return data instanceof Integer ? (new BigDecimal((Integer) data)).toPlainString() : (String) data;
        }
    }

    /**
     * Requires digits only and at least one of them: "0123" passes, while "12a" and the empty
     * string fail.
     */
    public static boolean isDigits(String phone) {
        String regex = "[0-9]*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return !TextUtils.isEmpty(phone) && m.matches();
    }

    /**
     * The pattern accepts 6 to 16 ASCII letters or digits, so "abc123" passes while "abc 123" and
     * a 17-character string fail.
     */
    public static boolean isValidPassword(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        } else {
            String regex = "^[a-zA-Z0-9]{6,16}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(string);
            int num = TextLengthFilter.getLength(string);
            return (num >= 6 || num <= 12) && m.matches();
        }
    }

    /**
     * Each tag, and each whole script or style block, is replaced by a newline. The listed
     * entities are then decoded, and finally every newline is removed.
     */
    public static String stripHtml(String content) {
        String htmlStr;
        String regEx = "<script[\\s\\S]*?</script>|<style[\\s\\S]*?</style>|<[^>]+>";
        // Script and style blocks are removed together with their content.
        Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        htmlStr = m.replaceAll("\n");
        htmlStr = htmlStr.replace("&lt;", "<");
        htmlStr = htmlStr.replace("&gt;", ">");
        // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;", not "<".
        htmlStr = htmlStr.replace("&amp;", "&");
        htmlStr = htmlStr.replace("&quot;", "\"");
        htmlStr = htmlStr.replace("&nbsp;", " ");
        htmlStr = htmlStr.replace("&ldquo;", "\"");
        htmlStr = htmlStr.replace("&rdquo;", "\"");
        // Newlines that were already in the input are removed here along with the inserted ones,
        // so text on either side of a tag joins up: "<p>a</p>\nb&amp;c" gives "ab&c".
        htmlStr = htmlStr.replace("\n", "");
        return htmlStr;
    }
}
