// Stand-in for the LZMA SDK's output window in the shape the project uses: PutByte returns false to cancel.
package SevenZip.Compression.LZ;

import java.io.IOException;
import java.io.OutputStream;

public class OutWindow {
    /**
     * Keeps no history, unlike the LZMA SDK's window.
     */
    private final byte[] _buffer = new byte[1 << 16];
    protected int _pos;
    private OutputStream _stream;

    public void SetStream(OutputStream stream) {
        _stream = stream;
    }

    /**
     * Returns false when decoding should stop.
     */
    public boolean PutByte(byte b) throws IOException {
        _buffer[_pos++] = b;
        if (_pos == _buffer.length) {
            Flush();
        }
        return true;
    }

    /**
     * Writes the buffered bytes to the stream and starts the buffer over (_pos becomes 0).
     */
    public void Flush() throws IOException {
        if (_pos == 0) {
            return;
        }
        _stream.write(_buffer, 0, _pos);
        _pos = 0;
    }
}
