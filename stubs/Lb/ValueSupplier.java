// Stand-in for a library's supplier of new values (not served): b makes one.
package Lb;

public interface ValueSupplier {
    Object b();
}
