/*
 * Descriptor that runs no tests and reports the errors from a failed setup instead. The
 * constructor flattens the cause into a list, getDescription builds a suite for the test class
 * with one child per error, and bind reports each error as a test that starts, fails and finishes.
 */
package junit.runner;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import meta.AbstractDescriptor;
import meta.BomInfo;
import notification.Failure;
import notification.RunNotifier;
import runner.internal.InitializationError;

/**
 * 不运行任何测试的运行程序，仅报告初始化期间遇到的错误。
 *
 */
public class ErrorRunner extends AbstractDescriptor {
    private final Class<?> testClass;
    private final List<Throwable> errors;

    /**
     * 异常构造器
     *
     * @param testClass 当前测试类
     * @param cause     运行时异常或者验证异常
     */
    public ErrorRunner(Class<?> testClass, Throwable cause) {
        this.testClass = Objects.requireNonNull(testClass, "Test class cannot be null");
        this.errors = unwrapErrors(cause);
    }

    /**
     * 将初始化错误和 InvocationTargetException 对象 unwrap 成子异常列表
     * 其他异常原封不动地返回异常列表。
     *
     * @param cause 运行时异常或者验证异常
     */
    private List<Throwable> unwrapErrors(Throwable cause) {
        if (cause instanceof InvocationTargetException) {
            // Peels nested InvocationTargetException layers: one wrapping another that wraps an
            // IllegalStateException yields a list holding only that IllegalStateException.
            return unwrapErrors(cause.getCause());
        }
        // Returns the list from getCauses() as it is.
        if (cause instanceof InitializationError) {
            return ((InitializationError) cause).getCauses();
        }
        if (cause instanceof InitializationException) {
            return ((InitializationException) cause).getCauses();
        }
        // A null cause, including an InvocationTargetException with no cause, ends here as a
        // one-element list holding null; Arrays.asList gives a fixed-size list.
        return Arrays.asList(cause);
    }

    /**
     * @param error    初始化错误
     * @param notifier 用于通知侦听器
     */
    private void reportError(Throwable error, RunNotifier notifier) {
        BomInfo description = describeError(error);
        // Started, failure, finished in this order, so listeners see each error as a complete
        // test.
        notifier.notifyStarted(description);
        notifier.notifyFailure(new Failure(description, error));
        notifier.notifyFinished(description);
    }

    /**
     * 执行报错测试并报错
     *
     * @param notifier 回调通知
     */
    @Override
    public void bind(RunNotifier notifier) {
        for (Throwable each : errors) {
            reportError(each, notifier);
        }
    }

    /**
     * 获取测试描述，每个错误对应一个子描述
     *
     * @return 测试描述
     */
    @Override
    public BomInfo getDescription() {
        BomInfo description = BomInfo.createSuiteDescription(testClass);
        for (Throwable each : errors) {
            description.addChild(describeError(each));
        }
        return description;
    }

    /**
     * 获取测试描述
     *
     * @param error 初始化错误
     * @return 测试描述
     */
    private BomInfo describeError(Throwable error) {
        // Every error gets the same description, named initializationError under the test class.
        return BomInfo.createTestDescription(testClass, "initializationError");
    }
}
