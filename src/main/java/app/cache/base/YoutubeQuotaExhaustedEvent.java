/*
 * Event tracer whose constructor passes its name to SearchTracerBase.
 */
package app.cache.base;

public final class YoutubeQuotaExhaustedEvent extends SearchTracerBase {
    public YoutubeQuotaExhaustedEvent(String str) {
        super(str);
    }

}
