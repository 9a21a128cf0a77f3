package com.zalsalin.voice.devicemanagement.common;

import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * USB audio device description: ids, names and the channel counts and rates for playback and
 * capture. Instances come only from the static factories, and the arrays can be null when a /proc
 * stream section is missing.
 */
public class OsUsbDevice {
    /**
     * Input in OS naming scheme
     */
    private int inputId;

    /**
     * Output in OS naming scheme
     */
    private int outputId;

    /**
     * Vendor ID - Usually passed as string in input for vendor/product ids.
     */
    private int vendorId;

    /**
     * Product ID - Usually passed as string in input for vendor/product ids.
     */
    private int productId;

    /**
     * Product Revision ID - A number identifying the revision of the device.
     */
    private short deviceRevision;

    /**
     * Manufacturer Name - Usually provided by operating system for usb devices.
     */
    private String manufacturerName;

    /**
     * Product Name. This is the human understandable name for the product. E.g. E6 Audio Driver
     */
    private String productName;

    /**
     * Boolean indicating if this device has a valid source capturing device (e.g. microphone)
     */
    private boolean sourceAvailable;

    /**
     * Array of Playback Channel Counts supported by this USB Device.
     */
    private int[] playbackChannels;

    /**
     * Array of Playback rates supported by this USB Device.
     */
    private int[] playbackRates;

    /**
     * Array of Capture Channel Counts supported by this USB Device.
     */
    private int[] captureChannels;

    /**
     * Array of Capture Rates supported by this USB Device.
     */
    private int[] captureRates;

    /**
     * Construct the usb device, which inits the values to some default.
     */
    private OsUsbDevice() {
        // Ids stay 0 unless a factory sets them; 0 is also what the AudioDeviceInfo factory stores
        // for an absent input.
        this.inputId = 0;
        this.outputId = 0;
        this.sourceAvailable = false;
    }

    /**
     * Get the input index
     * @return the input index
     */
    public int getInputId() {
        return this.inputId;
    }

    /**
     * Get the output index
     * @return the output index
     */
    public int getOutputId() {
        return this.outputId;
    }

    /**
     * Get the channel count list of the sound output
     * @return the channel count list
     */
    public int[] getPlaybackChannels() {
        // Returns the held array itself; null for a device read from /proc without a Playback
        // section.
        return this.playbackChannels;
    }

    /**
     * Get the rate list of the sound output
     * @return the rate list
     */
    public int[] getPlaybackRates() {
        return this.playbackRates;
    }

    /**
     * Get the channel count list of the sound input
     * @return the channel count list
     */
    public int[] getCaptureChannels() {
        return this.captureChannels;
    }

    /**
     * Get the rate list of the sound input
     * @return the rate list
     */
    public int[] getCaptureRates() {
        return this.captureRates;
    }

    /**
     * Get the vendor id, may be 0 when unknown
     * @return the vendor id
     */
    public int getVendorId() {
        return this.vendorId;
    }

    /**
     * Get the product id, may be 0 when unknown
     * @return the product id
     */
    public int getProductId() {
        return this.productId;
    }

    /**
     * Get the device's revision
     * @return the device revision
     */
    public short getDeviceRevision() {
        return this.deviceRevision;
    }

    /**
     * Set the Device's revision
     * @param deviceRevision The device's revision
     */
    public void setDeviceRevision(short deviceRevision) {
        this.deviceRevision = deviceRevision;
    }

    /**
     * Get the manufacturer name
     * @return the manufacturer name
     */
    public String getManufacturerName() {
        return this.manufacturerName;
    }

    /**
     * Get the product name
     * @return the product name
     */
    public String getProductName() {
        return this.productName;
    }

    /**
     * Check if the device has an input / capture source available
     * @return true if available, otherwise false
     */
    public boolean hasSource() {
        return this.sourceAvailable;
    }

