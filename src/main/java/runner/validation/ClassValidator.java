/*
 * Gives one error for a non-public test class, else an empty list; only the class's own modifiers
 * are read, so an enclosing class is not checked.
 */
package runner.validation;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

import runner.internal.TestClass;

/** A test class must be public. */
public class ClassValidator implements Validator {

    @Override
    public Collection<? extends Throwable> validate(TestClass testClass) {
        if (Modifier.isPublic(testClass.getJavaClass().getModifiers())) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new Exception("The class " + testClass.getName() + " is not public."));
    }
}
