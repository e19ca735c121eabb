/*
 * Overrides playAudio to record the clips instead of playing them, feeds in a sequence of levels,
 * and checks which clips were chosen and that each exists under the working directory.
 */
package com.mirerel.freesoftware.samjr.indicator.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirerel.freesoftware.samjr.alert.AlertLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AudioIndicatorTest {

    @Test
    public void aChangedLevelPlaysItsClipButNotTheFirstOrARepeat() {
        final List<String> played = new ArrayList<String>();
        AudioIndicator indicator = new AudioIndicator() {
            public void playAudio(String audioFile) {
                played.add(audioFile);
            }
        };
        // The first 1 plays nothing, and the repeated 1 and 3 play nothing. 2, 3 and the later 1
        // each play a clip, and 4 plays nothing.
        int[] levels = { 1, 1, 2, 3, 3, 1, 4 };
        for (int i = 0; i < levels.length; i++) {
            indicator.alertLevelChanged(new AlertLevel(levels[i]));
        }
        assertEquals("[wav/med_alert.wav, wav/low_alert.wav, wav/high_alert.wav]", played.toString());
        for (int i = 0; i < played.size(); i++) {
            assertTrue(played.get(i), new File(played.get(i)).isFile());
        }
    }
}
