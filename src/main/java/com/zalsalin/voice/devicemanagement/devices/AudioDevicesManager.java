/*
 * Tracks the phone's audio endpoints (built-in earpiece and speaker, a wired headset or
 * headphones, a USB audio device and a Bluetooth SCO headset) and publishes the ordered list of
 * them to observers whenever it changes. Platform callbacks registered in startObserving, and a
 * poll every 500 ms, run on the supplied executor. Each one updates the device fields under lock,
 * recomputes which device is active, and rebuilds the list with refreshDeviceList. It then calls
 * notifyDeviceListChanged only after leaving the lock, and only when the list differs.
 * setAudioRoute switches the platform route through the speakerphone and SCO flags, and destroyed
 * is checked before and inside the lock so late events do nothing.
 */
package com.zalsalin.voice.devicemanagement.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioFormat;
import android.os.Build;
import android.util.Log;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.BluetoothAdapterState;
import com.zalsalin.voice.devicemanagement.common.BluetoothHeadsetConnectionState;
import com.zalsalin.voice.devicemanagement.common.BluetoothScoAudioState;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.Observer;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbDevice;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelper;
import com.zalsalin.voice.devicemanagement.common.WiredHeadsetPlugState;
import com.zalsalin.voice.devicemanagement.utils.Task;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Observers receive the copied list built by buildDeviceList, and only when it differs from the
 * previous one by equals.
 */
public final class AudioDevicesManager extends Observable<List<AudioDeviceInfo>> {
    private static final String TAG = "AudioDevicesManager";

    // Device type values, matching android.media.AudioDeviceInfo types
    private static final int AUDIO_DEVICE_EARPIECE = 1;
    /**
     * These values serve both as the type stored in each AudioDeviceInfo and as the route key
     * accepted by setAudioRoute, so getDeviceForRoute and updateActiveState can match a route to a
     * device slot by type alone.
     */
    private static final int AUDIO_DEVICE_LOUDSPEAKER = 2;
    private static final int AUDIO_DEVICE_WIRED_HEADSET = 3;
    private static final int AUDIO_DEVICE_WIRED_HEADPHONES = 4;
    private static final int AUDIO_DEVICE_BLUETOOTH_SCO = 7;
    private static final int AUDIO_DEVICE_USB_HEADSET = 11;
    private static final int AUDIO_DEVICE_BUILTIN_MIC = 15;

    private final NLog logger;
    /**
     * The same token is passed to all six observe registrations in startObserving, so the three
     * stopObserve calls in stopObserving can remove them all by key.
     */
    private final Object token = new Object();
    private final ScheduledExecutorService executor;
    private final OsAudioManagerHelper audioManagerHelper;
    private final OsBluetoothHelper bluetoothHelper;
    private final OsUsbHelper usbHelper;
    /**
     * Guards every change to the device fields and lastDeviceList; observers are notified only
     * after it is released.
     */
    private final Object lock = new Object();
    /**
     * Scheduled by startObserving and cancelled by stopObserving, so startObserving must have run
     * before stopObserving is called.
     */
    private ScheduledFuture monitorTask;
    /**
     * Written by the proxy callback on every API level, but in the shown code it is otherwise only
     * read by toString.
     */
    private volatile BluetoothHeadset bluetoothHeadsetProfile;

    /**
     * Each device slot holds at most one device, and null means the device is absent. initDevices
     * always fills the earpiece and speaker slots, and nothing shown clears them.
     */
    private volatile AudioDeviceInfo builtInEarpieceDevice;
    private volatile AudioDeviceInfo builtInSpeakerDevice;
    private volatile AudioDeviceInfo wiredHeadsetDevice;
    private volatile AudioDeviceInfo wiredHeadphonesDevice;
    private volatile AudioDeviceInfo bluetoothHeadsetDevice;
    /**
     * Platform device behind bluetoothHeadsetDevice, or null when it was built from SCO ids.
     */
    private volatile BluetoothDevice bluetoothHeadsetBluetoothDevice;
    private volatile AudioDeviceInfo usbDevice;
    /**
     * The last list that refreshDeviceList found changed; the next rebuilt list is compared with
     * it to decide whether to notify.
     */
    private volatile List<AudioDeviceInfo> lastDeviceList = Utils.<AudioDeviceInfo>emptyList();
    /**
     * Volatile so that the quick check at the top of each handler sees a destroy done on another
     * thread without taking the lock.
     */
    private volatile boolean destroyed = false;

