package app.pipeline;

import meta.BomInfo;
import runner.internal.Statement;

/** Wraps a statement in extra behaviour, such as setting up and releasing a resource. */
public interface Stage {

    Statement apply(Statement base, BomInfo description);
}
