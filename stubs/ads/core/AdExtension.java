// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the app events an ad sends.
package ads.core;

public interface AdExtension {
    void onAppEvent(String name, String data);
}