    /**
     * The constructor fills the device slots, marks the platform's current device active and
     * stores the first list in lastDeviceList. The return value of refreshDeviceList is dropped
     * because no observer can be registered yet.
     */
    public AudioDevicesManager(NLog logger, OsAudioManagerHelper audioHelper,
                               OsBluetoothHelper bluetoothHelper, OsUsbHelper usbHelper,
                               ScheduledExecutorService executor) {
        this.logger = Objects.requireNonNull(logger);
        this.audioManagerHelper = Objects.requireNonNull(audioHelper);
        this.bluetoothHelper = Objects.requireNonNull(bluetoothHelper);
        this.usbHelper = Objects.requireNonNull(usbHelper);
        this.executor = Objects.requireNonNull(executor);

        logger.i(TAG, "Creating Audio Device Manager");
        initDevices();
        updateCurrentDevice();
        refreshDeviceList();
    }

    /**
     * Once destroyed, new observers are silently dropped, since a destroyed manager never notifies
     * again.
     */
    @Override
    public synchronized void addObserver(Object key, Observer<List<AudioDeviceInfo>> observer) {
        if (destroyed)
            return;
        super.addObserver(key, observer);
    }

    /**
     * Platform events and the poll both run on the executor. Events hold lock only while they edit
     * state, and poll runs start 500 ms apart after each previous run ends.
     */
    public synchronized void startObserving() {
        final AudioDevicesManager self = this;
        synchronized (lock) {
            // Listen for wired headset changes
            audioManagerHelper.observeWiredHeadsetPlugState(token,
                    state -> self.onWiredHeadsetPlugStateChanged(state), executor);
            // Listen Bluetooth Headset profile proxy changes
            bluetoothHelper.observeBluetoothHeadsetProxy(token,
                    proxy -> self.onBluetoothHeadsetProxyChanged(proxy), executor);
            bluetoothHelper.observeBluetoothAdapterState(token,
                    state -> self.onBluetoothAdapterStateChanged(state), executor);
            // Listen for Bluetooth headset connection updates
            bluetoothHelper.observeBluetoothHeadsetConnectionState(token,
                    state -> self.onBluetoothHeadsetConnectionStateChanged(state), executor);
            // Listen for Bluetooth SCO audio updates
            bluetoothHelper.observeBluetoothScoAudioState(token,
                    state -> self.onBluetoothScoAudioStateChanged(state), executor);
            // Listen for USB audio device changes
            usbHelper.observeUsbDeviceState(token,
                    device -> self.onUsbDeviceChanged(device), executor);
        }
        // Poll the system audio route for changes
        monitorTask = executor.scheduleWithFixedDelay(Task.create("AudioDevicesManager.monitorAudioRouteChanges()",
                () -> self.monitorAudioRoute()), 500, 500, TimeUnit.MILLISECONDS);
        logger.i(TAG, "Start monitoring system audio route. interval=" + 500 + "[ms]");
    }

    /**
     * cancel(true) may interrupt a poll that is running at that moment. This method does not set
     * destroyed, so startObserving can register again later.
     */
    public synchronized void stopObserving() {
        bluetoothHelper.stopObserve(token);
        audioManagerHelper.stopObserve(token);
        usbHelper.stopObserve(token);
        monitorTask.cancel(true);
        logger.i(TAG,"Stop monitoring system audio route");
    }

    /**
     * Re-sets the device Manager to its initial state and stops notifying observers.
     */
    public synchronized void destroy() {
        // Setting destroyed inside lock means a handler already inside its own locked block
        // finishes first, and any later handler stops at its second check. Turning speakerphone
        // and SCO off returns the platform route away from the speaker and Bluetooth. Clearing
        // lastDeviceList makes getDevices return an empty list from then on. Callbacks and the
        // poll stay registered until stopObserving runs.
        synchronized (lock) {
            destroyed = true;
            logger.i(TAG, "Destroying");
            super.removeAllObservers();
            audioManagerHelper.setSpeakerphoneOn(false);
            audioManagerHelper.stopBluetoothSco();
            audioManagerHelper.setBluetoothScoOn(false);
            lastDeviceList = Utils.emptyList();
        }
    }

