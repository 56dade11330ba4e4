/*
 * Reads a stored filter size from the private "KEY_SP" preferences and also keeps a reflective
 * lookup of SharedPreferences.Editor.apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class PrefsHelper {

  private static final Method applyMethod = findApplyMethod();

  /**
   * Runs once, when the class loads, and gives null when Editor has no public apply method.
   */
  private static Method findApplyMethod() {
    try {
      Class cls = SharedPreferences.Editor.class;
      return cls.getMethod("apply");
    } catch (NoSuchMethodException unused) {
      return null;
    }
  }

  /**
   * 获取过滤大小
   *
   * @param context 上下文对象
   */
  public static String getFilterSize(Context context) {

    SharedPreferences sPref = context.getSharedPreferences("KEY_SP", Context.MODE_PRIVATE);

    return sPref.getString("KEY_FILTER_SIZE","0");
  }

}
