package com.zalsalin.voice.devicemanagement.devices;

import com.zalsalin.voice.devicemanagement.utils.Copyable;

import java.util.Objects;

/**
 * Represents one audio device in the system.
 */
public final class AudioDeviceInfo implements Copyable<AudioDeviceInfo> {
    private String name;
    private int type;
    private int inputId;
    private int outputId;
    private boolean active;
    private ChannelLayout inputChannelLayout;
    private ChannelLayout outputChannelLayout;
    private int vendorId;
    private int productId;

    /**
     * Creates a new {@code AudioDeviceInfo} object.
     * @param name device's name, must not be {@code null}
     * @param type device's type, one of type predefined in the class.
     * @param inputId device's input id.
     * @param outputId device's output id.
     * @param active status of device, {@code true} means active.
     * @param inputChannelLayout input stream channel layout.
     * @param outputChannelLayout output stream channel layout.
     * @param vendorId vendor id.
     * @param productId product id.
     */
    public AudioDeviceInfo(String name, int type, int inputId, int outputId, boolean active,
                    ChannelLayout inputChannelLayout, ChannelLayout outputChannelLayout, int vendorId, int productId) {
        // Only name is checked for null. The channel layouts may be null here, but equals and
        // hashCode then fail on them.
        this.name = Objects.requireNonNull(name);
        this.type = type;
        this.inputId = inputId;
        this.outputId = outputId;
        this.active = active;
        this.inputChannelLayout = inputChannelLayout;
        this.outputChannelLayout = outputChannelLayout;
        this.vendorId = vendorId;
        this.productId  = productId;
    }

    /**
     * Creates a new {@code AudioDeviceInfo} object with default values.
     */
    public AudioDeviceInfo() {}

    @Override
    public AudioDeviceInfo copy() {
        // The copy is shallow for the channel layouts: the same ChannelLayout objects are shared
        // with this instance, not copied. setName rejects null, so copying an instance whose name
        // was never set throws NullPointerException.
        return new AudioDeviceInfo()
                .setName(name)
                .setType(type)
                .setInputId(inputId)
                .setOutputId(outputId)
                .setIsActive(active)
                .setInputChannelLayout(inputChannelLayout)
                .setOutputChannelLayout(outputChannelLayout)
                .setVendorId(vendorId)
                .setProductId(productId);
    }

    /**
     * @return Returns the name of audio device.
     */
    public String name() {
        return name;
    }

    /**
     * @return the type of audio device, one of type predefined in the class.
     */
    public int type() {
        return type;
    }

    /**
     * @return the input id for an audio device.
     */
    public int inputId() {
        return inputId;
    }

    /**
     * @return the output id for an audio device.
     */
    public int outputId() {
        return outputId;
    }

    /**
     * @return {@code true} if audio device is active, {@code false} if the device is not active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @return {@code inputChannelLayout} input stream channel layout.
     */
    public ChannelLayout inputChannelLayout() {
        return inputChannelLayout;
    }

    /**
     * @return {@code outputChannelLayout} output stream channel layout.
     */
    public ChannelLayout outputChannelLayout() {
        return outputChannelLayout;
    }

    /**
     * @return {@code vendorId} vendor Id for an audio device
     */
    public int vendorId() {
        return vendorId;
    }

    /**
     * @return {@code productId} product Id for an audio device
     */
    public int productId() {
        return productId;
    }

    /**
     * Setters return this so calls can be chained, as copy() does. setName throws
     * NullPointerException on null, matching the constructor.
     */
    public AudioDeviceInfo setName(String name) {
        this.name = Objects.requireNonNull(name);
        return this;
    }

    public AudioDeviceInfo setType(int type) {
        this.type = type;
        return this;
    }

    public AudioDeviceInfo setInputId(int inputId) {
        this.inputId = inputId;
        return this;
    }

    public AudioDeviceInfo setOutputId(int outputId) {
        this.outputId = outputId;
        return this;
    }

    public AudioDeviceInfo setIsActive(boolean active) {
        this.active = active;
        return this;
    }

    public AudioDeviceInfo setInputChannelLayout(ChannelLayout inputChannelLayout) {
        this.inputChannelLayout = inputChannelLayout;
        return this;
    }

