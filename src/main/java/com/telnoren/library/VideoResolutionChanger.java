/*
 * Drives one video track through MediaExtractor, a decoder, scale, an encoder and a MediaMuxer,
 * all held in fields the steps share. prepare picks the first video and audio tracks and
 * configures both codecs and the muxer. changeResolution then loops feeding samples, encoding each
 * decoded image and draining encoder output. The muxer starts only when the encoder reports its
 * output format. After that, copyAudio rewinds the same extractor for the audio, and release
 * closes everything.
 */
package com.telnoren.library;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes the video track of a file to a new resolution (H.264 in an MP4 container) and copies
 * its audio track unchanged. Frames are decoded to YUV images, scaled (nearest neighbour) and fed
 * to the encoder; {@link #prepareAndChangeResolution()} does the whole job on the calling thread.
 */
public class VideoResolutionChanger {
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue call waits at most 10 ms, so one pass of the loop never blocks long on one
     * codec.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Used when the input track gives no frame rate; it also feeds the bit rate formula.
     */
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * Asks the encoder for a key frame about every second.
     */
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Size of the single buffer audio samples are read into, so each sample must fit in 1 MiB.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final String inputPath;
    private final String outputPath;
    private final int outputWidth;
    private final int outputHeight;

    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private MediaFormat audioFormat;
    /**
     * Set when the encoder's output format arrives; -1 until then.
     */
    private int muxerVideoTrack = -1;
    private int muxerAudioTrack = -1;
    /**
     * True once muxer.start has run; it guards sample writes, the audio copy and muxer.stop.
     */
    private boolean muxerStarted;

    public VideoResolutionChanger(String inputPath, String outputPath, int outputWidth, int outputHeight) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        // the encoder takes even sizes only
        this.outputWidth = outputWidth & ~1;
        // Clearing the lowest bit rounds an odd size down, so 721 becomes 720 while 720 stays.
        this.outputHeight = outputHeight & ~1;
    }

    /**
     * The steps must run in this order, and release runs even when one throws, so codecs and files
     * are freed on failure.
     */
    public void prepareAndChangeResolution() throws IOException {
        try {
            prepare();
            changeResolution();
            copyAudio();
        } finally {
            release();
        }
    }

    private void prepare() throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(inputPath);
        // Keeps only the first video and the first audio track; later tracks of either kind and
        // tracks without a MIME type are ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime == null) {
                continue;
            }
            if (videoTrack < 0 && mime.startsWith("video/")) {
                videoTrack = i;
            } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                audioTrack = i;
            }
        }
        if (videoTrack < 0) {
            throw new IOException("No video track in " + inputPath);
        }
        MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
        if (audioTrack >= 0) {
            audioFormat = extractor.getTrackFormat(audioTrack);
        }

        int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;
        MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, outputWidth, outputHeight);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Bits per second are pixels times frame rate divided by 8, e.g. 1280×720 at 30 fps gives
        // 3,456,000.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, outputWidth * outputHeight * frameRate / 8);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        // Asks the decoder for flexible YUV 4:2:0, so getOutputImage returns planes that scale can
        // read.
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();

        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Rotation is kept as container metadata; the frames themselves are not turned.
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            muxer.setOrientationHint(inputFormat.getInteger(MediaFormat.KEY_ROTATION));
        }
    }

    /** Decodes every video sample, scales it and encodes it until the encoder reports the end. */
    private void changeResolution() {
        // Only the video track is selected, so readSampleData returns video samples alone.
        extractor.selectTrack(videoTrack);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean extractorDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        // Each pass feeds at most one sample, takes at most one decoded frame, then drains the
        // encoder; the loop ends only on the encoder's end-of-stream flag.
        while (!encoderDone) {
            if (!extractorDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means no samples are left; an empty buffer with the end flag
                    // tells the decoder to flush.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        extractorDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decoderDone) {
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (info.size > 0) {
                        encodeFrame(decoder.getOutputImage(outIndex), info.presentationTimeUs);
                    }
                    // Released after encodeFrame has copied the image, with render false since
                    // there is no surface.
                    decoder.releaseOutputBuffer(outIndex, false);
                    if (last) {
                        // The decoder's end is passed on as an empty end-of-stream input, which
                        // later ends the loop through drainEncoder.
                        int encIndex = dequeueEncoderInput();
                        encoder.queueInputBuffer(encIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        decoderDone = true;
                    }
                }
            }
            // Draining every pass keeps the encoder's outputs free so it can keep taking input.
            encoderDone = drainEncoder();
        }
        extractor.unselectTrack(videoTrack);
    }

    private void encodeFrame(Image source, long presentationTimeUs) {
        if (source == null) {
            throw new IllegalStateException("The decoder gave no image for the frame at " + presentationTimeUs);
        }
        int index = dequeueEncoderInput();
        Image target = encoder.getInputImage(index);
        if (target == null) {
            throw new IllegalStateException("The encoder took no image for the frame at " + presentationTimeUs);
        }
        scale(source, target);
        // Byte count of a 4:2:0 frame: the full Y plane plus two quarter-size chroma planes, e.g.
        // 640×360 gives 230,400 + 2 × 57,600 = 345,600.
        encoder.queueInputBuffer(index, 0, outputWidth * outputHeight * 3 / 2, presentationTimeUs, 0);
    }

    /** Waits for a free encoder input, draining the encoder's output meanwhile so it can make room. */
    private int dequeueEncoderInput() {
        int index;
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drainEncoder();
        }
        return index;
    }

    /** Writes what the encoder has ready to the muxer; returns true once the encoder has ended. */
    private boolean drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // the muxer can only start once every track is known, and the video track is known now
                muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                // Audio keeps its input format, as its samples are copied without re-encoding.
                if (audioFormat != null) {
                    muxerAudioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
                muxerStarted = true;
                continue;
            }
            // Other negative codes carry no data and are skipped.
            if (index < 0) {
                continue;
            }
            ByteBuffer data = encoder.getOutputBuffer(index);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // already handed to the muxer with the output format
                info.size = 0;
            }
            // Samples are written only after start, since writeSampleData needs a started muxer.
            if (info.size > 0 && muxerStarted) {
                data.position(info.offset);
                data.limit(info.offset + info.size);
                muxer.writeSampleData(muxerVideoTrack, data, info);
            }
            encoder.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return true;
            }
        }
    }

    /** Copies the audio samples as they are, after the video. */
    private void copyAudio() {
        // Without a started muxer there is no audio track index to write to, so the audio is
        // skipped.
        if (audioTrack < 0 || !muxerStarted) {
            return;
        }
        extractor.selectTrack(audioTrack);
        // The extractor was read to the end of the video, so it is rewound to the start for the
        // audio.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            // The extractor's sync flag becomes the muxer's key frame flag.
            info.set(0, size, extractor.getSampleTime(),
                    (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(muxerAudioTrack, buffer, info);
            extractor.advance();
        }
    }

    /** Nearest-neighbour scaling of the Y, U and V planes of a YUV 4:2:0 image. */
    private static void scale(Image source, Image target) {
        // The crop rect marks the visible picture, so decoder padding rows and columns are never
        // sampled.
        Rect crop = source.getCropRect();
        Image.Plane[] from = source.getPlanes();
        Image.Plane[] to = target.getPlanes();
        for (int p = 0; p < 3; p++) {
            // Plane 0 is luma at full size; planes 1 and 2 are chroma at half width and height,
            // hence the shift of 1.
            int shift = p == 0 ? 0 : 1;
            int srcLeft = crop.left >> shift;
            int srcTop = crop.top >> shift;
            // Adding the shift before halving rounds up, so an odd width of 1281 gives 641 chroma
            // columns.
            int srcWidth = (crop.width() + shift) >> shift;
            int srcHeight = (crop.height() + shift) >> shift;
            int dstWidth = (target.getWidth() + shift) >> shift;
            int dstHeight = (target.getHeight() + shift) >> shift;
            ByteBuffer src = from[p].getBuffer();
            ByteBuffer dst = to[p].getBuffer();
            int srcRow = from[p].getRowStride();
            int srcPixel = from[p].getPixelStride();
            int dstRow = to[p].getRowStride();
            int dstPixel = to[p].getPixelStride();
            for (int y = 0; y < dstHeight; y++) {
                // Nearest neighbour by integer division: scaling 1080 rows to 720, output row 2
                // reads source row 2 × 1080 / 720 = 3.
                int sy = srcTop + y * srcHeight / dstHeight;
                for (int x = 0; x < dstWidth; x++) {
                    int sx = srcLeft + x * srcWidth / dstWidth;
                    // Absolute offsets built from row and pixel strides work for both planar and
                    // interleaved chroma layouts.
                    dst.put(y * dstRow + x * dstPixel, src.get(sy * srcRow + sx * srcPixel));
                }
            }
        }
    }

    /**
     * The muxer is stopped only if started, because stopping a MediaMuxer that never started
     * throws.
     */
    private void release() {
        if (decoder != null) {
            decoder.release();
        }
        if (encoder != null) {
            encoder.release();
        }
        if (extractor != null) {
            extractor.release();
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
