package com.calretor.videoeditor.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberProgressBarTest {

    /** The download dialog steps the bar by one, then sets the percentage it has read. */
    @Test
    public void progressStaysWithinZeroToHundred() {
        NumberProgressBar bar = new NumberProgressBar(RuntimeEnvironment.getApplication(), null);
        bar.incrementProgressBy(1);
        bar.setProgress(40);
        bar.incrementProgressBy(1);
        assertEquals(41, bar.progress);
        // an unknown content length gives a negative percentage: the bar stays
        bar.setProgress(-2);
        bar.incrementProgressBy(60);
        assertEquals(41, bar.progress);
        bar.incrementProgressBy(59);
        assertEquals(100, bar.progress);
    }
}