    public AudioDeviceInfo setOutputChannelLayout(ChannelLayout outputChannelLayout) {
        this.outputChannelLayout = outputChannelLayout;
        return this;
    }

    public AudioDeviceInfo setVendorId(int vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    public AudioDeviceInfo setProductId(int productId) {
        this.productId = productId;
        return this;
    }

    /**
     * TYPE_UNKNOWN is 0, the default int value, so an instance built with the no-argument
     * constructor reports an unknown type until setType is called.
     */
    public boolean isTypeUnknown() {
        return this.type == TYPE_UNKNOWN;
    }

    /**
     * Tells whether the device is an audio device port for on-device earpiece.
     *
     * @return {@code true} if this audio device is an audio device port for on-device earpiece,
     *         {@code false} if this audio device is not the device.
     */
    public boolean isTypeBuiltinEarpiece() {
        return this.type == TYPE_BUILTIN_EARPIECE;
    }

    /**
     * Tells whether the device is an audio device port for on-device speaker.
     *
     * @return {@code true} if this audio device is an audio device port for on-device speaker,
     *         {@code false} if this audio device is not the device.
     */
    public boolean isTypeBuiltinSpeaker() {
        return this.type == TYPE_BUILTIN_SPEAKER;
    }

    /**
     * Tells whether the device is a wired headset.
     *
     * @return {@code true} if this audio device is a wired headset, {@code false} if this
     *         audio device is not a wired headset.
     */
    public boolean isTypeWiredHeadset() {
        return this.type == TYPE_WIRED_HEADSET;
    }

    /**
     * Tells whether the device is some wired headphones.
     *
     * @return {@code true} if this audio device is a pair of wired headphones.
     *         {@code false} if this audio device is not headphones.
     */
    public boolean isTypeWiredHeadphones() {
        return this.type == TYPE_WIRED_HEADPHONES;
    }

    /**
     * Tells whether the device is Bluetooth SCO.
     *
     * @return {@code true} if this audio device is a Bluetooth SCO, {@code false}
     *         if this audio device is not a Bluetooth SCO.
     */
    public boolean isTypeBluetoothSco() {
        return this.type == TYPE_BLUETOOTH_SCO;
    }

    /**
     * Tells whether the device is USB device.
     *
     * @return {@code true} if this audio device is a USB Device, {@code false}
     *         if this audio device is not a USB Device.
     */
    public boolean isTypeUsbDevice() {
        return this.type == TYPE_USB_DEVICE;
    }


    /**
     * device unknown type
     */
    public static final int TYPE_UNKNOWN = 0x00;

    /**
    * Audio device port for on-device earpiece.
    */
    public static final int TYPE_BUILTIN_EARPIECE = 0x01;

    /**
     * Audio device port for on-device speaker.
     */
    public static final int TYPE_BUILTIN_SPEAKER = 0x02;

    /**
     * Wired headset.
     */
    public static final int TYPE_WIRED_HEADSET = 0x03;

    /**
     * Wired headphones.
     */
    public static final int TYPE_WIRED_HEADPHONES = 0x04;

    /**
     * Bluetooth SCO(Synchronous Connection-Oriented) audio device.
     */
    public static final int TYPE_BLUETOOTH_SCO = 0x07;

    /**
     * USB audio device.
     */
    public static final int TYPE_USB_DEVICE = 0x0B;

    /**
     * The type constants are not contiguous (0, 1, 2, 3, 4, 7, 11), so they must not be used as a
     * range or array index. The number is appended in decimal: typeToString(TYPE_USB_DEVICE) gives
     * "TYPE_USB_DEVICE(11)". Any other value, e.g. 5, gives "Undefined(5)" instead of throwing.
     */
    public static String typeToString(int type) {
        switch (type) {
            case TYPE_UNKNOWN:
                return "TYPE_UNKNOWN(" + TYPE_UNKNOWN + ")";
            case TYPE_BUILTIN_EARPIECE:
                return "TYPE_BUILTIN_EARPIECE(" + TYPE_BUILTIN_EARPIECE + ")";
            case TYPE_BUILTIN_SPEAKER:
                return "TYPE_BUILTIN_SPEAKER(" + TYPE_BUILTIN_SPEAKER + ")";
            case TYPE_WIRED_HEADSET:
                return "TYPE_WIRED_HEADSET(" + TYPE_WIRED_HEADSET + ")";
            case TYPE_WIRED_HEADPHONES:
                return "TYPE_WIRED_HEADPHONES(" + TYPE_WIRED_HEADPHONES + ")";
            case TYPE_BLUETOOTH_SCO:
                return "TYPE_BLUETOOTH_SCO(" + TYPE_BLUETOOTH_SCO + ")";
            case TYPE_USB_DEVICE:
                return "TYPE_USB_DEVICE(" + TYPE_USB_DEVICE + ")";
            default:
                return "Undefined(" + type + ")";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AudioDeviceInfo)) {
            return false;
        }
        AudioDeviceInfo a = (AudioDeviceInfo)o;
        // Expects name and both channel layouts to be set. The no-argument constructor leaves them
        // null, and a null name or input/output layout on this side throws here. Null channel
        // layouts on the other side compare as unequal.
        return name.equals(a.name)
                && type == a.type
                && inputId == a.inputId
                && outputId == a.outputId
                && active == a.active
                && inputChannelLayout.equals(a.inputChannelLayout)
                && outputChannelLayout.equals(a.outputChannelLayout)
                && vendorId == a.vendorId
                && productId == a.productId;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: it hashes the same nine fields, with the same non-null
        // requirement on name and layouts. The int arithmetic may overflow and wrap, which is
        // harmless for a hash. active adds 1 or 0.
        int result = 17;
        result = 31 * result + name.hashCode();
        result = 31 * result + type;
        result = 31 * result + inputId;
        result = 31 * result + outputId;
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + inputChannelLayout.hashCode();
        result = 31 * result + outputChannelLayout.hashCode();
        result = 31 * result + vendorId;
        result = 31 * result + productId;
        return result;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names. Anything parsing this
        // text depends on those labels.
        return "AudioDeviceInfo{" +
                "mName='" + name + '\'' +
                ", mType=" + typeToString(type) +
                ", mInputId=" + inputId +
                ", mOutputId=" + outputId +
                ", mIsActive=" + active +
                ", mInputChannelLayout=" + inputChannelLayout +
                ", mOutputChannelLayout=" + outputChannelLayout +
                ", mVendorId=" + vendorId +
                ", mProductId=" + productId +
                '}';
    }

