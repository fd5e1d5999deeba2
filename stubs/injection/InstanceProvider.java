// Stand-in for Dagger's provider as the app names it.
package injection;

public interface InstanceProvider {
    Object get();
}
