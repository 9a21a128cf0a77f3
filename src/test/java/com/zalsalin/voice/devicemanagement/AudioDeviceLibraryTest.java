/*
 * Builds the device library on Robolectric's shadowed Android services and checks it end to end. A
 * single log, OsAudioManagerHelper and single-thread scheduled executor are shared by
 * AudioDevicesManager and AudioModeManager, so both act on the same platform AudioManager. The
 * test lists the devices, routes audio to the speaker, sets communication mode, and checks each
 * change in both the library's view and the AudioManager's.
 */
package com.zalsalin.voice.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;


import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelper;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManager;
import com.zalsalin.voice.devicemanagement.mode.AudioMode;
import com.zalsalin.voice.devicemanagement.mode.AudioModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The README's "Audio device library" example: list the audio devices, switch route and mode. */
@RunWith(RobolectricTestRunner.class)
// the library stands alone: a plain Application, not the app's
@Config(application = Application.class)
public class AudioDeviceLibraryTest {
    @Test
    public void listsDevicesAndSwitchesRouteAndMode() {
        Application context = RuntimeEnvironment.getApplication();
        // Permissions are granted on the shadow application before any helper is built, so the
        // helpers see them from the start.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        NLog log = new NLog();
        OsAudioManagerHelper audio = new OsAudioManagerHelper(context, log);
        AudioDevicesManager devices = new AudioDevicesManager(log, audio,
                new OsBluetoothHelper(context, log), new OsUsbHelper(context, log), executor);
        // The device list is read fresh after each change; index 0 is the earpiece and index 1 the
        // speaker throughout.
        List<AudioDeviceInfo> list = devices.getDevices();
        // no headset, USB or Bluetooth device: the earpiece (active) and the speaker
        assertEquals(2, list.size());
        assertTrue(list.get(0).isTypeBuiltinEarpiece() && list.get(0).isActive());
        assertTrue(list.get(1).isTypeBuiltinSpeaker() && !list.get(1).isActive());

        // The route is checked on both sides: the platform's speakerphone flag, and the active
        // flag moving from earpiece to speaker.
        assertTrue(devices.setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        assertTrue(audioManager.isSpeakerphoneOn());
        assertTrue(devices.getDevices().get(1).isActive());
        assertFalse(devices.getDevices().get(0).isActive());

        AudioModeManager modes = new AudioModeManager(log, audio, executor);
        assertTrue(modes.setMode(AudioMode.IN_COMMUNICATION));
        // The platform's mode constant and the library's enum must agree after setMode returns
        // true.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertEquals(AudioMode.IN_COMMUNICATION, modes.getMode());

        // The manager is destroyed while the executor still runs; shutdownNow then drops any tasks
        // still queued.
        devices.destroy();
        executor.shutdownNow();
    }
}
