/*
 * File filter that accepts a file exactly when BncFileRules.isBncFile returns true for it.
 */
package app.restore.filter;

import java.io.File;
import java.io.FileFilter;

public final class RestoreDirFilter
    implements FileFilter {
  @Override
  public final boolean accept(File file) {
    return io.branch.search.internal.restore.BncFileRules.isBncFile(file);
  }
}
