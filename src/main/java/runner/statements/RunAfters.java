/*
 * Wraps a statement so its After methods run once it ends, whether it failed or not. Errors are
 * collected in order: the statement's first, then each failing After method's.
 */
package runner.statements;

import java.util.ArrayList;
import java.util.List;

import exceptions.CompositeException;
import runner.internal.AnnotationValidator;
import runner.internal.Statement;

/**
 * Runs the statement, then every given method on target even when something failed; all errors
 * are thrown together.
 */
public class RunAfters extends Statement {
    private final Statement next;
    private final List<AnnotationValidator> afters;
    private final Object target;

    public RunAfters(Statement next, List<AnnotationValidator> afters, Object target) {
        this.next = next;
        this.afters = afters;
        this.target = target;
    }

    @Override
    public void evaluate() throws Throwable {
        List<Throwable> errors = new ArrayList<>();
        try {
            next.evaluate();
        } catch (Throwable e) {
            errors.add(e);
        } finally {
            // Each call catches its own error, so one failing After method does not stop the rest.
            for (AnnotationValidator each : afters) {
                try {
                    each.invoke(target);
                } catch (Throwable e) {
                    errors.add(e);
                }
            }
        }
        // A lone error is rethrown unwrapped so it keeps its own type; two or more become one
        // CompositeException.
        if (errors.size() == 1) {
            throw errors.get(0);
        }
        if (!errors.isEmpty()) {
            throw new CompositeException(errors);
        }
    }
}
