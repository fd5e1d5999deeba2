// Stand-in for a library's native code loader (not served): d loads the native library and tells
// whether it is loaded.
package Z2;

public interface NativeLibraryLoader {
    boolean d();
}
