/*
 * Abstract file-backed node that hands its File straight to DirNode.
 */
package app.file;

import java.io.File;

public abstract class FileSource extends DirNode {

    public FileSource(File file) {
        super(file);
    }

}
