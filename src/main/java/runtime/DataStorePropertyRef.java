/*
 * Reference to a property named dataStore, read by a getter that takes a Context and returns a
 * DataStore. The property is declared in the given class with no bound receiver, and flags 0 make
 * its owner a ClassOwner. computeReflected returns the reference itself. So unless reflected
 * already holds another object, callSetter finds getReflected equal to this and throws
 * ReflectionMissingError, and invoke goes straight to callSetter.
 */
package runtime;

import errors.ReflectionMissingError;
import functions.TwoArgFunction;
import reflection.CallableDescriptor;
import reflection.PropertyDescriptor;

public final class DataStorePropertyRef extends PropertyRef implements PropertyDescriptor, TwoArgFunction {

    public DataStorePropertyRef(Class cls) {
        super(EmptyReceiver.NO_RECEIVER, cls, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
    }

    @Override
    public CallableDescriptor computeReflected() {
        return this;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        callSetter();
        throw null;
    }

    public final void callSetter() {
        if (syntheticJava) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties");
        }
        CallableDescriptor reflected = getReflected();
        if (reflected == this) {
            throw new ReflectionMissingError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((DataStorePropertyRef) reflected).callSetter();
    }
}
