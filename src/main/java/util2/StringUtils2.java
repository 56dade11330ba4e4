/*
 * Static string helpers that tolerate null: path normalisation, case-insensitive prefix and suffix
 * tests, cuts around a separator character, key/value formatting, null defaults and an order-free
 * combined hash. Null and "" are treated alike through isEmpty, and the substring helpers hand
 * such input back unchanged.
 */
package util2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils2 {
    /**
     * Removes empty and "." segments and cancels each "folder/.." pair, then rejoins with "/".
     * Traced on "/a/./b/../c": the split gives ["", "a", ".", "b", "..", "c"], which reduces to
     * ["a", "c"] and is returned as "/a/c".
     */
    public static String normalizePath(final String path) {
      final String[] split = path.split("/");
      final List<String> fixed = new ArrayList<>(Arrays.asList(split));
      // Stops before the last segment, so a final "." or ".." is kept: "a/b/.." comes back
      // unchanged.
      for (int i = 0; i < fixed.size() - 1; i++) {
          final String folder = fixed.get(i);
          // 清除空的和 '.' 的 folder
          // 以及 'folder/..' 形式的内容
          if (folder.length() == 0 || folder.equals(".")) {
              fixed.remove(i);
              i--;
          } else if (folder.equals("..")) {
              // Both removals hit i - 1, dropping the folder and then the "..". After i -= 2 and
              // the loop's i++, scanning resumes at the element that followed the "..".
              fixed.remove(i - 1);
              fixed.remove(i - 1);
              i -= 2;
          }
      }
  
      final StringBuilder sb = new StringBuilder();
      // The leading empty segment was removed above, so an absolute path gets its "/" back here.
      if (path.startsWith("/")) {
          sb.append('/');
      }
  
      for (int i = 0; i < fixed.size(); i++) {
          sb.append(fixed.get(i));
          if (i < fixed.size() - 1) {
              sb.append('/');
          }
      }
      return sb.toString();
  }

    /**
     * 判断字符串 {@code s} 是否已 {@code suffix} 结尾
     *
     * @param s 被判断字符串, 忽略大小写, 可为 null
     * @param suffix 待判断字符串, 可为 null
     * @return {@code true} or {@code false}
     */
    public static boolean endsWithIgnoreCase(final String s, final String suffix) {
        // An empty suffix matches even a null s. For example, ("Book.EPUB", ".epub") compares
        // ".epub" with ".epub" and returns true.
        if (isEmpty(suffix)) {
            return true;
        }
        if (isEmpty(s)) {
            return false;
        }

        if (suffix.length() > s.length()) {
            return false;
        }
        // 先取后缀字符串再转为小写, 这是因为有的字符大小写转义后长度不同
        // 例如 https://www.unicode.org/Public/UNIDATA/SpecialCasing.txt
        // FB03; FB03; 0046 0046 0049; 0046 0066 0069; # LATIN SMALL LIGATURE FFI
        // 是在获取后缀字符串后 ToLowerCase, 而不是 ToLowerCase 后取后缀字符串
        return s.substring(s.length() - suffix.length()).toLowerCase().endsWith(suffix.toLowerCase());
    }

    /**
     * 类似 {@link Arrays#hashCode}, 批量产生字符串的 hash 值, {@code null} 按 "null" 计算 <br/>
     * 用 ^ 组合, 因此结果与顺序无关
     *
     * @param values 字符串值数组
     * @return hash 值
     */
    public static int hashAll(final String... values) {
        // XOR also cancels equal pairs, so hashAll("a", "a") equals hashAll() with no values; both
        // are 31.
        int h = 31;
        for (final String value : values) {
            h ^= String.valueOf(value).hashCode();
        }
        return h;
    }

    /**
     * see org.apache.commons.lang3.StringUtils#isBlank(CharSequence)
     *
     * @param s charSequence to check, may be {@code null}
     * @return {@code false} if not blank
     */
    public static boolean isBlank(final String s) {
        if (isEmpty(s)) return true;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean startsWithIgnoreCase(final String s, final String prefix) {
        if (isEmpty(prefix)) {
            return true;
        }
        if (isEmpty(s)) return false;

        if (prefix.length() > s.length()) {
            return false;
        }
        // 先取前缀字符串再转为小写, 这是因为有的字符大小写转义后长度不同
        // 例如 https://www.unicode.org/Public/UNIDATA/SpecialCasing.txt
        // FB03; FB03; 0046 0046 0049; 0046 0066 0069; # LATIN SMALL LIGATURE FFI
        // 是在获取前缀字符串后 ToLowerCase, 而不是 ToLowerCase 后取前缀字符串
        return s.substring(0, prefix.length())
                .toLowerCase()
                .startsWith(prefix.toLowerCase());
    }

    /**
     * Cuts at the first sep: ("a.b.c", '.') gives "b.c", and a string without sep gives "", not s.
     */
    public static String substringAfter(final String s, final char sep) {
        final String result;
        if (isEmpty(s)) {
            result = s;
        } else {
            final int sep_idx = s.indexOf(sep);
            if (sep_idx < 0) {
                result = "";
            } else {
                result = s.substring(sep_idx + 1);
            }
        }
        return result;
    }

    /**
     * Cuts at the last sep: ("a.b.c", '.') gives "c".
     */
    public static String substringAfterLast(final String s, final char sep) {
        if (isEmpty(s)) return s;
        final int sep_idx = s.lastIndexOf(sep);
        if (sep_idx < 0) {
            return "";
        } else {
            return s.substring(sep_idx + 1);
        }
    }

    /**
     * Without sep the whole s is returned; ("a.b.c", '.') gives "a".
     */
    public static String substringBefore(final String s, final char sep) {
        if (isEmpty(s)) return s;
        final int sep_idx = s.indexOf(sep);
        if (sep_idx < 0) {
            return s;
        } else {
            return s.substring(0, sep_idx);
        }
    }

    /**
     * ("a.b.c", '.') gives "a.b"; without sep, s is returned.
     */
    public static String substringBeforeLast(final String s, final char sep) {
        if (isEmpty(s)) return s;
        final int sep_idx = s.lastIndexOf(sep);
        if (sep_idx < 0) {
            return s;
        } else {
            return s.substring(0, sep_idx);
        }
    }

    /**
     * Reads the arguments as key, value pairs, quoting each value and writing a missing or null
     * value as <null>. For example, ("id", 3, "name") gives "[id: '3', name: <null>]", and no
     * arguments give "[]".
     */
    public static String formatPairs(final Object... keyValue) {
        final StringBuilder result = new StringBuilder();
        result.append('[');

        for (int i = 0, j = 0; i < keyValue.length; i+=2,j++) {
            if(j > 0) result.append(", ");

            final Object key = keyValue[i];
            result.append(key);
            result.append(": ");

            final Object value = 1 + i < keyValue.length ? keyValue[i+1] : null;
            if(null == value) {
                result.append("<null>");
            }
            else {
                result.append('\'');
                result.append(value);
                result.append('\'');
            }
        }

        result.append(']');

        return result.toString();
    }

    public static String orEmpty(final String s) {
        return defaultIfNull(s, "");
    }

    public static String defaultIfNull(final String s, final String defaultValue) {
        if (null == s) {
            return defaultValue;
        } else {
            return s;
        }
    }

    /**
     * Two nulls count as equal; a null against a non-null does not.
     */
    public static boolean equalsNullSafe(final String a, final String b) {
        if(null == a) return null == b;
        else return a.equals(b);
    }

    /**
     * @return 是否为 {@code null} 或空串
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }
    
    public static boolean isNotBlank(final String string) {
        return !isBlank(string);
    }
}
