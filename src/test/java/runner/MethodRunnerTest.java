/*
 * Tests a custom test runner: TypeDescriptor.forClass picks a descriptor for a class, and binding
 * that descriptor to a RunNotifier runs the class and reports start, failure and end events. The
 * nested classes are fixtures. Sample covers lifecycle hooks, an injected Stage, expected
 * exceptions, a timeout and an ignored test. Broken fails validation, and Legacy is a JUnit 3
 * suite. Recorder turns each event into a string, while the static calls list logs hook and test
 * invocations in order, so tests that read it clear it first.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pipeline.Stage;
import app.testing.After;
import app.testing.AfterClassAnnotation;
import app.testing.Before;
import app.testing.BeforeClassAnnotation;
import app.testing.Ignore;
import app.testing.Inject;
import app.testing.Test2;
import bom.order.BomComparator;
import errors.ErrorHandler;
import exceptions.CompositeException;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.runner.ErrorRunner;
import meta.AbstractDescriptor;
import meta.BomInfo;
import meta.TypeDescriptor;
import notification.Failure;
import notification.RunNotifier;
import org.junit.Test;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;
import runner.internal.Statement;

public class MethodRunnerTest {
    /**
     * Static so that the static class hooks and the fixture instances the runner creates can all
     * write to it; entries stay across tests until cleared.
     */
    static final List<String> calls = new ArrayList<>();

    /** Records what a run reports, one line per event. */
    static class Recorder implements RunNotifier {
        final List<String> events = new ArrayList<>();

        /**
         * A test's description prints as method(ClassName), the form the expected strings below
         * are built from.
         */
        public void notifyStarted(BomInfo d) { events.add("start " + d); }

        public void notifyFailure(Failure f) { events.add("fail " + f.getDescription() + " " + f.getException().getMessage()); }

        public void notifyFinished(BomInfo d) { events.add("end " + d); }
    }

    public static class Base {
        @Before
        public void baseSetUp() { calls.add("baseBefore"); }

        @After
        public void baseTearDown() { calls.add("baseAfter"); }
    }

    public static class Sample extends Base {
        @Inject
        public Stage stage = (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // A display name such as passes(runner.MethodRunnerTest$Sample) is cut at the
                // first parenthesis, giving passes; the bracket is escaped because split takes a
                // regular expression.
                calls.add("stage in " + description.getDisplayName().split("\\(")[0]);
                // Without this call the test and its set-up and tear-down would never run.
                base.evaluate();
            }
        };

        @BeforeClassAnnotation
        public static void setUpClass() { calls.add("beforeClass"); }

        @AfterClassAnnotation
        public static void tearDownClass() { calls.add("afterClass"); }

        @Before
        public void setUp() { calls.add("before"); }

        @After
        public void tearDown() { calls.add("after"); }

        @Test2
        public void passes() { calls.add("passes"); }

        @Test2
        public void fails() { throw new IllegalStateException("broken"); }

        /**
         * Passes because the thrown exception has the expected type; missesExpected below fails
         * instead, with Expected exception: java.lang.IllegalArgumentException.
         */
        @Test2(expected = IllegalArgumentException.class)
        public void throwsExpected() { throw new IllegalArgumentException(); }

        @Test2(expected = IllegalArgumentException.class)
        public void missesExpected() { }

        /**
         * The 50 ms timeout cuts this 10 second sleep short and is reported as the failure test
         * timed out after 50 milliseconds.
         */
        @Test2(timeout = 50)
        public void hangs() throws InterruptedException { Thread.sleep(10000); }

        @Ignore
        @Test2
        public void skipped() { calls.add("skipped"); }
    }

    /**
     * Two validation problems: a class-level hook that is not static and a test that returns a
     * value; each is reported on its own.
     */
    public static class Broken {
        @BeforeClassAnnotation
        public void notStatic() { }

        @Test2
        public int returnsValue() { return 1; }
    }

    public static class Legacy extends TestCase {
        public static junit.framework.Test suite() { return new TestSuite(Legacy.class); }

        public void testOne() { calls.add("legacy"); }
    }

    private static Recorder run(Class<?> type) {
        Recorder recorder = new Recorder();
        TypeDescriptor.forClass(type).getDescriptor().bind(recorder);
        return recorder;
    }

    @Test
    public void runsEachTestWithItsSetUpAndReportsInOrder() {
        calls.clear();
        AbstractDescriptor runner = TypeDescriptor.forClass(Sample.class).getDescriptor();
        // All six @Test2 methods are counted, including the ignored one, though only five are
        // started.
        assertEquals(6, runner.count());
        Recorder recorder = new Recorder();
        runner.bind(recorder);

        String name = "(" + Sample.class.getName() + ")";
        List<String> expected = new ArrayList<>();
        for (String test : new String[]{"fails", "hangs", "missesExpected", "passes", "throwsExpected"}) {
            expected.add("start " + test + name);
            if (test.equals("fails")) {
                expected.add("fail fails" + name + " broken");
            } else if (test.equals("hangs")) {
                expected.add("fail hangs" + name + " test timed out after 50 milliseconds");
            } else if (test.equals("missesExpected")) {
                expected.add("fail missesExpected" + name + " Expected exception: java.lang.IllegalArgumentException");
            }
            expected.add("end " + test + name);
        }
        // Five starts plus five ends plus three failures (fails, hangs, missesExpected) make 13;
        // passes and throwsExpected add no failure event.
        assertEquals(13, recorder.events.size());
        assertTrue(recorder.events.containsAll(expected));
        // every test is started, then finished, before the next starts
        for (int i = 0; i < recorder.events.size(); i++) {
            String event = recorder.events.get(i);
            if (event.startsWith("start ")) {
                // Drops the 6-character prefix start plus its space, leaving e.g.
                // passes(runner.MethodRunnerTest$Sample).
                String test = event.substring(6);
                int end = recorder.events.indexOf("end " + test);
                assertTrue(event, end > i);
                // Only failure events of the same test may lie between its start and its end.
                for (int j = i + 1; j < end; j++) {
                    assertTrue(recorder.events.get(j).startsWith("fail " + test));
                }
            }
        }
        // The class-level hooks run once each, first and last, around all tests.
        assertEquals("beforeClass", calls.get(0));
        assertEquals("afterClass", calls.get(calls.size() - 1));
        int passes = calls.indexOf("passes");
        // The six calls around passes show the nesting. The stage is outermost, the base class's
        // @Before runs ahead of the subclass's, and the @After methods run in reverse.
        assertEquals(Arrays.asList("stage in passes", "baseBefore", "before", "passes", "after", "baseAfter"),
                calls.subList(passes - 3, passes + 3));
        assertTrue(!calls.contains("skipped"));
    }

    public static class OwnDescriptor extends AbstractDescriptor {
        public OwnDescriptor(Class<?> type) { }

        public BomInfo getDescription() { return BomInfo.createSuiteDescription("own"); }

        public void bind(RunNotifier notifier) { }
    }

    @meta.DescribedBy(OwnDescriptor.class)
    public static class Described { }

    @Test
    public void describedByAnnotationPicksTheDescriptor() {
        assertTrue(TypeDescriptor.forClass(Described.class).getDescriptor() instanceof OwnDescriptor);
    }

    @Test
    public void invalidClassGetsAnErrorRunnerReportingEachProblem() {
        AbstractDescriptor runner = TypeDescriptor.forClass(Broken.class).getDescriptor();
        assertTrue(runner instanceof ErrorRunner);
        Recorder recorder = run(Broken.class);
        // Each problem becomes its own start, fail, end triple under one initializationError
        // description, and count() gives 2, one per problem.
        String d = "initializationError(" + Broken.class.getName() + ")";
        assertEquals(Arrays.asList("start " + d, "fail " + d + " Method notStatic() should be static", "end " + d,
                "start " + d, "fail " + d + " Method returnsValue() should be void", "end " + d), recorder.events);
        assertEquals(2, runner.count());
    }

    @Test
    public void compositeErrorsAreReportedOneByOne() {
        Recorder recorder = new Recorder();
        BomInfo d = BomInfo.createSuiteDescription("x");
        // The nested composite is flattened: each leaf exception becomes its own failure, in list
        // order, a then b.
        new ErrorHandler(recorder, d).handleError(new CompositeException(Arrays.asList(
                new Exception("a"), new CompositeException(Arrays.asList(new Exception("b"))))));
        assertEquals(Arrays.asList("fail x a", "fail x b"), recorder.events);
    }

    @Test
    public void descriptionsSortByDisplayName() {
        List<BomInfo> list = new ArrayList<>(Arrays.asList(BomInfo.createSuiteDescription("b"),
                BomInfo.createSuiteDescription("a")));
        // Sorting orders by display name, so a comes before b.
        list.sort(new BomComparator());
        assertEquals("a", list.get(0).getDisplayName());
    }

    @Test
    public void suiteMethodClassRunsAsJUnit3Suite() throws Throwable {
        calls.clear();
        // Legacy has a static suite() method and runs through JUnit's own RunNotifier; the Result
        // listener must count one run and no failures.
        junit.runner.SuiteRunner runner = new junit.runner.SuiteRunner(Legacy.class);
        org.junit.runner.notification.RunNotifier notifier = new org.junit.runner.notification.RunNotifier();
        Result result = new Result();
        RunListener listener = result.createListener();
        notifier.addListener(listener);
        runner.run(notifier);
        assertEquals(1, result.getRunCount());
        assertEquals(0, result.getFailureCount());
        assertEquals(Arrays.asList("legacy"), calls);
    }
}
