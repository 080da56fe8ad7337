/*
 * Unpacks a tar archive compressed with LZMA into a directory. The input is five decoder property
 * bytes, an eight-byte size, and then compressed data. A WriteThread decodes into a
 * PipedOutputStream. Meanwhile the calling thread reads the connected PipedInputStream as tar and
 * writes each entry to disk. Decoding progress reaches the CopyProgress through
 * ProgressiveOutWindow. The writer's failed flag is checked once the tar reader hits end of
 * stream.
 */
package ru.pellatec.system;

import SevenZip.Compression.LZMA.Decoder;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import ru.pellatec.system.impl.ProgressiveOutWindow;

public class LZMAUtils {

    private static final int MAX_OFFSET_MULTIPLIER = 8;
    private static final int PROPERTIES_SIZE = 5;

    /**
     * Nothing happens unless in is a regular file and out is not; mkdir creates only the last path
     * level.
     */
    public static void unpack(File in, File out, CopyProgress t) throws IOException {
        if (in.isFile() && !out.isFile()) {
            if (!out.exists()) {
                out.mkdir();
            }

            unpack(new BufferedInputStream(new FileInputStream(in)), out, t);
        }
    }

    /**
     * Unpacks an LZMA-compressed tar archive into the given directory
     * @param in input archive
     * @param out target directory
     * @throws IOException
     */
    public static void unpack(InputStream in, File out, CopyProgress t) throws IOException {

        System.gc();
        InputStream bi = new BufferedInputStream(in);
        // The pipe must have its writer on another thread, since reading and writing a piped
        // stream on one thread can block forever.
        final PipedOutputStream unpackedData = new PipedOutputStream();
        final PipedInputStream  target = new PipedInputStream(unpackedData);
        WriteThread writer = new WriteThread(bi, unpackedData, t);
        writer.start();
        TarArchiveInputStream z = null;
        try {
            z = new TarArchiveInputStream(target);

            TarArchiveEntry n;

            while ((n = z.getNextTarEntry()) != null) {
                File f = new File(out, n.getName());
                // Each entry is resolved canonically, and a name such as "../x" that leaves the
                // target aborts the unpacking.
                if (!isInsideDirectory(out, f)) {
                    throw new IOException("Archive entry is outside of the target directory: " + n.getName());
                }
                if (n.isDirectory()) {
                    // Only one level is created, so a file whose parent entry did not come first
                    // fails in FileOutputStream.
                    f.mkdir();
                } else {
                    OutputStream fo = null;
                    try {
                        fo = new BufferedOutputStream(new FileOutputStream(f));
                        // TarArchiveInputStream reports end of stream at the current entry's
                        // boundary, so the copy stops there.
                        IO.copy(z, fo);
                    } finally {
                        IO.closeQuietly(fo);
                    }
                }
            }
            // The writer sets failed before closing the pipe in finally, so the flag is final by
            // the time the tar reader has seen end of stream.
            if (writer.failed) {
                throw new IOException("Error while extracting");
            }
        } finally {
            // Closing the tar stream also closes the piped input side.
            IO.closeQuietly(z);
        }
    }

    /**
     * The separator is appended so that a base of /a/out does not accept /a/out2, while the base
     * itself is still allowed.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private static class WriteThread extends Thread {
        private final PipedOutputStream pipeOut;

        private final InputStream unpacked;
        private final CopyProgress progress;
        /**
         * Volatile because it is written on this thread and read by the unpacking thread.
         */
        private volatile boolean failed;

        public WriteThread(InputStream unpacked, PipedOutputStream pipeOut, CopyProgress progress) {
            this.pipeOut = pipeOut;
            this.unpacked = unpacked;
            this.progress = progress;
        }

        @Override
        public void run() {
            Decoder decoder;
            try {
                decoder = createAndSetupDecoder();
                if (decoder == null) {
                    failed = true;
                    return;
                }
                long outSize = 0;
                // The size is read little-endian: bytes 00 10 00 00 00 00 00 00 give 4096. A short
                // header ends the thread, and the unpacking fails.
                for (int i = 0; i < MAX_OFFSET_MULTIPLIER; i++) {
                    int v = unpacked.read();
                    if (v < 0) {
                        failed = true;
                        return;
                    }
                    // Each byte is shifted by eight bits per position, building the little-endian
                    // 64-bit size.
                    outSize |= ((long) v) << (i * Byte.SIZE);
                }

                // Decoder failures and IOExceptions are recorded before the pipe is closed in
                // finally, so the tar reader can report them once it sees end of stream.
                if (!decoder.Code(unpacked, pipeOut, outSize)) {
                    failed = true;
                    return;
                }
            } catch (IOException e) {
                failed = true;
                Log.e("Error", "Error while extracting");
            } finally {
                IO.closeQuietly(pipeOut);
                IO.closeQuietly(unpacked);
            }
        }
        private Decoder createAndSetupDecoder() throws IOException {
            byte[] properties = new byte[PROPERTIES_SIZE];
            // A single short read counts as failure, even if more bytes would follow.
            if (unpacked.read(properties, 0, PROPERTIES_SIZE) != PROPERTIES_SIZE)
                return null;
            Decoder decoder = new Decoder(new ProgressiveOutWindow(progress));
            // Properties the decoder rejects return null, which run turns into failed.
            if (!decoder.SetDecoderProperties(properties)){
                return null;
            }
            return decoder;
        }
    }
}
