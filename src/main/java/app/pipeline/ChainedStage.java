package app.pipeline;

import java.util.List;

import meta.BomInfo;
import runner.internal.Statement;

/** A statement wrapped by each stage in turn; the last stage is the outermost. */
public class ChainedStage extends Statement {
    private final Statement statement;

    public ChainedStage(Statement base, List<Stage> stages, BomInfo description) {
        Statement result = base;
        for (Stage each : stages) {
            result = each.apply(result, description);
        }
        statement = result;
    }

    @Override
    public void evaluate() throws Throwable {
        statement.evaluate();
    }
}
