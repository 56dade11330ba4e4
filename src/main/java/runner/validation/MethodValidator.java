/*
 * Runs AnnotationValidator.validate with isStatic false over each Test2, Before and After method
 * and returns every error found. A method carrying two of these annotations is checked once per
 * annotation, so its errors can appear twice.
 */
package runner.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.testing.After;
import app.testing.Before;
import app.testing.Test2;
import runner.internal.AnnotationValidator;
import runner.internal.TestClass;

/** Test, before and after methods must be public, void, without parameters and not static. */
public class MethodValidator implements Validator {

    @Override
    public Collection<? extends Throwable> validate(TestClass testClass) {
        List<Throwable> errors = new ArrayList<>();
        for (Class<? extends java.lang.annotation.Annotation> annotation : java.util.Arrays.asList(Test2.class, Before.class, After.class)) {
            for (AnnotationValidator each : testClass.getAnnotatedMethods(annotation)) {
                each.validate(false, errors);
            }
        }
        return errors;
    }
}
