package app.theme;

/**
 * Holds one fixed int constant, readable without creating an instance.
 */
public final  class ResourceId {

    public static final int resourceId = 2131297162;

}
