/*
 * Filters file names by a rule the constructor's mode selects.
 */
package app.restore.filter;

import java.io.File;
import java.io.FilenameFilter;

public final class RestoreFileFilter
    implements FilenameFilter {
  public final int mode;

  public RestoreFileFilter(int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean accept(File file, String filename) {
    int mode = this.mode;
    // Mode 0 defers to BncFileRules.acceptBncName; 1 needs a .envelope suffix; 2, 3 and 4 need the
    // prefixes aqs., .ae and event; any other mode also rejects names ending in _, so event_
    // passes mode 4 but not mode 5.
    if (mode != 0) {
      if (mode != 1) {
        if (mode != 2) {
          if (mode != 3) {
            if (mode != 4) {
              return filename.startsWith("event") && !filename.endsWith("_");
            }

            return filename.startsWith("event");
          }

          return filename.startsWith(".ae");
        }

        return filename.startsWith("aqs.");
      }

      return filename.endsWith(".envelope");
    }

    return io.branch.search.internal.restore.BncFileRules.acceptBncName(file, filename);
  }
}
