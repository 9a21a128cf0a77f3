package com.tallenia.model;

import android.content.Context;
import android.net.Uri;

import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.enums.Sound;

/**
 * A notification sound of the picker. Entries are equal when they hold the same Sound.
 */
public class SoundData extends BaseObject {

    private Context context;
    private Sound sound;
    private boolean selected;

    public SoundData(Context context, Sound sound) {
        this.context = context;
        this.sound = sound;
    }

    public Sound getSound() {
        return sound;
    }

    /**
     * The label shown for the sound, its constant name (Default, ShowUp).
     */
    public String getDisplayText() {
        return sound.name();
    }

    /**
     * The sound's file name (e.g. default1.mp3), as stored under users/<id>/info/sound_name and
     * sent with pushes; receivers find the raw resource by this name without its extension.
     */
    public String getName() {
        return sound.getValue();
    }

    /**
     * The app's raw resource of this sound, e.g. android.resource://<package>/raw/default1.
     */
    public Uri getUri() {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
                + FileExplorerUtils.INSTANCE.removeExtension(sound.getValue()));
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoundData)) {
            return false;
        }
        return sound == ((SoundData) o).sound;
    }

    @Override
    public int hashCode() {
        return sound != null ? sound.hashCode() : 0;
    }
}
