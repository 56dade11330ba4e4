package exceptions;

import java.util.ArrayList;
import java.util.List;

/** Several errors raised together, each reported on its own. */
public class CompositeException extends Exception {
    private final List<Throwable> errors;

    public CompositeException(List<Throwable> errors) {
        super(errors.size() + " errors: " + errors);
        this.errors = new ArrayList<>(errors);
    }

    public List<Throwable> getErrors() {
        return errors;
    }
}
