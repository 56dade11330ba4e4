/*
 * Deprecated CompositeException subtype that only forwards its error list, so ErrorHandler unpacks
 * it like any other composite.
 */
package errors;

import java.util.List;

import exceptions.CompositeException;

@Deprecated
public class LegacyCompositeException extends CompositeException {
    public LegacyCompositeException(List<Throwable> errors) {
        super(errors);
    }
}
