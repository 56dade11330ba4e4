/*
 * Runner built from a class's static suite() method, whose returned Test is passed to ClassRunner.
 */
package junit.runner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import junit.framework.Test;

/**
 * 基于 TestSuite 的 Runner
 *
 */
public class SuiteRunner extends ClassRunner {
    /**
     * 从给定的测试类获取测试套件
     *
     * @param klass 测试类
     * @return 测试套件
     */
    public static Test getSuite(Class<?> klass) throws Throwable {
        try {
            // getMethod finds only public methods, inherited ones included; a missing suite()
            // throws NoSuchMethodException.
            Method suiteMethod = klass.getMethod("suite");

            if (!Modifier.isStatic(suiteMethod.getModifiers())) {
                throw new Exception(klass.getName() + ".suite() must be static");
            }
            return (Test) suiteMethod.invoke(null);  // static method
        } catch (InvocationTargetException e) {
            // Rethrows the exception that suite() itself threw, not the reflection wrapper.
            throw e.getCause();
        }
    }

    public SuiteRunner(Class<?> klass) throws Throwable {
        super(getSuite(klass));
    }
}
