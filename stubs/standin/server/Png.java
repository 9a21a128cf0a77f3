// Stand-in for the app's servers (not served here): a tiny PNG encoder for the images the stand-in serves
// (emoji icons, media-link thumbnails, product pictures).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {

    private Png() {
    }

    /** A size x size RGB image: a filled disc whose colour derives from seed, on white. */
    static byte[] square(int size, int seed) {
        int r = 64 + (seed & 0x7f);
        int g = 64 + ((seed >> 8) & 0x7f);
        int b = 64 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < size; x++) {
                boolean inside = (x - c) * (x - c) + (y - c) * (y - c) <= c * c;
                raw.write(inside ? r : 255);
                raw.write(inside ? g : 255);
                raw.write(inside ? b : 255);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", header.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                compressed.write(buffer, 0, deflater.deflate(buffer));
            }
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