    /**
     * Get a usb audio device on a given card and device number, by reading
     * the alsa usb stream and usbid files to get the device info
     *
     * @param card   index of card to retrieve
     * @param device index of device to retrieve
     * @return The selected usb audio device
     */
    public static OsUsbDevice getUsbAudioDevice(int card, int device) {
        // Card 1, device 0 reads /proc/asound/card1/stream0; a missing file yields null.
        String USB_STREAM_PATH = "/proc/asound/card" + card + "/stream" + device;
        File streamFile = new File(USB_STREAM_PATH);
        if (!streamFile.exists()) {
            return null;
        }

        OsUsbDevice retcard = new OsUsbDevice();
        try (BufferedReader reader = new BufferedReader(new FileReader(streamFile))) {
            String line;
            int pos, pos2;
            String mfrName = null;
            String prodName = null;
            int[] captureRates = null;
            int[] captureChannels = null;
            int[] playbackRates = null;
            int[] playbackChannels = null;

            // Manufacturer is the text before the first space, product the text between it and "
            // at": "Foo Bar Mic at usb-x" gives "Foo" and "Bar Mic". Without " at" both stay null.
            line = reader.readLine();
            if (line != null) {
                pos = line.indexOf(" ");
                if (pos != -1) {
                    pos2 = line.indexOf(" at");
                    if (pos2 > pos) {
                        mfrName = line.substring(0, pos);
                        prodName = line.substring(pos + 1, pos2);
                    }
                }
            }
            /* loop over the streams */
            while ((line = reader.readLine()) != null) {
                // The inner loop consumes lines up to the Rates line, so the outer loop resumes
                // after that section.
                pos = line.indexOf("Playback:");
                if (pos != -1) {
                    while ((line = reader.readLine()) != null) {
                        if (line.indexOf("Channels:") != -1) {
                            pos = line.indexOf(" ", line.indexOf("Channels:"));
                            try {
                                // "Channels: 2" gives {2}; only one count is kept and a later
                                // Playback section overwrites it. A non-numeric value is skipped.
                                playbackChannels = new int[]{Integer.parseInt(line.substring(pos + 1))};
                            } catch (NumberFormatException e) {
                                continue;
                            }
                        } else if (line.indexOf("Rates:") != -1) {
                            pos = line.indexOf(" ", line.indexOf("Rates:"));
                            // Gets the text after "Rates:", e.g. " 44100, 48000" becomes {44100,
                            // 48000}.
                            playbackRates = parseIntList(line.substring(pos));
                            break;
                        }
                    }
                } else if (line.indexOf("Capture:") != -1) {
                    while ((line = reader.readLine()) != null) {
                        if (line.indexOf("Channels:") != -1) {
                            pos = line.indexOf(" ", line.indexOf("Channels:"));
                            try {
                                captureChannels = new int[]{Integer.parseInt(line.substring(pos + 1))};
                            } catch (NumberFormatException e) {
                                continue;
                            }
                        } else {
                            pos = line.indexOf("Rates:");
                            if (pos != -1) {
                                pos = line.indexOf(" ", pos);
                                captureRates = parseIntList(line.substring(pos));
                                break;
                            }
                        }
                    }
                }
            }

            retcard.manufacturerName = mfrName;
            retcard.productName = prodName;
            retcard.captureChannels = captureChannels;
            retcard.captureRates = captureRates;
            retcard.playbackChannels = playbackChannels;
            retcard.playbackRates = playbackRates;
            // Capture counts as available only when both channels and rates were parsed.
            if (retcard.captureChannels != null && retcard.captureRates != null) {
                retcard.sourceAvailable = true;
            }

            reader.close();
        } catch (IOException e) {
            // Any read error discards the partly filled device.
            return null;
        }

        // The usbid file is optional; without it both ids stay 0.
        String USB_ID_PATH = "/proc/asound/card" + card + "/usbid";
        File usbidFile = new File(USB_ID_PATH);
        if (!usbidFile.exists()) {
            return retcard;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(usbidFile))) {
            int pos, vendorId, productId;
            String line = reader.readLine();
            if (line != null) {
                // The line is "vendor:product" in hex: "1234:abcd" gives 4660 and 43981.
                pos = line.indexOf(":");
                if (pos != -1) {
                    String vendorIdStr = line.substring(0, pos);
                    String productIdStr = line.substring(pos + 1);

                    try {
                        // An unparsable half becomes 0 without affecting the other half.
                        vendorId = Integer.parseInt(vendorIdStr, 16);
                    } catch (NumberFormatException e) {
                        vendorId = 0;
                    }
                    try {
                        productId = Integer.parseInt(productIdStr, 16);
                    } catch (NumberFormatException e) {
                        productId = 0;
                    }
                    retcard.vendorId = vendorId;
                    retcard.productId = productId;
                }
            }
            reader.close();
        } catch (IOException e) {
            // A read error here returns null even though the stream data was already parsed.
            return null;
        }
        return retcard;
    }

    /**
     * Retrieve USB Audio Device data related to a UsbDevice
     * @param usbDevice The Usb device
     * @return The usb audio device built from it.
     */
    public static OsUsbDevice getUsbAudioDevice(UsbDevice usbDevice) {
        // Capabilities are fixed, not queried: capture 2 channels at 32000 Hz, playback 2 at 48000
        // Hz. The ids stay 0 and hasSource stays false although capture arrays are set.
        OsUsbDevice retcard = new OsUsbDevice();
        int captureRates[] = {32000};
        int captureChannels[] = {2};
        int playbackRates[] = {48000};
        int playbackChannels[] = {2};

        // USB TODO: Get the capabilties of the device instead of static values?

        retcard.manufacturerName = usbDevice.getManufacturerName();
        retcard.productName = usbDevice.getProductName();
        retcard.captureChannels = captureChannels;
        retcard.captureRates = captureRates;
        retcard.playbackChannels = playbackChannels;
        retcard.playbackRates = playbackRates;
        retcard.vendorId = usbDevice.getVendorId();
        retcard.productId = usbDevice.getProductId();

        return retcard;
    }

    /**
     * Create an Usb device from input/output AudioDeviceInfo and corresponding deviceProductId / vid.
     * @param outputInfo The output audio device information
     * @param inputInfo The input audio device information
     * @param productId The product id
     * @param vendorId  The vendor id
     * @return The usb audio device
     */
    public static OsUsbDevice getUsbAudioDevice(AudioDeviceInfo outputInfo, AudioDeviceInfo inputInfo, int productId, int vendorId) {
        // outputInfo must be non-null. A null inputInfo means output only: empty capture arrays,
        // input id 0 and no source. The manufacturer is always empty here.
        OsUsbDevice retcard = new OsUsbDevice();
        retcard.outputId = outputInfo.getId();
        retcard.manufacturerName = "";
        retcard.productName = outputInfo.getProductName().toString();
        retcard.outputId = outputInfo.getId();
        if (inputInfo != null) {
            int srates[] = inputInfo.getChannelCounts();
            int rates[] = inputInfo.getSampleRates();
            // Empty lists reported by the OS fall back to 1 capture channel at 44100 Hz; playback
            // falls back to 2 channels at 44100 Hz.
            retcard.captureChannels = srates.length != 0 ? srates : new int[]{1};
            retcard.captureRates = rates.length != 0 ? rates : new int[]{44100};
            retcard.inputId = inputInfo.getId();
            retcard.sourceAvailable = true;
        } else {
            retcard.inputId = 0; // No input device.
            retcard.captureChannels = new int[]{};
            retcard.captureRates = new int[]{};
            retcard.sourceAvailable = false;
        }

        int srates[] = outputInfo.getChannelCounts();
        int rates[] = outputInfo.getSampleRates();
        retcard.playbackChannels = srates.length != 0 ? srates : new int[]{2};
        retcard.playbackRates = rates.length != 0 ? rates : new int[]{44100};
        retcard.vendorId = vendorId;
        retcard.productId = productId;
        return retcard;
    }

    /**
     * Parse a list of int from a textual representation.
     * @param _str The textual representation.
     * @return The list of integer.
     */
    private static int[] parseIntList(String _str) {
        int ints[];
        ArrayList<Integer> tmp = new ArrayList<Integer>();

        // Splits on space, comma, period and hyphen and drops non-integer tokens: "8000 - 48000"
        // gives {8000, 48000}, and an empty string gives an empty array.
        StringTokenizer st = new StringTokenizer(_str, " ,.-");
        while (st.hasMoreElements()) {
            try {
                int val = Integer.parseInt((String) st.nextElement());
                tmp.add(val);
                continue;
            } catch (NumberFormatException e) {
                continue;
            }
        }

        ints = new int[tmp.size()];
        for (int counter = 0; counter < tmp.size(); ++counter) {
            ints[counter] = tmp.get(counter);
        }
        return ints;
    }

    @Override
    public String toString() {
        return "USBDevice{" +
            "mManufacturer=" + this.manufacturerName +
            ", mName='" + this.productName + '\'' +
            ", mInputId='" + this.inputId + '\'' +
            ", mOutputId='" + this.outputId + '\'' +
            ", mHasSource=" + this.sourceAvailable +
            ", mCaptureChannels=" + Arrays.toString(this.captureChannels) +
            ", mCaptureRates=" + Arrays.toString(this.captureRates) +
            ", mPlaybackChannels=" + Arrays.toString(this.playbackChannels) +
            ", mPlaybackRates=" + Arrays.toString(this.playbackRates) +
            '}';
    }
}
