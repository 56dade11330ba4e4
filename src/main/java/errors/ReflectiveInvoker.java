/*
 * Runs a subclass's reflective call and lets failures surface as the target threw them. The
 * reflection wrapper is stripped off, and any other throwable, checked or not, is rethrown
 * unchanged rather than wrapped.
 */
package errors;

import java.lang.reflect.InvocationTargetException;

public abstract class ReflectiveInvoker {
    public Object invoke() {
        try {
            return doInvoke();
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            return rethrow(targetException); // unwrap and rethrow the underlying cause
        } catch (Throwable e) {
            return rethrow(e);
        }
    }

    protected abstract Object doInvoke() throws IllegalAccessException, InstantiationException, InvocationTargetException;

    /**
     * T is inferred as RuntimeException at the call sites, so checked exceptions need no throws
     * clause; the return type only lets callers write return, since the method always throws.
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable throwable ) throws T {
        throw (T) throwable;  // rely on vacuous cast
    }
}
