/*
 * Keeps one static Player for the whole app: init makes it, getPlayer hands it out (null until
 * init runs), and isInitialized tells whether init has run. Each play call builds a fresh
 * MediaPlayer for one play-list entry and reports its progress as numbered states to the single
 * listener.
 */
package com.zenbefen.android.lib_hogeview.view.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's one sound player (pages' voice messages): a play list played with the system media player. */
public final class AudioPlayerManager {
    private static Player player;

    private AudioPlayerManager() {}

    public static boolean isInitialized() {
        return player != null;
    }

    public static void init(Context context) {
        // Each call replaces the shared player with a new one that has an empty play list and no
        // listener.
        player = new Player();
    }

    public static Player getPlayer() {
        return player;
    }

    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    /** States told to the listener: 1 preparing, 2 playing, 3 paused, 4 error, 5 finished. */
    public static final class Player {
        private final List<Audio> playlist = new ArrayList<>();
        private MediaPlayer mediaPlayer;
        private OnStateChangedListener listener;

        /**
         * Replaces the whole list; the indexes later passed to play count into this list.
         */
        public void setPlaylist(String id, List<Audio> audios) {
            playlist.clear();
            playlist.addAll(audios);
        }

        public void setOnStateChangedListener(OnStateChangedListener listener) {
            this.listener = listener;
        }

        public void play(int index) {
            // Frees any earlier player first, so only one sound plays at a time; release itself
            // sends no state.
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                notify(2);
            });
            mediaPlayer.setOnCompletionListener(mp -> notify(5));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and the listener hears 4, not 5.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                notify(4);
                return true;
            });
            try {
                mediaPlayer.setDataSource(playlist.get(index).url);
                mediaPlayer.prepareAsync();
                // prepareAsync returns before preparing ends, so 1 goes out here and 2 follows
                // later from the prepared callback.
                notify(1);
            } catch (IOException | RuntimeException e) {
                // An index outside the list or a data source that cannot be set ends here as state
                // 4.
                notify(4);
            }
        }

        public void pause() {
            // Sends 3 only when something was playing; pausing while preparing or stopped does
            // nothing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                notify(3);
            }
        }

        public void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        private void notify(int state) {
            if (listener != null) listener.onStateChanged(state);
        }
    }
}
