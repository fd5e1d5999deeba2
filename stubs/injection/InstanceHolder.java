// Stand-in for Dagger's instance factory as the app names it: holds one instance.
package injection;

public class InstanceHolder {
    public final Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }
}
