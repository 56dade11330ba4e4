/*
 * A base runner for a test class whose children of type T are supplied by subclasses. Construction
 * wraps the class in a TestClass and validates its before-class and after-class methods, rules and
 * validators, throwing InitializationError on any problem. bind builds a statement chain around
 * the children, evaluates it, and reports failures through ErrorHandler. Children are fetched once
 * and cached, and each runs through the scheduler, which by default runs it at once on the calling
 * thread.
 */
package runner;

import app.pipeline.ChainedStage;
import app.pipeline.Stage;
import app.testing.AfterClassAnnotation;
import app.testing.BeforeClassAnnotation;
import app.testing.RuleAnnotation;
import errors.ErrorHandler;
import meta.AbstractDescriptor;
import meta.BomInfo;
import notification.RunNotifier;
import runner.internal.AnnotationValidator;
import runner.internal.InitializationError;
import runner.internal.Scheduler;
import runner.internal.Statement;
import runner.internal.TestClass;
import runner.notifier.StoppedByUserException;
import runner.rules.ValidationRules;
import runner.statements.RunAfters;
import runner.statements.RunBefores;
import runner.validation.ClassValidator;
import runner.validation.MethodValidator;
import runner.validation.Validator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SuiteRunner<T> extends AbstractDescriptor {

    /**
     * Shared by all runners. They are applied only when the test class has a Java class.
     */
    private static final List<Validator> validators = Arrays.asList(new Validator[]{new ClassValidator(), new MethodValidator()});
    /**
     * Guards the one-time fill of children in getCachedChildren.
     */
    private final Object lock = new Object();
    /**
     * Volatile so the unlocked read in getCachedChildren sees a fully built collection. Null means
     * not yet fetched.
     */
    private volatile Collection<T> children = null;
    /**
     * Runs each child statement immediately and in order; finished has nothing to wait for.
     */
    private volatile Scheduler scheduler = new Scheduler() {
        @Override
        public void schedule(Runnable childStatement) {
            childStatement.run();
        }

        @Override
        public void finished() {
        }
    };
    private final TestClass testClass;

    protected SuiteRunner(Class<?> klass) throws InitializationError {
        // createTestClass is overridable and is called here, before subclass fields are set, so an
        // override must not rely on them.
        this.testClass = createTestClass(klass);
        // Validation runs during construction, so an invalid class never yields a runner.
        validate();
    }

    private void collectErrors(List<Throwable> errors) {
        if (getTestClass().getJavaClass() != null) {
            for (Validator validator : validators) {
                errors.addAll(validator.validate(getTestClass()));
            }
        }
    }

    private boolean allIgnored() {
        // With no children this returns true, so classBlock skips the class-level wrappers.
        for (T child : getCachedChildren()) {
            if (!isIgnored(child)) {
                return false;
            }
        }
        return true;
    }

    private Collection<T> getCachedChildren() {
        // Double-checked locking ensures getChildren is called at most once.
        if (this.children == null) {
            synchronized (this.lock) {
                if (this.children == null) {
                    this.children = Collections.unmodifiableCollection(getChildren());
                }
            }
        }
        return this.children;
    }

    private void runChildren(RunNotifier notifier) {
        // The volatile field is read once, so one scheduler receives every child and the finished
        // call.
        Scheduler currentScheduler = this.scheduler;
        try {
            for (final T each : getCachedChildren()) {
                currentScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        SuiteRunner.this.runChild(each, notifier);
                    }
                });
            }
        } finally {
            // finished runs even if scheduling a child throws.
            currentScheduler.finished();
        }
    }

    private void validate() throws InitializationError {
        List<Throwable> validationErrors = new ArrayList<>();
        collectValidationErrors(validationErrors);
        if (!validationErrors.isEmpty()) {
            throw new InitializationError(validationErrors);
        }
    }

    private void validateRules(List<Throwable> errors) {
        ValidationRules.classRules.validate(getTestClass(), errors);
        ValidationRules.memberRules.validate(getTestClass(), errors);
    }

    private Statement withRules(Statement statement) {
        List<Stage> testRules = getRules();
        return !testRules.isEmpty() ? new ChainedStage(statement, testRules, getDescription()) : statement;
    }

    @Override
    public void bind(RunNotifier notifier) {
        ErrorHandler errorHandler = new ErrorHandler(notifier, getDescription());
        try {
            // StoppedByUserException is rethrown so a user stop ends the run. Any other Throwable
            // is reported against this suite's description.
            classBlock(notifier).evaluate();
        } catch (StoppedByUserException e) {
            throw e;
        } catch (Throwable e) {
            errorHandler.handleError(e);
        }
    }

    protected Statement classBlock(RunNotifier notifier) {
        Statement statement = childrenInvoker(notifier);
        // When every child is ignored, only the children statement runs, without before-class or
        // after-class methods or rules.
        if (!allIgnored()) {
            // Before-class methods wrap the children, after-class methods wrap that, and rules
            // wrap everything outermost.
            return withRules(withAfterClasses(withBeforeClasses(statement)));
        }
        return statement;
    }

    @Override
    public BomInfo getDescription() {
        // Built fresh on each call from getName, the runner annotations and one description per
        // cached child.
        BomInfo description = BomInfo.createSuiteDescription(getName(), getRunnerAnnotations());
        for (T child : getCachedChildren()) {
            description.addChild(describeChild(child));
        }
        return description;
    }

    protected List<Stage> getRules() {
        // Values are read with a null target object, method values first and then field values.
        List<Stage> result = this.testClass.getAnnotatedMethodValues(null, RuleAnnotation.class, Stage.class);
        result.addAll(this.testClass.getAnnotatedFieldValues(null, RuleAnnotation.class, Stage.class));
        return result;
    }

    protected void collectValidationErrors(List<Throwable> errors) {
        // Errors from all four checks accumulate in one list, and validate throws them together.
        validatePerAnnotation(BeforeClassAnnotation.class, true, errors);
        validatePerAnnotation(AfterClassAnnotation.class, true, errors);
        validateRules(errors);
        collectErrors(errors);
    }

    protected final void runLeaf(Statement statement, BomInfo description, RunNotifier notifier) {
        ErrorHandler errorHandler = new ErrorHandler(notifier, description);
        // stop is called exactly once after start, whether the statement passes, fails and is
        // handled, or the handler itself throws.
        errorHandler.start();
        try {
            statement.evaluate();
        } catch (Throwable e) {
            try {
                errorHandler.handleError(e);
            } catch (Throwable handlerException) {
                errorHandler.stop();
                throw handlerException;
            }
        }
        errorHandler.stop();
    }

    protected void validatePerAnnotation(Class<? extends Annotation> annotation, boolean isValidateStaticOnly, List<Throwable> errors) {
        // Each annotated method adds its own problems to errors; nothing is thrown here.
        for (AnnotationValidator each : getTestClass().getAnnotatedMethods(annotation)) {
            each.validate(isValidateStaticOnly, errors);
        }
    }

    protected Statement withAfterClasses(Statement statement) {
        List<AnnotationValidator> afters = this.testClass.getAnnotatedMethods(AfterClassAnnotation.class);
        // With no after-class methods, the statement is returned unchanged. withBeforeClasses does
        // the same.
        return !afters.isEmpty() ? new RunAfters(statement, afters, null) : statement;
    }

    protected Statement withBeforeClasses(Statement statement) {
        List<AnnotationValidator> befores = this.testClass.getAnnotatedMethods(BeforeClassAnnotation.class);
        return !befores.isEmpty() ? new RunBefores(statement, befores, null) : statement;
    }

    protected Statement childrenInvoker(final RunNotifier notifier) {
        return new Statement() {
            @Override
            public void evaluate() {
                // Children run only when this statement is evaluated, not when classBlock builds
                // it.
                SuiteRunner.this.runChildren(notifier);
            }
        };
    }

    protected TestClass createTestClass(Class<?> clazz) {
        return new TestClass(clazz);
    }

    /**
     * Called for each cached child every time getDescription builds a description.
     */
    protected abstract BomInfo describeChild(T t);

    /**
     * Called at most once; the result is cached as an unmodifiable view.
     */
    protected abstract List<T> getChildren();

    protected String getName() {
        return this.testClass.getName();
    }

    protected Annotation[] getRunnerAnnotations() {
        return this.testClass.getAnnotations();
    }

    public final TestClass getTestClass() {
        return this.testClass;
    }

    /**
     * In this class it is used only by allIgnored to decide whether the class-level wrappers
     * apply.
     */
    protected abstract boolean isIgnored(T t);

    /**
     * Called once per cached child through the scheduler, with the notifier given to bind.
     */
    protected abstract void runChild(T t, RunNotifier runNotifier);
}
