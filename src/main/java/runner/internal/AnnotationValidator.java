package runner.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/** A method of a test class, with the checks and the call that a runner needs. */
public class AnnotationValidator {
    private final Method method;

    public AnnotationValidator(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getName() {
        return method.getName();
    }

    /**
     * Adds an error unless the method is public, returns void, takes no arguments and is static
     * exactly when isStatic is set.
     */
    public void validate(boolean isStatic, List<Throwable> errors) {
        String name = "Method " + method.getName();
        if (Modifier.isStatic(method.getModifiers()) != isStatic) {
            errors.add(new Exception(name + (isStatic ? "() should be static" : "() should not be static")));
        }
        if (!Modifier.isPublic(method.getModifiers())) {
            errors.add(new Exception(name + "() should be public"));
        }
        if (method.getReturnType() != Void.TYPE) {
            errors.add(new Exception(name + "() should be void"));
        }
        if (method.getParameterTypes().length != 0) {
            errors.add(new Exception(name + " should have no parameters"));
        }
    }

    /** Calls the method on target (null for a static method) and throws what it throws. */
    public Object invoke(Object target, Object... params) throws Throwable {
        try {
            return method.invoke(target, params);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