    /**
     * Non-static inner class, so every instance is bound to an enclosing AudioDeviceInfo and must
     * be created through one, e.g. device.new ChannelLayout(2, mask). equals and hashCode ignore
     * that enclosing instance, so layouts from different devices with the same number and mask are
     * equal.
     */
    public final class ChannelLayout implements Copyable<ChannelLayout> {
        private int channelNumber;
        private int channelMask;

        public ChannelLayout(int channelNumber, int channelMask) {
            this.channelNumber = channelNumber;
            this.channelMask = channelMask;
        }

        /**
         * Copies the two fields of c. A null c throws NullPointerException.
         */
        public ChannelLayout(ChannelLayout c) {
            this.channelNumber = c.channelNumber;
            this.channelMask = c.channelMask;
        }

        public ChannelLayout() {
        }

        @Override
        public ChannelLayout copy() {
            return new ChannelLayout(channelNumber, channelMask);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ChannelLayout)) {
                return false;
            }
            ChannelLayout a = (ChannelLayout)o;
            return channelNumber == a.channelNumber
                    && channelMask == a.channelMask;
        }

        @Override
        public int hashCode() {
            // Hashes channelMask before channelNumber. The order only has to stay fixed, not match
            // equals. Example: mask 3, number 2 gives (17*31 + 3)*31 + 2 = 16432.
            int result = 17;
            result = 31 * result + channelMask;
            result = 31 * result + channelNumber;
            return result;
        }

        @Override
        public String toString() {
            return "ChannelLayout{" +
                    "mChannelNumber='" + channelNumber +
                    ", mChannelMask=" + channelMask +
                    '}';
        }
    }
};
