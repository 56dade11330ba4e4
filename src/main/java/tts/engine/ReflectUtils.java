/*
 * Wraps reflection so a method can be looked up once and invoked later, with lookup failures
 * giving null and invocation failures giving a caller-chosen default instead of an exception.
 */
package tts.engine;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
public class ReflectUtils {

    private static final String TAG = "a";

    // 通用：按名称查找类中声明的方法，找不到时返回null
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // Finds only methods declared on clazz itself, not inherited ones.
            return clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            // Ignored
        }
        return null;
    }

    // 通用：执行方法，在方法为null或调用出错时，返回def
    public static Object invokeMethod(Object obj, Object def, Method method, Object... args) {
        if (method == null) {
            return def;
        } else {
            try {
                return method.invoke(obj, args);
            } catch (Exception ex) {
                // Only the exception type is logged, then def is returned.
                Log.e(TAG, "Exception in invoke: " + ex.getClass().getSimpleName());
                return def;
            }
        }
    }

}
