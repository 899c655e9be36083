/*
 * A shadow for AudioTrack that counts played frames from elapsed uptime while the track is
 * playing, capped at the head position the base shadow reports. Every state change and every head
 * query calls advance() first, so time before a change is counted under the old state. flush sets
 * the count back to zero.
 */
package cn.calsavia.easyfm.service;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * What a device's audio output does and Robolectric's AudioTrack does not: it plays the frames it
 * was given at their sample rate, only while playing, so the playback head (and with it the
 * player's position) moves with the clock instead of jumping to what was written.
 */
@Implements(AudioTrack.class)
public class PlayingAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    /**
     * playedFrames is the head position the player sees; lastClock is the uptime already accounted
     * for.
     */
    private long playedFrames;
    private long lastClock;

    @Override
    @Implementation
    protected void play() {
        advance();
        super.play();
        // Set after play, so frames are counted only from the moment the track starts playing.
        lastClock = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        advance();
        // Runs AudioTrack's own pause, so the play state that advance() checks changes.
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    protected void stop() {
        advance();
        Shadow.directlyOn(track, AudioTrack.class, "stop");
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        // After a flush the head starts again from zero, matching data written afresh.
        playedFrames = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        advance();
        return (int) playedFrames;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // For example, 100 ms at 44100 Hz adds 4410 frames.
            playedFrames += (now - lastClock) * track.getSampleRate() / 1000;
            // The head never passes what super reports, so playback cannot outrun the data
            // written.
            playedFrames = Math.min(playedFrames, super.getPlaybackHeadPosition());
        }
        lastClock = now;
    }
}
