/*
 * Base for one-argument property references whose owner is always the Timestamp class, with no
 * bound receiver and flags 0, so getOwner returns a ClassOwner. Calling it as a function with a
 * receiver returns getReceiverValue for that receiver.
 */
package runtime;

import com.google.firebase.Timestamp;

import functions.OneArgFunction;
import reflection.CallableDescriptor;
import reflection.PropertyDescriptor;

public abstract class PropertyRef1 extends PropertyRef implements PropertyDescriptor, OneArgFunction {

    public PropertyRef1(String name, String signature) {
        super(EmptyReceiver.NO_RECEIVER, Timestamp.class, name, signature, 0);
    }

    @Override
    public CallableDescriptor computeReflected() {
        return this;
    }

    @Override
    public Object invoke(Object receiver) {
        return getReceiverValue(receiver);
    }

    /**
     * Returns the value of this property on receiver.
     */
    public abstract Object getReceiverValue(Object receiver);
}
