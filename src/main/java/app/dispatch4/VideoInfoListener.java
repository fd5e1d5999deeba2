/*
 * On the first rendered video frame, clears the placeholder background that setupVideo and
 * startVideo put on the guide's VideoView, so the video shows through.
 */
package app.dispatch4;

import android.graphics.Color;
import android.media.MediaPlayer;

import logging.Logger;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final GuideStateController controller;

    public VideoInfoListener(GuideStateController guideStateController) {
        this.controller = guideStateController;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        GuideStateController guideStateController = this.controller;
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Logger.debug("GuideStateController", "MEDIA_INFO_VIDEO_RENDERING_START");
            guideStateController.videoView.setBackgroundColor(Color.TRANSPARENT);
            return false;
        }
        // Returns false for every event, including rendering start, so no info event is reported
        // as handled.
        return false;
    }
}
