// Stand-in for Glide's image-header end-of-data signal as the app names it.
package imageheader;

import java.io.IOException;

public class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
