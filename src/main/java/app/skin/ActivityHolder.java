package app.skin;

/**
 * Holds the activity a dialog button acts on (see ConfirmClickListener).
 */
public final class ActivityHolder {

    /**
     * Typed Object, so users cast it to the activity they expect.
     */
    public final Object activity;

    public ActivityHolder(Object activity) {
        this.activity = activity;
    }
}
