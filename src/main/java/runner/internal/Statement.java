package runner.internal;

/** One step of a test run, such as calling a method or running the children. */
public abstract class Statement {

    public abstract void evaluate() throws Throwable;
}
