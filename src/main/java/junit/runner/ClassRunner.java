package junit.runner;

import junit.framework.Test;

import org.junit.internal.runners.JUnit38ClassRunner;

/** Runs a JUnit 3 style test (a TestCase or TestSuite). */
public class ClassRunner extends JUnit38ClassRunner {

    public ClassRunner(Test test) {
        super(test);
    }
}