    /** Update the known built-in audio devices */
    private void initDevices() {
        // Init state of the built-in earpiece and speaker devices
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, the platform's device list supplies real ids. A later earpiece or
            // speaker entry replaces an earlier one, but only the first built-in microphone is
            // kept. For example, earpiece id 5, speaker id 6 and microphone id 10 give an earpiece
            // with input 10 and output 5, and a speaker with input 10 and output 6.
            android.media.AudioDeviceInfo microphoneDevice = null;
            android.media.AudioDeviceInfo earpieceDevice = null;
            android.media.AudioDeviceInfo speakerDevice = null;
            boolean isEarpieceDeviceFound = false;
            boolean isSpeakerDeviceFound = false;
            boolean isMicrophoneDeviceFound = false;

            for (final android.media.AudioDeviceInfo deviceInfo : audioManagerHelper.getDevice()) {
                switch (deviceInfo.getType()) {
                    // Built in earpiece
                    case AUDIO_DEVICE_EARPIECE:
                        isEarpieceDeviceFound = true;
                        earpieceDevice = deviceInfo;
                        break;
                    // Built in speaker
                    case AUDIO_DEVICE_LOUDSPEAKER:
                        isSpeakerDeviceFound = true;
                        speakerDevice = deviceInfo;
                        break;
                    // Built in microphone
                    case AUDIO_DEVICE_BUILTIN_MIC:
                        // Only the first microphone is kept, so both built-in devices share one
                        // input id even when the platform lists several microphones.
                        if (!isMicrophoneDeviceFound) {
                            isMicrophoneDeviceFound = true;
                            microphoneDevice = deviceInfo;
                        }
                        break;
                }
            }

            boolean isEarpieceUpdated = false;
            boolean isSpeakerUpdated = false;
            // Without a microphone, neither device can get a platform input id, so both fall
            // through to the fixed-id versions below.
            if (microphoneDevice != null) {
                if (isEarpieceDeviceFound) {
                    builtInEarpieceDevice = createEarpieceDeviceFromIds(earpieceDevice, microphoneDevice);
                    isEarpieceUpdated = true;
                }
                if (isSpeakerDeviceFound) {
                    builtInSpeakerDevice = createSpeakerphoneDeviceFromIds(speakerDevice, microphoneDevice);
                    isSpeakerUpdated = true;
                }
            }

            // The fallback also covers a microphone with no matching earpiece or speaker, for
            // example a device that has no earpiece.
            if (!isEarpieceUpdated)
                builtInEarpieceDevice = createEarpieceDevice();
            if (!isSpeakerUpdated)
                builtInSpeakerDevice = createSpeakerphoneDevice();
        } else {
            // Below API 23 there is no platform device list, so fixed ids are used: 1 and 2 for
            // the earpiece, 3 and 4 for the speaker.
            builtInEarpieceDevice = createEarpieceDevice();
            builtInSpeakerDevice = createSpeakerphoneDevice();
        }

        // Init state of the wired headset, wired headphones, Bluetooth headset and USB devices
        wiredHeadsetDevice = null;
        // The Bluetooth slot starts empty and is filled only by later connection or proxy
        // callbacks.
        wiredHeadphonesDevice = null;
        bluetoothHeadsetDevice = null;

        // USB and wired state are read from the platform now, so the first list is right before
        // any change event arrives.
        final OsUsbDevice usbDevice = usbHelper.getUsbDevice();
        logger.d(TAG, "Handle USB device: " + (usbDevice == null ? "null" : usbDevice.toString()));
        updateUsbDevice(usbDevice);

