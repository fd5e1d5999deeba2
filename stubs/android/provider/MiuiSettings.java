// Stand-in for MIUI's framework class android.provider.MiuiSettings (present only on MIUI devices,
// served by no registry): the sound-mode switches, kept through the platform's AudioManager and
// NotificationManager.
package android.provider;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

public final class MiuiSettings {
    private MiuiSettings() {
    }

    public static final class SoundMode {
        private SoundMode() {
        }

        public static boolean isSilenceModeOn(Context context) {
            AudioManager audio = context.getSystemService(AudioManager.class);
            return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        }

        public static void setSilenceModeOn(Context context, boolean on) {
            AudioManager audio = context.getSystemService(AudioManager.class);
            audio.setRingerMode(on ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        }

        public static boolean isZenModeOn(Context context) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            return nm.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
        }

        public static void setZenModeOn(Context context, boolean on, String reason) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.setInterruptionFilter(on ? NotificationManager.INTERRUPTION_FILTER_PRIORITY
                    : NotificationManager.INTERRUPTION_FILTER_ALL);
        }
    }
}
