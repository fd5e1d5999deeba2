package news.flatbuffers;

import io.objectbox.BoxStore;

/**
 * Type 0 of NewsTrackTask, which nothing creates (NewsUtils posts type 1 only): a copy of a storage
 * library's static hand-off, written against members that io.objectbox.BoxStore does not have.
 * Kept whole and left out of the build.
 */
public final class NewsTrackTaskLib {
    public String trackLink;

    public final void run(int taskType) {
        switch (taskType) {
            case 0:
                // Type 0 hands the link to BoxStore.S and then clears BoxStore.B.
                BoxStore.S(this.trackLink, true);
                BoxStore.B = null;
                return;
        }
    }
}
