// Stand-in for a library's pooled-value registrar as the app names it: its version and the release
// of a value it handed out.
package registry;

public interface ModuleRegistrar {
    int getVersion();

    void release(Object value);
}
