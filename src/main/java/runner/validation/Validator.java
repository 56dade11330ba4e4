package runner.validation;

import java.util.Collection;

import runner.internal.TestClass;

/** Checks a test class and gives the problems found, or none. */
public interface Validator {

    Collection<? extends Throwable> validate(TestClass testClass);
}
