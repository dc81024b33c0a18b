/*
 * Base for references to named functions and properties. It holds the receiver, declaring class,
 * name, signature and a reflected descriptor that subclasses fill lazily through computeReflected.
 * reflected is transient and so is not serialized. getOwner builds a new PackageOwner for
 * top-level declarations, or a ClassOwner otherwise, on each call, so comparisons rest on the
 * owners' equals.
 */
package runtime;

import reflection.CallableDescriptor;

import java.io.Serializable;

public abstract class CallableRef implements CallableDescriptor, Serializable {

    public final Object boundReceiver;
    public final String name;
    public final Class owner;
    public final boolean isTopLevel;
    public transient CallableDescriptor reflected;

    public CallableRef(Object boundReceiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.boundReceiver = boundReceiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public abstract CallableDescriptor computeReflected();

    public DeclarationOwner getOwner() {
        return isTopLevel ? new PackageOwner(owner) : new ClassOwner(owner);
    }

    public final String signature;
}
