// Stand-in for WorkManager 2.9's "no value" result marker (not served at 2.7.1).
package results;

public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {
    }
}
