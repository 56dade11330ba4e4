package runner.internal;

import java.util.List;

/** The problems found while a runner was being set up for a test class. */
public class InitializationError extends Exception {
    private final List<Throwable> causes;

    public InitializationError(List<Throwable> causes) {
        super(String.valueOf(causes));
        this.causes = causes;
    }

    public List<Throwable> getCauses() {
        return causes;
    }
}
