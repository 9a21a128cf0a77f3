/*
 * Reports the connected USB audio device, either on demand or through an observer as devices come
 * and go. On API 23 and later it reads AudioManager's device list and registers an
 * AudioDeviceCallback. On older systems it listens for USB audio plug, attach and detach intents
 * through IntentReceivers, grouped under a caller's stop token. Each path builds an OsUsbDevice,
 * with vendor and product IDs taken from a UsbManager device that has an audio streaming
 * interface, and hands it, or null on removal, to observer.onEvent. Only one audio callback is
 * held at a time, and stopObserve undoes both kinds of registration.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public class OsUsbHelper {

    /**
     * Log instance to print.
     */
    private final NLog log;

    /**
     * Queried by findUsbAudioDevice for the attached USB devices; fetched once in the constructor.
     */
    private UsbManager usbManager = null;

    /**
     * Null until the first observeUsbDeviceState call on API 23 and later; each later call
     * cancels, unregisters and replaces it.
     */
    private UsbAudioCallback audioCallback = null;

    /**
     * Audio manage to get information with.
     */
    private final AudioManager audioManager;

    /**
     * Holds the intent registrations of the pre-API-23 path under their stop tokens, so
     * stopObserve can drop them by token.
     */
    private final IntentReceivers intentReceivers;
    private final Context context;

    /**
     * Turns AudioManager add and remove notifications into observer events posted on the caller's
     * executor, so the observer never runs on the callback thread.
     */
    class UsbAudioCallback extends AudioDeviceCallback {
        UsbAudioCallback(Observer<OsUsbDevice> observer, Executor executor) {
            this.observer = observer;
            this.executor = executor;
            this.cancelled = false;
        }

        /**
         * Only blocks future posts; events already handed to the executor still reach the
         * observer.
         */
        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            // The whole batch is scanned, so with several USB entries the last source and the last
            // sink seen are the ones reported; the IDs stay 0 when no UsbManager device qualifies.
            AudioDeviceInfo outputInfo = null, inputInfo = null;
            boolean hasSource = false, hasSink = false;
            int productId = 0, vendorId = 0;

            for (AudioDeviceInfo ai : addedDevices) {
                int type = ai.getType();

                if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    if (ai.isSource()) {
                        hasSource = true;
                        inputInfo = ai;
                    }
                    if (ai.isSink()) {
                        hasSink = true;
                        outputInfo = ai;
                        String productInput = outputInfo.getProductName().toString();
                    }

                    // The lookup ignores ai and returns the first UsbManager device with an audio
                    // streaming interface, so the IDs come from that device.
                    UsbDevice usbDevice = findUsbAudioDevice();
                    if (usbDevice != null) {
                        productId = usbDevice.getProductId();
                        vendorId = usbDevice.getVendorId();
                    }
                }
            }

            // An event is posted only when a USB sink was found, so a batch holding only a USB
            // microphone produces none. With no source, inputInfo is null and the built device has
            // empty capture arrays and hasSource false.
            if (hasSink && hasSource) {
                final OsUsbDevice finalDevice = OsUsbDevice.getUsbAudioDevice(outputInfo, inputInfo, productId, vendorId);
                // The device is built here, on the callback thread, before posting; only the
                // observer call runs on the executor.
                if (!cancelled) {
                    executor.execute(Task.create("OsUsbHelper: onAudioDevicesAdded", () -> notifyDeviceWithSource(finalDevice)));
                }
            } else if (hasSink && !hasSource) {
                final OsUsbDevice finalDevice = OsUsbDevice.getUsbAudioDevice(outputInfo, inputInfo, productId, vendorId);
                if (!cancelled) {
                    executor.execute(Task.create("OsUsbHelper: onAudioDevicesAdded", () -> notifyDevice(finalDevice)));
                }
            }
        }

        private void notifyDeviceWithSource(OsUsbDevice finalDevice) {
            observer.onEvent(finalDevice);
        }

        private void notifyDevice(OsUsbDevice finalDevice) {
            observer.onEvent(finalDevice);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            // Each removed USB sink posts its own null event, so a batch with two sinks notifies
            // twice; removals of sources only are ignored.
            for (AudioDeviceInfo ai : removedDevices) {
                int type = ai.getType();

                if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    if (ai.isSink()) {
                        if (!cancelled) {
                            executor.execute(Task.create("OsUsbHelper: onAudioDevicesRemoved", () -> notifyDeviceRemoved()));
                        }
                    }
                }
            }
        }

        private void notifyDeviceRemoved() {
            observer.onEvent(null);
        }

        private Observer<OsUsbDevice> observer;
        private Executor executor;
        private boolean cancelled;
    }

    /**
     * Construct
     * @param context The context
     * @param log The log instance to print with.
     */
    public OsUsbHelper(Context context, NLog log) {
        // Context and log must be non-null, or construction fails with NullPointerException.
        this.context = Objects.requireNonNull(context);

        this.log = Objects.requireNonNull(log);
        this.log.i("OsUsbHelper", "Creating Usb Helper");

        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.intentReceivers = new IntentReceivers(context);
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Get the connected usb audio device from the audio inputs / outputs
     *
     * @return an Usb Device object (or null if none is found).
     */
    public OsUsbDevice getUsbDevice() {
        // Applies the same selection as onAudioDevicesAdded to every device the AudioManager
        // currently lists; below API 23 it returns null without looking.
        AudioDeviceInfo outputInfo = null;
        AudioDeviceInfo inputInfo = null;
        boolean hasSource = false, hasSink = false;
        int productId = 0, vendorId = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] adi = this.audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo ai : adi) {
                int type = ai.getType();

                if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    if (ai.isSource()) {
                        hasSource = true;
                        inputInfo = ai;
                    }
                    if (ai.isSink()) {
                        hasSink = true;
                        outputInfo = ai;
                        String productInput = outputInfo.getProductName().toString(); // This is the actual ProductName.
                    }

                    UsbDevice usbDevice = findUsbAudioDevice();
                    if (usbDevice != null) {
                        productId = usbDevice.getProductId();
                        vendorId = usbDevice.getVendorId();
                    }
                }
            }

            if (hasSink && hasSource) {
                return OsUsbDevice.getUsbAudioDevice(outputInfo, inputInfo, productId, vendorId);
            } else if (hasSink && !hasSource) {
                return OsUsbDevice.getUsbAudioDevice(outputInfo, inputInfo, productId, vendorId);
            }
        }

        return null;
    }

    /**
     * All three arguments must be non-null. The stop token keys only the intent registrations; on
     * API 23 and later it is checked but not stored.
     */
    public void observeUsbDeviceState(final Object stopToken,
                                      final Observer<OsUsbDevice> observer, final Executor executor) {
        Objects.requireNonNull(stopToken);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.audioCallback != null) {
                this.audioCallback.cancel();
                this.audioManager.unregisterAudioDeviceCallback(this.audioCallback);
            }
            this.audioCallback = new UsbAudioCallback(observer, executor);
            this.audioManager.registerAudioDeviceCallback(this.audioCallback, null);
        } else {
            // When register returns an intent for the plug action, it is dispatched at once with
            // isSticky false, so the observer learns the current state before any new broadcast
            // arrives.
            Intent intent = this.intentReceivers.register(stopToken,
                "android.media.action.USB_AUDIO_DEVICE_PLUG",
                (receivedIntent, isSticky) -> onPlugIntent(observer, receivedIntent, isSticky), executor);
            if (intent != null) {
                dispatchIntent(observer, intent, false);
            }
            this.intentReceivers.register(stopToken,
                UsbManager.ACTION_USB_DEVICE_DETACHED,
                (receivedIntent, isSticky) -> onDeviceDetached(observer, receivedIntent, isSticky), executor);
            this.intentReceivers.register(stopToken,
                UsbManager.ACTION_USB_DEVICE_ATTACHED,
                (receivedIntent, isSticky) -> onDeviceAttached(observer, receivedIntent, isSticky), executor);
        }
    }

    private void onPlugIntent(Observer<OsUsbDevice> observer, Intent intent, boolean isSticky) {
        dispatchIntent(observer, intent, isSticky);
    }

    /**
     * Detach broadcasts for USB devices without an audio streaming interface are ignored.
     */
    private void onDeviceDetached(Observer<OsUsbDevice> observer, Intent intent, boolean isSticky) {
        UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (!hasAudioStreamingInterface(d)) {
            return;
        }

        // The remaining USB audio device is reported, or null when none remains.
        dispatchDevice(observer, findUsbAudioDevice());
    }

    /**
     * The attached device itself is reported, converted by
     * OsUsbDevice.getUsbAudioDevice(UsbDevice), which fills in fixed rates and channel counts.
     */
    private void onDeviceAttached(Observer<OsUsbDevice> observer, Intent intent, boolean isSticky) {
        UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (!hasAudioStreamingInterface(d)) {
            return;
        }

        dispatchDevice(observer, d);
    }

    /**
     * Convert an audio device type to a string.
     * @param type The type
     * @return The type name.
     */
    public static String typeToString(int type) {
        // A type not matched here falls through to the generic form, so 99 gives "Undefined(99)".
        switch (type) {
            case AudioDeviceInfo.TYPE_UNKNOWN:
                return "TYPE_UNKNOWN(" + AudioDeviceInfo.TYPE_UNKNOWN + ")";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "TYPE_BUILTIN_EARPIECE(" + AudioDeviceInfo.TYPE_BUILTIN_EARPIECE + ")";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "TYPE_BUILTIN_SPEAKER(" + AudioDeviceInfo.TYPE_BUILTIN_SPEAKER + ")";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "TYPE_WIRED_HEADSET(" + AudioDeviceInfo.TYPE_WIRED_HEADSET + ")";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "TYPE_WIRED_HEADPHONES(" + AudioDeviceInfo.TYPE_WIRED_HEADPHONES + ")";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "TYPE_BLUETOOTH_SCO(" + AudioDeviceInfo.TYPE_BLUETOOTH_SCO + ")";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "TYPE_BUILTIN_MIC(" + AudioDeviceInfo.TYPE_BUILTIN_MIC + ")";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "TYPE_TELEPHONY(" + AudioDeviceInfo.TYPE_TELEPHONY + ")";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "TYPE_USB_DEVICE(" + AudioDeviceInfo.TYPE_USB_DEVICE + ")";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "TYPE_USB_HEADSET(" + AudioDeviceInfo.TYPE_USB_HEADSET + ")";
        }
        return "Undefined(" + type + ")";
    }

    /**
     * Check if an UsbDevice has an audio streaming interface
     *
     * @param usbDev The UsbDevice to check
     * @return true if found a matching interface, otherwise false
     */
    private boolean hasAudioStreamingInterface(UsbDevice usbDev) {
        // Stops at the first interface of class 1 and subclass 2; a device with no interfaces
        // gives false.
        boolean seemsSupportedDevice = false;
        int ifaceCount = usbDev.getInterfaceCount();
        for (int ifaceCounter = 0; ifaceCounter < ifaceCount; ++ifaceCounter) {
            UsbInterface usbIface = usbDev.getInterface(ifaceCounter);

            // Audio class (1), AudioStreaming subclass (2).
            if (usbIface.getInterfaceClass() == 1) {
                if (usbIface.getInterfaceSubclass() == 2) {
                    seemsSupportedDevice = true;
                    break;
                }
            }
        }

        return seemsSupportedDevice;
    }

    /**
     * Search for a supported USbAudioDevice, for return it.
     *
     * @return The UsbDevice that supports USB Audio
     */
    private UsbDevice findUsbAudioDevice() {
        // Before Lollipop no lookup is made and no device is reported.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        // A NullPointerException from the lookup is treated the same as finding no device.
        Map<String, UsbDevice> usbDevs = null;
        try {
            usbDevs = this.usbManager.getDeviceList();
        } catch (NullPointerException e) {
            return null;
        }
        // When several devices qualify, the map's iteration order decides which one is returned.
        for (UsbDevice currDev : usbDevs.values()) {
            if (hasAudioStreamingInterface(currDev)) {
                return currDev;
            }
        }

        return null;
    }

    /**
     * A null device is reported as null; any other is converted with fixed capability values
     * before the observer sees it.
     */
    private void dispatchDevice(Observer<OsUsbDevice> observer, UsbDevice d) {
        if (d == null) {
            observer.onEvent(null);
        } else {
            OsUsbDevice usbDev = OsUsbDevice.getUsbAudioDevice(d);
            if (usbDev != null) {
                if (usbDev.getProductName() != null) {
                    usbDev.getProductName();
                }
            }

            observer.onEvent(usbDev);
        }
    }

    private void dispatchIntent(Observer<OsUsbDevice> observer, Intent intent, boolean isSticky) {
        // Missing extras read as -1 for the numbers and false for the flags.
        int usbState = intent.getIntExtra("state", -1);
        int usbCard = intent.getIntExtra("card", -1);
        int usbDevice = intent.getIntExtra("device", -1);
        boolean hasPlayback = intent.getBooleanExtra("hasPlayback", false);
        boolean hasCapture = intent.getBooleanExtra("hasCapture", false);

        String devPath = "";
        if (usbCard != -1 || usbDevice != -1) {
            devPath = "card=" + usbCard + ";device=" + usbDevice;
        }

        // Intents without playback are dropped whatever their state, so an unplug with hasPlayback
        // false produces no event.
        if (!hasPlayback) {
            return;
        }

        // States other than 0 and 1, including a missing state read as -1, produce no event.
        switch (usbState) {
            case 0: // unplugged
            {
                observer.onEvent(null);
                break;
            }
            case 1: { // plugged
                // Both indices are needed to locate the stream file; for example card 1 and device
                // 0 read /proc/asound/card1/stream0 and /proc/asound/card1/usbid. A plugged intent
                // lacking either sends nothing.
                if (usbCard != -1 && usbDevice != -1) {
                    OsUsbDevice retval = OsUsbDevice.getUsbAudioDevice(usbCard, usbDevice);
                    if (retval != null) {
                        if (retval.getProductName() != null) {
                            retval.getProductName();
                        }

                        // If the stream file's capture data disagrees with the hasCapture extra,
                        // an AssertionError is thrown on the dispatching thread and the observer
                        // is not called.
                        if (retval.hasSource() != hasCapture) {
                            throw new AssertionError();
                        }
                    }
                    // retval is null when the stream file is absent or reading fails, and that
                    // null is passed on.
                    observer.onEvent(retval);
                }

                break;
            }
        }
    }

    /**
     * Removes every intent registration held for this token; on API 23 and later it also cancels
     * and unregisters the current audio callback, whatever the token.
     */
    public synchronized void stopObserve(Object stopToken) {
        Objects.requireNonNull(stopToken);
        this.intentReceivers.unregister(stopToken);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.audioCallback.cancel();
            this.audioManager.unregisterAudioDeviceCallback(this.audioCallback);
        }
    }
}
