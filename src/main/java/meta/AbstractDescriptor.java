package meta;

import notification.RunNotifier;

public abstract class AbstractDescriptor implements Describable {

    @Override
    public abstract BomInfo getDescription();

    /**
     * @return the size of the description
     * @see BomInfo
     */
    public int count() {
        // Calls getDescription on every call; a null description throws NullPointerException.
        return getDescription().size();
    }

    /**
     * @param notifier the notifier to bind to
     */
    public abstract void bind(RunNotifier notifier);
}
