/*
 * Owner for top-level declarations, identified only by a Java class. Owners are equal when their
 * classes match per Preconditions.isEqual, and the hash is the class's.
 */
package runtime;

public final class PackageOwner implements DeclarationOwner {

    public final Class jClass;

    public PackageOwner(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public Class getJClass() {
        return jClass;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof PackageOwner) && Preconditions.isEqual(jClass, ((PackageOwner) other).jClass);
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
