/*
 * Plays a sound when the alert level moves to a new value, choosing a clip by level. It keeps the
 * previously seen level to detect changes, so no clip plays for the first level received or for
 * repeats of the same level.
 */
package com.mirerel.freesoftware.samjr.indicator.audio;

import com.mirerel.freesoftware.samjr.alert.AlertLevel;
import com.mirerel.freesoftware.samjr.monitors.AlertLevelChangeListener;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.net.MalformedURLException;

public class AudioIndicator implements AlertLevelChangeListener {

    /**
     * Paths are resolved against the process's working directory.
     */
    private String lowAlert = "wav/low_alert.wav";
    private String mediumAlert = "wav/med_alert.wav";
    private String highAlert = "wav/high_alert.wav";
    /**
     * Level 5 acts as a "nothing seen yet" marker, so the first real update is recorded without
     * playing a sound.
     */
    private AlertLevel previousAlertLevel = new AlertLevel(5);




    public void alertLevelChanged(AlertLevel alertLevel) {
        // For example, going from 3 to 1 plays the high clip, 1 to 1 plays nothing, and the first
        // call after start plays nothing whatever the level.
        if (alertLevel.getAlertLevel() != previousAlertLevel.getAlertLevel() && previousAlertLevel.getAlertLevel() != 5) {
            if (alertLevel.getAlertLevel() == 1) {
                playAudio(highAlert);
            } else if (alertLevel.getAlertLevel() == 2) {
                playAudio(mediumAlert);
            } else if (alertLevel.getAlertLevel() == 3) {
                playAudio(lowAlert);
            }
        }

        // Stored even when no sound plays, so the next comparison is against the latest level,
        // including levels 4 and above that have no clip.
        previousAlertLevel = alertLevel;
    }


    public void playAudio(final String audioFile) {
        try {
            // newAudioClip loads the file; play() starts it and returns without waiting for it to
            // finish.
            AudioClip audio = Applet.newAudioClip(new File(audioFile).toURL());
            audio.play();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
    }
}
