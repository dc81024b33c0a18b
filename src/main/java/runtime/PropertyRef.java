/*
 * Base for property references. getReflected caches computeReflected in reflected unless
 * syntheticJava is set, and this constructor always leaves it false. flags only decide top-level
 * ownership and are not stored.
 */
package runtime;

import reflection.CallableDescriptor;
import reflection.PropertyDescriptor;
import util.ResourceNames;

public abstract class PropertyRef extends CallableRef implements PropertyDescriptor {

    public PropertyRef(Object boundReceiver, Class owner, String name, String signature, int flags) {
        super(boundReceiver, owner, name, signature, (flags & 1) == 1);
        this.syntheticJava = false;
    }

    public CallableDescriptor getReflected() {
        if (syntheticJava) {
            return this;
        } else {
            return reflected != null ? reflected : (reflected = computeReflected());
        }
    }

    public boolean equals(Object other) {
        if (other != this) {
            if (other instanceof PropertyRef) {
                PropertyRef propertyRef = (PropertyRef) other;
                // Against another PropertyRef it compares owner, name, signature and receiver.
                // Against any other PropertyDescriptor it defers to that object's equals with the
                // reflected descriptor.
                return getOwner().equals(propertyRef.getOwner()) && name.equals(propertyRef.name) && signature.equals(propertyRef.signature) && boundReceiver.equals(propertyRef.boundReceiver);
            } else if (other instanceof PropertyDescriptor) {
                return other.equals(getReflected());
            } else {
                return false;
            }
        } else return true;
    }

    public int hashCode() {
        // Built from owner, name and signature only, each also compared in equals, so equal
        // references hash alike.
        return (getOwner().hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
    }

    public String toString() {
        CallableDescriptor reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        } else {
            return ResourceNames.appendAndBuild(new StringBuilder("property "), name, " (Kotlin reflection is not available)");
        }
    }

    public final boolean syntheticJava;
}
