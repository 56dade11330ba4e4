package runner.statements;

import java.util.List;

import runner.internal.AnnotationValidator;
import runner.internal.Statement;

/** Calls the given methods on target, then the statement; a failing method ends the run. */
public class RunBefores extends Statement {
    private final Statement next;
    private final List<AnnotationValidator> befores;
    private final Object target;

    public RunBefores(Statement next, List<AnnotationValidator> befores, Object target) {
        this.next = next;
        this.befores = befores;
        this.target = target;
    }

    @Override
    public void evaluate() throws Throwable {
        for (AnnotationValidator before : befores) {
            before.invoke(target);
        }
        next.evaluate();
    }
}
