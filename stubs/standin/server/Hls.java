// Stand-in for the conferencing service's HLS output (not served here): the live playlist and the MPEG-TS segments of a
// conference. No media engine runs here, so a segment carries the conference's timed metadata (ID3, one tag a second:
// the broadcaster's name and the conference id) in place of encoded frames.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Hls {

    static final int SEGMENT_SECONDS = 6;
    private static final int PMT_PID = 0x1000;
    private static final int ID3_PID = 0x0102;

    private Hls() {
    }

    /** A live media playlist (no end tag): the last three segments up to segment current. */
    static String playlist(long current) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + Math.max(0, current - 2) + "\n");
        for (long n = Math.max(0, current - 2); n <= current; n++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(n).append(".ts\n");
        }
        return m3u8.toString();
    }

    /** Segment n: PAT, PMT (one ID3 timed-metadata stream) and one ID3 tag per second of the segment. */
    static byte[] segment(long n, String title, String conferenceId) {
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        int[] continuity = new int[1];
        packets(ts, 0, section(0x00, new byte[]{0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}), false, new int[1]);
        packets(ts, PMT_PID, section(0x02, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 0,
                0x15, (byte) (0xE0 | ID3_PID >> 8), (byte) ID3_PID, (byte) 0xF0, 0}), false, new int[1]);
        for (int s = 0; s < SEGMENT_SECONDS; s++) {
            packets(ts, ID3_PID, pes(90000L * (n * SEGMENT_SECONDS + s), id3(title, conferenceId)), true, continuity);
        }
        return ts.toByteArray();
    }

    /** A PSI section after its pointer field: table id, id extension 1 (stream and program number), body and CRC. */
    private static byte[] section(int tableId, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[9 + body.length + 4];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        s[5] = 1;
        s[6] = (byte) 0xC1; // version 0, current
        System.arraycopy(body, 0, s, 9, body.length);
        int crc = crc32(s, 1, s.length - 4);
        for (int i = 0; i < 4; i++) {
            s[s.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        }
        return s;
    }

    /** A PES packet of private stream 1 with a presentation time and data alignment, as timed metadata is sent. */
    private static byte[] pes(long pts, byte[] payload) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        int length = 3 + 5 + payload.length;
        p.write(0);
        p.write(0);
        p.write(1);
        p.write(0xBD);
        p.write(length >> 8);
        p.write(length);
        p.write(0x84);
        p.write(0x80);
        p.write(5);
        p.write(0x21 | (int) (pts >> 29) & 0x0E);
        p.write((int) (pts >> 22));
        p.write(0x01 | (int) (pts >> 14) & 0xFE);
        p.write((int) (pts >> 7));
        p.write(0x01 | (int) (pts << 1) & 0xFE);
        p.write(payload, 0, payload.length);
        return p.toByteArray();
    }

    /** An ID3v2.4 tag: TIT2 the title, TXXX "conference" the conference id. */
    private static byte[] id3(String title, String conferenceId) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", title.getBytes(StandardCharsets.UTF_8));
        frame(frames, "TXXX", ("conference\0" + conferenceId).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write('I');
        tag.write('D');
        tag.write('3');
        tag.write(4);
        tag.write(0);
        tag.write(0);
        synchsafe(tag, frames.size());
        tag.write(frames.toByteArray(), 0, frames.size());
        return tag.toByteArray();
    }

    private static void frame(ByteArrayOutputStream out, String id, byte[] text) {
        out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
        synchsafe(out, text.length + 1);
        out.write(0);
        out.write(0);
        out.write(3); // UTF-8
        out.write(text, 0, text.length);
    }

    private static void synchsafe(ByteArrayOutputStream out, int size) {
        for (int shift = 21; shift >= 0; shift -= 7) {
            out.write(size >> shift & 0x7F);
        }
    }

    /** Splits data into 188-byte packets of the PID; a PES's last packet is filled by adaptation-field stuffing, a section's by 0xFF. */
    private static void packets(ByteArrayOutputStream out, int pid, byte[] data, boolean pes, int[] continuity) {
        for (int at = 0; at < data.length; at += 184) {
            int chunk = Math.min(184, data.length - at);
            int stuffing = pes ? 184 - chunk : 0;
            out.write(0x47);
            out.write((at == 0 ? 0x40 : 0) | pid >> 8);
            out.write(pid);
            out.write((stuffing > 0 ? 0x30 : 0x10) | continuity[0]++ & 0x0F);
            if (stuffing > 0) {
                out.write(stuffing - 1);
                if (stuffing > 1) {
                    out.write(0);
                }
                for (int i = 2; i < stuffing; i++) {
                    out.write(0xFF);
                }
            }
            out.write(data, at, chunk);
            for (int i = pes ? 184 : chunk; i < 184; i++) {
                out.write(0xFF);
            }
        }
    }

    /** CRC-32/MPEG-2 of the section bytes. */
    private static int crc32(byte[] data, int from, int to) {
        int crc = 0xFFFFFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
