package app.carhome.support;

import android.os.Binder;

/**
 * A Binder with no behaviour of its own.
 */
public final class EmptyBinder extends Binder
{
}
