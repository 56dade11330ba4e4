package app.holder;

/** A listener that does nothing; InstanceHolder holds one. */
public class NoopSocketListener {
}