        final WiredHeadsetPlugState wiredHeadsetPlugState = audioManagerHelper.getWiredHeadsetPlugState();
        logger.d(TAG, "Handle Wired Headset device: " + (wiredHeadsetPlugState == null ? "null" : wiredHeadsetPlugState.toString()));
        updateWiredHeadsetDevice(wiredHeadsetPlugState);
    }

    /**
     * Get the list of audio devices available
     *
     * @return A deep copy of the latest audio devices list
     */
    public List<AudioDeviceInfo> getDevices() {
        // Copying under lock gives the caller a snapshot that later handler updates and
        // active-state changes cannot alter. A null result from the copy is replaced by an empty
        // list.
        synchronized (lock) {
            List<AudioDeviceInfo> list = Utils.deepCopy(lastDeviceList);
            return list == null ? Utils.<AudioDeviceInfo>emptyList() : list;
        }
    }

    /**
     * Set the active audio device to that specified.
     * @param audioDeviceType Type of audio device to be set as active.
     */
    public boolean setAudioRoute(final int audioDeviceType) {
        // Can not change route if manager is already destroyed
        if (destroyed)
            return false;

        List<AudioDeviceInfo> newDeviceList = null;
        synchronized (lock) {
            // Checked again under lock because destroy may have run between the first check and
            // taking the lock.
            if (destroyed)
                return false;

            // An unknown type, or a known type whose device is absent, returns false without
            // touching the platform. For example, 15 (built-in mic) and 7 with no headset both
            // fail.
            final AudioDeviceInfo audioDevice = getDeviceForRoute(audioDeviceType);
            if (audioDevice == null)
                return false;

            logger.i(TAG, "Force set audio route to " + audioDevice);
            // For the speaker, SCO is stopped before speakerphone is turned on, so audio does not
            // keep streaming to the headset.
            if (audioDevice.isTypeBuiltinSpeaker()) {
                // Turn off bluetooth SCO to prevent audio from continuing to be streamed to the Bluetooth headset
                audioManagerHelper.stopBluetoothSco();
                audioManagerHelper.setBluetoothScoOn(false);
                audioManagerHelper.setSpeakerphoneOn(true);
            } else if (audioDevice.isTypeBluetoothSco()) {
                // Speakerphone is turned off first because getCurrentDevice ranks speakerphone
                // above Bluetooth. The SCO-connected callback later sets the SCO flag again if SCO
                // reports started.
                audioManagerHelper.setSpeakerphoneOn(false);
                audioManagerHelper.setBluetoothScoOn(true);
                audioManagerHelper.startBluetoothSco();
            } else {
                // Earpiece, wired and USB routes all share one setting: speakerphone and SCO both
                // off.
                audioManagerHelper.setSpeakerphoneOn(false);
                audioManagerHelper.stopBluetoothSco();
                audioManagerHelper.setBluetoothScoOn(false);
            }

            // The chosen type is marked active at once, but the poll can move the mark again. For
            // example, routing to the earpiece (1) while a wired headset is present:
            // getCurrentDevice yields the headset, not the earpiece, so the next poll calls
            // updateActiveState(3).
            updateActiveState(audioDevice.type());
            newDeviceList = refreshDeviceList();
        }

        // Notifying after the lock is released keeps a slow observer from blocking event handlers
        // and the poll.
        if (newDeviceList != null) {
            notifyDeviceListChanged(newDeviceList);
        }

        // True means the route was applied, even when the device list did not change and no
        // observer was notified.
        return true;
    }

    /**
     * Handle wired headset status changes
     */
    private void onWiredHeadsetPlugStateChanged(final WiredHeadsetPlugState state) {
        // Same pattern as every handler: a cheap check, a second check under lock, the state
        // update, then notification outside the lock only when refreshDeviceList returned a list.
        if (destroyed)
            return;

        logger.i(TAG, "On wired plug state changed. state=" + state);
        List<AudioDeviceInfo> newDeviceList = null;
        synchronized (lock) {
            if (destroyed)
                return;
            updateWiredHeadsetDevice(state);
            // The active mark is recomputed because plugging or unplugging changes which device
            // getCurrentDevice ranks first.
            updateCurrentDevice();
            newDeviceList = refreshDeviceList();
        }

        if (newDeviceList != null) {
            notifyDeviceListChanged(newDeviceList);
        }
    }

    /**
     * A null state counts as unplugged. A plugged state fills exactly one of the two wired slots:
     * with a microphone, the headset slot; without one, the headphones slot.
     */
    private void updateWiredHeadsetDevice(final WiredHeadsetPlugState state) {
        if (state == null || !state.isPlugged()) {
            wiredHeadsetDevice = null;
            wiredHeadphonesDevice = null;
        } else {
            if (state.hasMicrophone()) {
                wiredHeadsetDevice = createWiredDevice(state);
                wiredHeadphonesDevice = null;
            } else {
                wiredHeadsetDevice = null;
                wiredHeadphonesDevice = createWiredDevice(state);
            }
        }
    }

    /**
     * A null device means no USB audio device is present.
     */
    private void updateUsbDevice(final OsUsbDevice device) {
        if (device != null)
            usbDevice = createUsbDevice(device);
        else
            usbDevice = null;
    }

    /** Handle initial Bluetooth headset profile proxy connections */
    private void onBluetoothHeadsetProxyChanged(final BluetoothHeadset proxy) {
        if (destroyed)
            return;

        logger.i(TAG, "On Bluetooth headset proxy changed. proxy=" + proxy);
        List<AudioDeviceInfo> newDeviceList = null;
        synchronized (lock) {
            if (destroyed)
                return;

            // The proxy is stored on every API level, but from API 23 the headset is taken only
            // from connection-state events.
            bluetoothHeadsetProfile = proxy;
            if (Build.VERSION.SDK_INT >= 23)
                return;

            // A null proxy leaves the current headset unchanged.
            if (proxy == null)
                return;

            // With several connected devices, only the last one in the proxy's list becomes the
            // headset.
            final List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
            if (connectedDevices.isEmpty())
                return;

            bluetoothHeadsetBluetoothDevice = connectedDevices.get(connectedDevices.size() - 1);
            bluetoothHeadsetDevice = createBluetoothDevice(connectedDevices.get(connectedDevices.size() - 1));
            // updateCurrentDevice returns false only when getCurrentDevice gives null; only then
            // is the Bluetooth type marked active directly.
            if (!updateCurrentDevice()) {
                updateActiveState(bluetoothHeadsetDevice.type());
            }
            newDeviceList = refreshDeviceList();
        }

        if (newDeviceList != null) {
            notifyDeviceListChanged(newDeviceList);
        }
    }

    /**
     * Handle Bluetooth adapter power state changes
     */
    private void onBluetoothAdapterStateChanged(final BluetoothAdapterState state) {
        // Only the adapter going off drops the headset; turning on adds nothing until a connection
        // event or the proxy reports a device.
        if (destroyed)
            return;

        logger.i(TAG, "On Bluetooth adapter state changed. state=" + state);
        // TURNING_OFF is handled like OFF, so the headset leaves the list before the adapter is
        // fully off.
        switch (state.state()) {
            case TURNING_OFF:
            case OFF:
                List<AudioDeviceInfo> newDeviceList = null;
                synchronized (lock) {
                    if (destroyed)
                        return;

                    bluetoothHeadsetDevice = null;
                    updateCurrentDevice();
                    newDeviceList = refreshDeviceList();
                }
                if (newDeviceList != null) {
                    notifyDeviceListChanged(newDeviceList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle Bluetooth headset connection changes
     */
    private void onBluetoothHeadsetConnectionStateChanged(final BluetoothHeadsetConnectionState state) {
        // Connections replace the stored headset; disconnects clear it only when they describe
        // that same headset.
        if (destroyed)
            return;

        logger.i(TAG, "On Bluetooth headset connection state changed. state=" + state);
        switch (state.state()) {
            case DISCONNECTING:
            case DISCONNECTED:
                List<AudioDeviceInfo> newDeviceList = null;
                synchronized (lock) {
                    if (destroyed)
                        return;

                    // The event is turned into a device description so it can be compared with the
                    // stored one. createBluetoothDevice always uses ids 8 and 9, so two such
                    // headsets differ only by their BluetoothDevice. An event that carries a
                    // BluetoothDevice never matches a headset built from SCO ids, because the
                    // stored platform device is then null. When no headset is stored, every
                    // disconnect proceeds.
                    final AudioDeviceInfo deviceInfo;
                    if (state.bluetoothDevice() != null)
                        deviceInfo = createBluetoothDevice(state.bluetoothDevice());
                    else
                        deviceInfo = createBluetoothScoDeviceFromIds(state.sinkDevice(), state.sourceDevice());

                    // Ignore disconnection of a device other than the known one
                    if (bluetoothHeadsetDevice != null
                            && (deviceInfo.type() != bluetoothHeadsetDevice.type()
                            || deviceInfo.inputId() != bluetoothHeadsetDevice.inputId()
                            || deviceInfo.outputId() != bluetoothHeadsetDevice.outputId()
                            || (state.bluetoothDevice() != null
                            && !state.bluetoothDevice().equals(bluetoothHeadsetBluetoothDevice)))) {
                        // Breaking out of the switch also leaves the synchronized block, and
                        // newDeviceList stays null, so an ignored disconnect sends no
                        // notification.
                        break;
                    }

                    bluetoothHeadsetDevice = null;
                    updateCurrentDevice();
                    newDeviceList = refreshDeviceList();
                }
                if (newDeviceList != null) {
                    notifyDeviceListChanged(newDeviceList);
                }
                break;
            case CONNECTED:
                synchronized (lock) {
                    if (destroyed)
                        return;

                    // The newest connection replaces any earlier headset. The platform device is
                    // stored as null when the event has only SCO ids, which the disconnect match
                    // above relies on.
                    bluetoothHeadsetBluetoothDevice = state.bluetoothDevice();
                    if (state.bluetoothDevice() != null)
                        bluetoothHeadsetDevice = createBluetoothDevice(state.bluetoothDevice());
                    else
                        bluetoothHeadsetDevice = createBluetoothScoDeviceFromIds(state.sinkDevice(), state.sourceDevice());

                    if (!updateCurrentDevice()) {
                        // A new headset is active only if getCurrentDevice picks it, which needs
                        // SCO available, started and connected or connecting; otherwise the
                        // earlier device stays active.
                        updateActiveState(bluetoothHeadsetDevice.type());
                    }
                    newDeviceList = refreshDeviceList();
                }
                if (newDeviceList != null) {
                    notifyDeviceListChanged(newDeviceList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle Bluetooth SCO audio updates
     */
    private void onBluetoothScoAudioStateChanged(final BluetoothScoAudioState state) {
        if (destroyed)
            return;

        // Ignore the initial sticky broadcast
        if (state.isInitialStickyBroadcast())
            return;

        logger.i(TAG, "On Bluetooth SCO audio state changed. state=" + state);
        // These events change only the platform SCO flag, not the device slots; the resulting
        // route change is picked up by the next poll.
        switch (state.state()) {
            case CONNECTED:
                synchronized (lock) {
                    if (destroyed)
                        return;

                    // Start using Bluetooth SCO headset for communications only when SCO is connected
                    if (audioManagerHelper.isBluetoothScoStarted()) {
                        logger.d(TAG, "Request use of Bluetooth SCO headset for communications");
                        audioManagerHelper.setBluetoothScoOn(true);
                    }
                }
                break;
            case DISCONNECTED:
                logger.d(TAG, "Request turn off Bluetooth SCO headset for communications");
                synchronized (lock) {
                    if (destroyed)
                        return;

                    // Stop using Bluetooth SCO headset for communications when SCO is disconnected
                    if (audioManagerHelper.isBluetoothScoStarted()) {
                        audioManagerHelper.setBluetoothScoOn(false);
                        audioManagerHelper.stopBluetoothSco();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same flow as the wired handler; the USB slot is set as updateUsbDevice would set it.
     */
    private void onUsbDeviceChanged(final OsUsbDevice device) {
        if (destroyed)
            return;

        logger.i(TAG, "On USB device changed. device=" + device);
        List<AudioDeviceInfo> newDeviceList = null;
        synchronized (lock) {
            if (destroyed)
                return;

            if (device != null)
                usbDevice = createUsbDevice(device);
            else
                usbDevice = null;

            updateCurrentDevice();
            newDeviceList = refreshDeviceList();
        }

        if (newDeviceList != null) {
            notifyDeviceListChanged(newDeviceList);
        }
    }

    /** Monitor system audio route changes */
    private void monitorAudioRoute() {
        // Reconciles the active mark with the platform. getCurrentDevice reads the platform flags,
        // getActiveDevice reads the mark, and a mismatch moves the mark and may notify.
        if (destroyed)
            return;

        List<AudioDeviceInfo> newDeviceList = null;
        synchronized (lock) {
            if (destroyed)
                return;

            // getActiveDevice throws when no device is marked active. Catching it here keeps the
            // poll alive, since an exception escaping a scheduleWithFixedDelay task cancels all
            // later runs.
            try {
                final AudioDeviceInfo currentDevice = getCurrentDevice();
                final AudioDeviceInfo activeDevice = getActiveDevice();
                if (!activeDevice.equals(currentDevice)) {
                    logger.i(TAG, "Audio route change detected. New audio route " + currentDevice);
                    // With the earpiece always present, currentDevice is not null in practice; the
                    // check still guards updateActiveState.
                    if (currentDevice != null) {
                        updateActiveState(currentDevice.type());
                    }
                    newDeviceList = refreshDeviceList();
                }
            } catch (Exception e) {
                logger.e(TAG, e.toString());
            }
        }

        if (newDeviceList != null) {
            notifyDeviceListChanged(newDeviceList);
        }
    }

    /**
     * Builds the current list of audio devices available
     */
    private List<AudioDeviceInfo> buildDeviceList() {
        // The list has at most three entries. The first slot takes one of wired headset, wired
        // headphones, USB or earpiece, in that priority, followed by the speaker and then the
        // Bluetooth headset. For example, headphones plus USB gives [headphones, speaker], though
        // setAudioRoute can still route to the USB device.
        final List<AudioDeviceInfo> deviceList = Utils.emptyList();
        // add wired headset or wired headphones or USB earpiece device in the first place
        if (wiredHeadsetDevice != null) {
            // Wired headset device
            deviceList.add(wiredHeadsetDevice);
        } else if (wiredHeadphonesDevice != null) {
            // Wired headphones device
            deviceList.add(wiredHeadphonesDevice);
        } else if (usbDevice != null) {
            // USB device
            deviceList.add(usbDevice);
        } else if (builtInEarpieceDevice != null) {
            // Built-in receiver device
            deviceList.add(builtInEarpieceDevice);
        }
        // Built-in speaker device
        if (builtInSpeakerDevice != null)
            deviceList.add(builtInSpeakerDevice);
        // Add bluetooth device if available
        if (bluetoothHeadsetDevice != null)
            deviceList.add(bluetoothHeadsetDevice);

        // The copy detaches the list from the live slot objects, so later setIsActive calls do not
        // alter lastDeviceList and an active-state change still shows up as a difference in
        // refreshDeviceList.
        return Utils.deepCopy(deviceList);
    }

    /**
     * Notify all observers of a device list update.
     *
     * Does nothing once the AudioDevicesManager is destroyed. <br>
     */
    private void notifyDeviceListChanged(List<AudioDeviceInfo> newDeviceList) {
        // A null list means nothing changed, matching refreshDeviceList's return value.
        if (destroyed)
            return;
        if (newDeviceList == null)
            return;

        // An exception from an observer is logged and swallowed so the executor thread running the
        // handler or poll continues.
        try {
            logger.d(TAG, "Notify a change of device list");
            super.notifyOnEvent(newDeviceList);
        } catch (Exception e) {
            // Ensure thread does not collapse if a callback causes an exception
            Log.w(TAG, e);
        }
    }

    /** Update and return the list of audio device if changed. */
    private List<AudioDeviceInfo> refreshDeviceList() {
        // Rebuild the device List
        final List<AudioDeviceInfo> newDeviceList = buildDeviceList();
        // Check if there is a difference in device list
        if (!newDeviceList.equals(lastDeviceList)) {
            logger.d(TAG, "Device list changed.\nNew list: " + newDeviceList + "\nOld list: "+ lastDeviceList);
            // After this, an identical rebuild returns null. Callers must notify with the returned
            // list themselves, after leaving the lock.
            lastDeviceList = newDeviceList;
            return newDeviceList;
        } else {
            return null;
        }
    }

    /**
     * Maps a route, given as a device type value, to its slot. The result is null for absent
     * devices and for any other type.
     */
    private AudioDeviceInfo getDeviceForRoute(int route) {
        switch (route) {
            case AUDIO_DEVICE_EARPIECE:
                return builtInEarpieceDevice;
            case AUDIO_DEVICE_LOUDSPEAKER:
                return builtInSpeakerDevice;
            case AUDIO_DEVICE_WIRED_HEADSET:
                return wiredHeadsetDevice;
            case AUDIO_DEVICE_WIRED_HEADPHONES:
                return wiredHeadphonesDevice;
            case AUDIO_DEVICE_BLUETOOTH_SCO:
                return bluetoothHeadsetDevice;
            case AUDIO_DEVICE_USB_HEADSET:
                return usbDevice;
            default:
                return null;
        }
    }

    /**
     * The platform route is inferred by priority: the speakerphone flag, then Bluetooth when all
     * three SCO checks pass, then wired headset, headphones, USB and earpiece. For example,
     * speakerphone on with a headset plugged gives the speaker. Because the earpiece slot is
     * always filled, the result is never null after initDevices.
     */
    private AudioDeviceInfo getCurrentDevice() {
        if (audioManagerHelper.isSpeakerphoneOn())
            return builtInSpeakerDevice;
        else if (bluetoothHeadsetDevice != null
                && audioManagerHelper.isBluetoothScoAvailableOffCall()
                && audioManagerHelper.isBluetoothScoStarted()
                && audioManagerHelper.isBluetoothScoConnectedOrConnecting())
            return bluetoothHeadsetDevice;
        else if (wiredHeadsetDevice != null)
            return wiredHeadsetDevice;
        else if (wiredHeadphonesDevice != null)
            return wiredHeadphonesDevice;
        else if (usbDevice != null)
            return usbDevice;
        else
            return builtInEarpieceDevice;
    }

    /**
     * Returns the first device marked active in a fixed scan order, which differs from
     * getCurrentDevice's priority. It throws rather than return null, which monitorAudioRoute
     * catches.
     */
    private AudioDeviceInfo getActiveDevice() {
        if (builtInEarpieceDevice != null && builtInEarpieceDevice.isActive())
            return builtInEarpieceDevice;
        else if (builtInSpeakerDevice != null && builtInSpeakerDevice.isActive())
            return builtInSpeakerDevice;
        else if (wiredHeadsetDevice != null && wiredHeadsetDevice.isActive())
            return wiredHeadsetDevice;
        else if (wiredHeadphonesDevice != null && wiredHeadphonesDevice.isActive())
            return wiredHeadphonesDevice;
        else if (bluetoothHeadsetDevice != null && bluetoothHeadsetDevice.isActive())
            return bluetoothHeadsetDevice;
        else if (usbDevice != null && usbDevice.isActive())
            return usbDevice;
        else
            throw new IllegalStateException("No device is selected. The state is not allowed.");
    }

    /**
     * Every present device whose type equals route becomes active and all others inactive. Because
     * each slot has a distinct type, at most one device ends up active. For example, route 3
     * activates only the wired headset.
     */
    private void updateActiveState(int route) {
        if (builtInEarpieceDevice != null)
            builtInEarpieceDevice.setIsActive(builtInEarpieceDevice.type() == route);
        if (builtInSpeakerDevice != null)
            builtInSpeakerDevice.setIsActive(builtInSpeakerDevice.type() == route);
        if (wiredHeadsetDevice != null)
            wiredHeadsetDevice.setIsActive(wiredHeadsetDevice.type() == route);
        if (wiredHeadphonesDevice != null)
            wiredHeadphonesDevice.setIsActive(wiredHeadphonesDevice.type() == route);
        if (bluetoothHeadsetDevice != null)
            bluetoothHeadsetDevice.setIsActive(bluetoothHeadsetDevice.type() == route);
        if (usbDevice != null)
            usbDevice.setIsActive(usbDevice.type() == route);
    }

    /** Update the current audio device used to match the state of the underlying platform */
    private boolean updateCurrentDevice() {
        // Marks the device chosen by getCurrentDevice as active and returns true. It returns false
        // only when there is no current device, leaving all marks untouched.
        logger.d(TAG, "Setting current device");
        AudioDeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            logger.d(TAG, "Current device is: " + currentDevice.toString());
            updateActiveState(currentDevice.type());
            return true;
        }
        return false;

    }

    @Override
    public String toString() {
        return "AudioDevicesManager{" +
                "mToken=" + token +
                ", mExecutor=" + executor +
                ", mOsAudioManagerHelper=" + audioManagerHelper +
                ", mOsBluetoothHelper=" + bluetoothHelper +
                ", mMonitorAudioRouteTask=" + monitorTask +
                ", mBluetoothHeadsetProfile=" + bluetoothHeadsetProfile +
                ", mBuiltInEarpieceDevice=" + builtInEarpieceDevice +
                ", mBuiltInSpeakerDevice=" + builtInSpeakerDevice +
                ", mWiredHeadsetDevice=" + wiredHeadsetDevice +
                ", mWiredHeadphonesDevice=" + wiredHeadphonesDevice +
                ", mBluetoothHeadsetDevice=" + bluetoothHeadsetDevice +
                ", mUsbDevice=" + usbDevice +
                ", mLastDeviceList=" + lastDeviceList +
                ", mDestroyed=" + destroyed +
                '}';
    }

    // Create Device Objects

    private static AudioDeviceInfo createEarpieceDevice() {
        // Fixed ids 1 and 2 are used when no platform ids are available; both layouts are mono.
        return new AudioDeviceInfo()
                .setName("Earpiece")
                .setType(AUDIO_DEVICE_EARPIECE)
                .setInputId(1)
                .setOutputId(2)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    /**
     * Input comes from the built-in microphone and output from the earpiece, the reverse of the
     * parameter order.
     */
    private static AudioDeviceInfo createEarpieceDeviceFromIds(android.media.AudioDeviceInfo earpieceDevice, android.media.AudioDeviceInfo microphoneDevice) {
        return new AudioDeviceInfo()
                .setName("Earpiece")
                .setType(AUDIO_DEVICE_EARPIECE)
                .setInputId(microphoneDevice.getId())
                .setOutputId(earpieceDevice.getId())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    /**
     * Fixed ids 3 and 4, distinct from the earpiece's 1 and 2.
     */
    private static AudioDeviceInfo createSpeakerphoneDevice() {
        return new AudioDeviceInfo()
                .setName("Speakerphone")
                .setType(AUDIO_DEVICE_LOUDSPEAKER)
                .setInputId(3)
                .setOutputId(4)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    /**
     * The speaker shares the microphone's id as input with the earpiece built in initDevices.
     */
    private static AudioDeviceInfo createSpeakerphoneDeviceFromIds(android.media.AudioDeviceInfo speakerDevice, android.media.AudioDeviceInfo microphoneDevice) {
        return new AudioDeviceInfo()
                .setName("Speakerphone")
                .setType(AUDIO_DEVICE_LOUDSPEAKER)
                .setInputId(microphoneDevice.getId())
                .setOutputId(speakerDevice.getId())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    /**
     * The name comes from the platform device, but every headset built here gets ids 8 and 9, so
     * the connection handler must compare BluetoothDevice objects to tell two of them apart.
     */
    private static AudioDeviceInfo createBluetoothDevice(final BluetoothDevice device) {
        return new AudioDeviceInfo()
                .setName(device.getName())
                .setType(AUDIO_DEVICE_BLUETOOTH_SCO)
                .setInputId(8)
                .setOutputId(9)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    /**
     * The name is taken from the sink's product name. Input uses the source's id and output the
     * sink's, so both devices must be non-null.
     */
    private static AudioDeviceInfo createBluetoothScoDeviceFromIds(android.media.AudioDeviceInfo sinkDevice, android.media.AudioDeviceInfo sourceDevice) {
        return new AudioDeviceInfo()
                .setName(sinkDevice.getProductName().toString())
                .setType(AUDIO_DEVICE_BLUETOOTH_SCO)
                .setInputId(sourceDevice.getId())
                .setOutputId(sinkDevice.getId())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    /**
     * The type is chosen from the microphone flag the same way as in updateWiredHeadsetDevice, so
     * the device always matches the slot it is stored in. Output is two-channel stereo.
     */
    private static AudioDeviceInfo createWiredDevice(final WiredHeadsetPlugState state) {
        return new AudioDeviceInfo()
                .setType(state.hasMicrophone() ? AUDIO_DEVICE_WIRED_HEADSET : AUDIO_DEVICE_WIRED_HEADPHONES)
                .setName(state.getName())
                .setInputId(state.getInputDeviceId())
                .setOutputId(state.getOutputDeviceId())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(2, AudioFormat.CHANNEL_OUT_STEREO));
    }

    /**
     * Unlike the other devices, USB entries also carry vendor and product ids, so two USB devices
     * with the same name can still differ.
     */
    private static AudioDeviceInfo createUsbDevice(final OsUsbDevice device) {
        return new AudioDeviceInfo()
                .setType(AUDIO_DEVICE_USB_HEADSET)
                .setName(device.getProductName())
                .setInputId(device.getInputId())
                .setOutputId(device.getOutputId())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo().new ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo().new ChannelLayout(2, AudioFormat.CHANNEL_OUT_STEREO))
                .setVendorId(device.getVendorId())
                .setProductId(device.getProductId());
    }
}
