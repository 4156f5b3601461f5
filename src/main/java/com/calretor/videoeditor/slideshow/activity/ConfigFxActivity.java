package com.calretor.videoeditor.slideshow.activity;

import com.priledor.videoeditor.entity.FxSoundEntity;

/**
 * Adds a sound effect: the tapped sound of the device plays once from the editor's play position
 * (at most to the video's end). The project goes back with result code 7.
 */
public class ConfigFxActivity extends ConfigMediaListActivity {

    @Override
    protected String mediaKind() {
        return "audio";
    }

    @Override
    protected void onPicked(DeviceMedia sound) {
        int[] span = spanFromPlayPosition();
        FxSoundEntity effect = new FxSoundEntity();
        effect.path = sound.path;
        effect.duration = sound.duration;
        effect.start_time = 0;
        effect.gVideoStartTime = span[0];
        effect.gVideoEndTime = Math.min(span[0] + sound.duration, span[1]);
        effect.end_time = effect.gVideoEndTime - span[0];
        mediaDatabase.getFxSoundEntityList().add(effect);
        returnProject(7);
    }
}
