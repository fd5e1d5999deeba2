// Stand-in for Play services' dynamite module selection result as the app names it.
package selection;

public class ResolveResult {
    public int localVersion;
    public int remoteVersion;
    public int status;
}
