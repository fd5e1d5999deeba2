/*
 * Once the guide video is prepared, sets it to loop and attaches a VideoInfoListener that removes
 * the placeholder background when frames start rendering.
 */
package app.dispatch4;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final GuideStateController controller;

    public VideoPreparedListener(GuideStateController guideStateController) {
        this.controller = guideStateController;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        GuideStateController guideStateController = this.controller;
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnInfoListener(new VideoInfoListener(guideStateController));
    }
}
