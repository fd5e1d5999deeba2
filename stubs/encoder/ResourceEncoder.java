// Stand-in for Glide's resource encoder as the app names it: writes a resource to a file.
package encoder;

import java.io.File;

public interface ResourceEncoder {
    boolean encode(Object resource, File savePath, EncodeOptions options);

    int getEncodeType(EncodeOptions options);
}
