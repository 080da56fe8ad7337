// Stand-in for the LZMA SDK's decoder in the shape the project uses; org.tukaani:xz does the decoding.
package SevenZip.Compression.LZMA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMAInputStream;

import SevenZip.Compression.LZ.OutWindow;

public class Decoder {
    private final OutWindow outWindow;
    private byte[] properties;

    public Decoder(OutWindow outWindow) {
        this.outWindow = outWindow;
    }

    /**
     * Takes the 5 header bytes: lc/lp/pb in one byte, then the dictionary size, little-endian.
     */
    public boolean SetDecoderProperties(byte[] properties) {
        if (properties.length < 5 || (properties[0] & 0xFF) >= 9 * 5 * 5) {
            return false;
        }
        this.properties = properties.clone();
        return true;
    }

    /**
     * Decodes outSize bytes (-1: up to the end marker) through the window into outStream.
     * Returns false when the window's PutByte asked to stop.
     */
    public boolean Code(InputStream inStream, OutputStream outStream, long outSize) throws IOException {
        int dictionarySize = 0;
        for (int i = 0; i < 4; i++) {
            dictionarySize |= (properties[1 + i] & 0xFF) << (i * 8);
        }
        // Corrupt input throws an IOException from xz here, where the LZMA SDK's Code returns
        // false instead.
        InputStream decoded = new LZMAInputStream(inStream, outSize, properties[0], dictionarySize);
        outWindow.SetStream(outStream);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = decoded.read(buffer)) != -1) {
            for (int i = 0; i < count; i++) {
                if (!outWindow.PutByte(buffer[i])) {
                    return false;
                }
            }
        }
        outWindow.Flush();
        return true;
    }
}
