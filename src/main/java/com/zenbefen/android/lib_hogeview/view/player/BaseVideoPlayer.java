/*
 * Wraps a MediaPlayer in a frame that holds one full-size TextureView, whose surface callbacks
 * come back to this view. startPlay builds a new player from the bean each time, and the video
 * surface is attached either then or when the texture becomes available, whichever comes second.
 * Attaching to a window starts an auto-play bean and detaching releases the player, so a view put
 * back on screen starts again from the beginning.
 */
package com.zenbefen.android.lib_hogeview.view.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import media.PlayerListener;
import media.VideoPlayBean;

/**
 * A video view over MediaPlayer: plays its {@link VideoPlayBean} (looping, muted, at once when
 * shown if it says so) and tells its {@link PlayerListener} of the first frame, buffering, the
 * end, errors and the release.
 */
public class BaseVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private VideoPlayBean playBean;
    private PlayerListener listener;
    private MediaPlayer player;
    private Surface surface;

    public BaseVideoPlayer(Context context) {
        super(context);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public VideoPlayBean getPlayBean() {
        return playBean;
    }

    public void setPlayBean(VideoPlayBean playBean) {
        this.playBean = playBean;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void startPlay() {
        if (playBean == null) {
            return;
        }
        // Any running player is released first, which also sends the listener onRelease for it.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(playBean.getUrl());
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                // Code -1 marks a failure before playback began; String.valueOf turns a missing
                // message into the text null.
                listener.onError(-1, String.valueOf(e.getMessage()));
            }
            release();
            return;
        }
        player.setLooping(playBean.isLoop());
        if (playBean.isMute()) {
            player.setVolume(0f, 0f);
        }
        // When the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnInfoListener((mp, what, extra) -> {
            if (listener != null) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener.onFirstFrame();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingChanged(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }
            }
            return false;
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onPlayComplete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onError(what, "MediaPlayer error " + extra);
            }
            // True stops MediaPlayer from also calling the completion listener after an error.
            return true;
        });
        player.prepareAsync();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            if (listener != null) {
                listener.onRelease();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If startPlay already ran before the view was attached, the player check keeps it from
        // being restarted.
        if (playBean != null && playBean.isAutoPlay() && player == null) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player lets go of the surface before the surface is released, so it never draws
            // into a freed one.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // True tells the TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
