/*
 * Carries one PageRequestBuilder in a public final field set by the constructor.
 */
package ads.messages;

public final class BuilderHolder {
    public final PageRequestBuilder builder;

    public BuilderHolder(PageRequestBuilder builder) {
        this.builder = builder;
    }
}
