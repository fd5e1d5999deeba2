/*
 * Holds two flags derived from device quirks, with mode choosing which quirks set them and how
 * toString prints. The no-argument constructor gives mode 0 with both flags false. The other
 * constructor fills them once, and both stay writable public fields.
 */
package app.dispatch2;

import androidx.camera.camera2.internal.compat.quirk.AutoFlashUnderExposedQuirk;
import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.internal.compat.quirk.CrashWhenTakingPhotoWithAutoFlashAEModeQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;

import cameracore.ComponentProvider;

import devicequirks.CameraQuirks;

import java.util.Iterator;

public final class ImageMetadata {
    public final int mode;
    public boolean isReversedHorizontal;
    public boolean hasFlashWorkaround;

    public ImageMetadata() {
        this.mode = 0;
    }

    public ImageMetadata(ComponentProvider quirks, int mode) {
        this.mode = mode;
        switch (mode) {
            case 2:
                // Mode 2: only the auto-flash under-exposure quirk matters, and the workaround
                // flag is left false.
                this.hasFlashWorkaround = false;
                this.isReversedHorizontal = quirks.get(AutoFlashUnderExposedQuirk.class) != null;
                return;
            case 3:
                // Mode 3: the first CaptureIntentPreviewQuirk whose b() returns true sets the flag
                // and ends the scan. If there is no such quirk, the flag stays false.
                Iterator it = quirks.getAll(CaptureIntentPreviewQuirk.class).iterator();
                boolean needsIntentPreview = false;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (((CaptureIntentPreviewQuirk) it.next()).b()) {
                        needsIntentPreview = true;
                        break;
                    }
                }
                this.isReversedHorizontal = needsIntentPreview;
                this.hasFlashWorkaround = quirks.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
                return;
            default:
                // Modes other than 2 and 3 read the first flag from the given provider, but the
                // second from the global CameraQuirks.quirks rather than the provider passed in.
                this.isReversedHorizontal = quirks.contains(ImageCaptureFailWithAutoFlashQuirk.class);
                this.hasFlashWorkaround = CameraQuirks.quirks.get(CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.class) != null;
                return;
        }
    }

    @Override
    public final String toString() {
        // Only mode 0 prints the fields, with vertical reversal and location shown as a fixed
        // false and null. Other modes use Object's class-name-and-hash form.
        switch (mode) {
            case 0:
                StringBuilder builder = new StringBuilder("Metadata{mIsReversedHorizontal=");
                builder.append(isReversedHorizontal);
                builder.append(", mIsReversedVertical=");
                builder.append(false);
                builder.append(", mLocation=");
                builder.append((Object) null);
                builder.append("}");
                return builder.toString();
            default:
                return super.toString();
        }
    }
}
