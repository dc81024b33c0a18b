/*
 * Base for function references with a fixed arity and flag bits, always built with NO_RECEIVER.
 * Bit 1 of flags marks a top-level declaration, which makes getOwner return a PackageOwner.
 * computeReflected returns the reference itself, so toString falls back to a plain description.
 */
package runtime;

import core.FunctionMarker;
import reflection.CallableDescriptor;
import util.ResourceNames;

public abstract class FunctionRef extends CallableRef implements FunctionWithArity, CallableDescriptor, FunctionMarker {

    public final int arity;
    public final int flags;

    public FunctionRef(int arity, Class owner, String name, String signature, int flags) {
        super(EmptyReceiver.NO_RECEIVER, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flags = flags;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public CallableDescriptor computeReflected() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Another FunctionRef is equal only when name, signature, flags, arity, receiver and owner
        // all match. Any object that is not a FunctionRef is unequal.
        if (other != this) {
            if (other instanceof FunctionRef) {
                FunctionRef functionRef = (FunctionRef) other;
                return name.equals(functionRef.name) && signature.equals(functionRef.signature) && flags == functionRef.flags && arity == functionRef.arity && boundReceiver.equals(functionRef.boundReceiver) && getOwner().equals(functionRef.getOwner());
            } else if (other instanceof FunctionRef) {
                return other.equals(reflected != null ? reflected : (reflected = computeReflected()));
            } else {
                return false;
            }
        } else return true;
    }

    @Override
    public int hashCode() {
        // Uses only owner, name and signature, all of which equals also compares, so equal
        // references hash alike.
        return (getOwner().hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
    }

    @Override
    public String toString() {
        // When reflected is this object, as computeReflected makes it, the fallback text is built
        // instead. A name of "<init>" marks a constructor.
        if ((reflected != null ? reflected : (reflected = computeReflected())) != this) {
            return reflected != null ? reflected.toString() : (reflected = computeReflected()).toString();
        } else {
            return "<init>".equals(name) ? ("constructor (Kotlin reflection is not available)") : ResourceNames.concat("function ", name, " (Kotlin reflection is not available)");
        }
    }
}
