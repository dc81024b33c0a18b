package zennevik.mediacontroller;

/**
 * Key of a player component in the "mp_filter" preferences, shared by the picker and the filter
 * dialog.
 */
public final class ComponentKeys {

    public static String makeKey(String packageName, String className) {
        // E.g. package "a.b" and class "a.b.Main" give "a.b/a.b.Main".
        return packageName + "/" + className;
    }
}
