/*
 * Mutable holder of a start time and a content return time, compared by value.
 */
package app.news;

public final class RequestTime {
    public long contentReturnTime;
    public long startTime;

    public RequestTime(long j) {
        this.startTime = j;
        // contentReturnTime starts at 0 until a caller assigns it.
        this.contentReturnTime = 0L;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestTime)) {
            return false;
        }
        RequestTime requestTime = (RequestTime) obj;
        return this.startTime == requestTime.startTime && this.contentReturnTime == requestTime.contentReturnTime;
    }

    /**
     * Both fields feed the hash, so changing either while the object sits in a hash-based
     * collection makes it unfindable there. Example: startTime 1 and contentReturnTime 0 give 31.
     */
    public final int hashCode() {
        int x = Long.hashCode(this.startTime);
        return (x * 31) + Long.hashCode(this.contentReturnTime);
    }

    public final String toString() {
        long j = this.startTime;
        long j2 = this.contentReturnTime;
        return "RequestTime(startTime=" + j + ", contentReturnTime=" + j2 + ")";
    }
}
