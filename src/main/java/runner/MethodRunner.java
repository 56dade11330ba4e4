/*
 * Runs each Test2 method of a class as one leaf: runChild builds a Statement with methodBlock and
 * hands it to runLeaf with the notifier. methodBlock builds the statement inside out around one
 * instance made for that method. The layers are the test call, then the timeout, then the Before
 * calls, then the After calls, and last the Inject stages.
 */
package runner;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import app.pipeline.ChainedStage;
import app.pipeline.Stage;
import app.testing.After;
import app.testing.Before;
import app.testing.Ignore;
import app.testing.Inject;
import app.testing.Test2;
import meta.BomInfo;
import notification.RunNotifier;
import runner.internal.AnnotationValidator;
import runner.internal.InitializationError;
import runner.internal.Statement;
import runner.statements.RunAfters;
import runner.statements.RunBefores;

/**
 * Runs the Test2 methods of a class, each on a new instance: the Before methods, the test and the
 * After methods, wrapped by the instance's Inject stages. Ignore methods are not run. A test passes
 * when it throws what its Test2.expected names, or nothing when that is left at its default, and
 * ends within its Test2.timeout when one is set.
 */
public class MethodRunner extends SuiteRunner<AnnotationValidator> {

    public MethodRunner(Class<?> klass) throws InitializationError {
        super(klass);
    }

    @Override
    protected List<AnnotationValidator> getChildren() {
        return getTestClass().getAnnotatedMethods(Test2.class);
    }

    @Override
    protected BomInfo describeChild(AnnotationValidator method) {
        return BomInfo.createTestDescription(getTestClass().getJavaClass(), method.getName());
    }

    @Override
    protected boolean isIgnored(AnnotationValidator method) {
        return method.getMethod().isAnnotationPresent(Ignore.class);
    }

    @Override
    protected void runChild(AnnotationValidator method, RunNotifier notifier) {
        // Ignored methods get no statement, so no instance is created and no Before or After
        // method runs for them.
        if (!isIgnored(method)) {
            runLeaf(methodBlock(method), describeChild(method), notifier);
        }
    }

    private Statement methodBlock(final AnnotationValidator method) {
        final Object test;
        try {
            // getConstructor finds only a public no-argument constructor, and a new instance per
            // test keeps one test's field values out of the next.
            test = getTestClass().getJavaClass().getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // Construction errors are not thrown here but deferred into the returned statement,
            // unwrapped from InvocationTargetException, so they surface when the leaf is
            // evaluated.
            return failing(e.getTargetException());
        } catch (Exception e) {
            return failing(e);
        }
        Statement statement = new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Class<? extends Throwable> expected = method.getMethod().getAnnotation(Test2.class).expected();
                try {
                    method.invoke(test);
                } catch (Throwable e) {
                    // isInstance also accepts subclasses: with expected RuntimeException an
                    // IllegalStateException passes, while an IOException is rethrown as the
                    // failure.
                    if (!expected.isInstance(e)) {
                        throw e;
                    }
                    return;
                }
                // Finishing normally passes only when nothing was expected; otherwise the missing
                // exception is itself the failure.
                if (expected != Test2.NoExceptionThrown.class) {
                    throw new AssertionError("Expected exception: " + expected.getName());
                }
            }
        };
        long timeout = method.getMethod().getAnnotation(Test2.class).timeout();
        // Zero or less means no limit; the limit wraps only the test call, so Before and After
        // methods run on the caller's thread without one.
        if (timeout > 0) {
            statement = withTimeout(statement, timeout);
        }
        List<AnnotationValidator> befores = getTestClass().getAnnotatedMethods(Before.class);
        if (!befores.isEmpty()) {
            statement = new RunBefores(statement, befores, test);
        }
        List<AnnotationValidator> afters = getTestClass().getAnnotatedMethods(After.class);
        if (!afters.isEmpty()) {
            statement = new RunAfters(statement, afters, test);
        }
        // getAnnotatedMethodValues returns a new list, which is why field values can be appended
        // to it; method stages come before field stages.
        List<Stage> stages = getTestClass().getAnnotatedMethodValues(test, Inject.class, Stage.class);
        stages.addAll(getTestClass().getAnnotatedFieldValues(test, Inject.class, Stage.class));
        return stages.isEmpty() ? statement : new ChainedStage(statement, stages, describeChild(method));
    }

    /** Runs the statement on its own thread and fails it, interrupted, when it takes longer. */
    private static Statement withTimeout(final Statement statement, final long timeout) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // A one-element array carries the worker's failure back, since the lambda can only
                // capture effectively final variables.
                final Throwable[] error = new Throwable[1];
                Thread thread = new Thread(() -> {
                    try {
                        statement.evaluate();
                    } catch (Throwable e) {
                        error[0] = e;
                    }
                }, "Time-limited test");
                thread.setDaemon(true);
                thread.start();
                thread.join(timeout);
                // Interrupt only asks the worker to stop; a test that ignores it keeps running in
                // the background while this statement fails.
                if (thread.isAlive()) {
                    thread.interrupt();
                    throw new Exception("test timed out after " + timeout + " milliseconds");
                }
                if (error[0] != null) {
                    throw error[0];
                }
            }
        };
    }

    private static Statement failing(final Throwable error) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                throw error;
            }
        };
    }
}
