/*
 * Builds tar archives in memory, packs them in the LZMA alone format with org.tukaani.xz, and runs
 * LZMAUtils.unpack on them from a file or from a stream. One test checks that directory entries
 * and files land at the tar's paths with their contents intact, including a text long enough to
 * span several reads. The others expect an IOException: for an entry named with .. (with nothing
 * written above the target) and for an archive cut to half its length.
 */
package ru.pellatec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import ru.pellatec.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LZMAUtilsTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so archives and
     * output do not carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A tar holding the given entries (name, text), packed as xz --format=lzma does. */
    private static byte[] tarLzma(String... entries) throws IOException {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        TarArchiveOutputStream out = new TarArchiveOutputStream(tar);
        // Entries come in pairs, name then text; for tarLzma("a/", "", "a/b", "x") the loop runs
        // for i = 0 and i = 2.
        for (int i = 0; i < entries.length; i += 2) {
            byte[] data = entries[i + 1].getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry(entries[i]);
            // The size goes in before putArchiveEntry because the tar header that carries it is
            // written there.
            entry.setSize(data.length);
            out.putArchiveEntry(entry);
            out.write(data);
            out.closeArchiveEntry();
        }
        // Closing writes the tar's end blocks before the bytes are taken for packing.
        out.close();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // An input size of -1 leaves the length unknown in the header, so the stream ends with an
        // end marker, as xz --format=lzma writes it.
        LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), -1);
        lzma.write(tar.toByteArray());
        lzma.close();
        return packed.toByteArray();
    }

    /** A text long enough to take several reads of the pipe between the decoder and the tar reader. */
    private static String numbers() {
        StringBuilder big = new StringBuilder();
        // 20000 numbers with a space each come to 108890 bytes: 20 for 0-9, 270 for 10-99, 3600
        // for 100-999, 45000 for 1000-9999 and 60000 for 10000-19999.
        for (int i = 0; i < 20000; i++) {
            big.append(i).append(' ');
        }
        return big.toString();
    }

    @Test
    public void unpacksEveryEntryWhereTheTarSays() throws IOException {
        File archive = folder.newFile("town.tar.lzma");
        // The directory entries come first and have empty bodies; the two files then go inside
        // towns/sample/.
        Files.write(archive.toPath(), tarLzma("towns/", "", "towns/sample/", "", "towns/sample/town.bin", "title", "towns/sample/db", numbers()));
        File target = new File(folder.getRoot(), "out");

        LZMAUtils.unpack(archive, target, null);

        assertEquals("title", new String(Files.readAllBytes(new File(target, "towns/sample/town.bin").toPath()), StandardCharsets.UTF_8));
        assertEquals(numbers(), new String(Files.readAllBytes(new File(target, "towns/sample/db").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnEntryOutsideTheTarget() throws IOException {
        File target = folder.newFolder("out");
        try {
            // ../escaped.txt would resolve to escaped.txt in folder.getRoot(), one level above the
            // target.
            LZMAUtils.unpack(new ByteArrayInputStream(tarLzma("../escaped.txt", "x")), target, null);
            fail("an entry outside the target was unpacked");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("outside"));
        }
        // Checked after the catch, this shows the entry was refused before anything was written
        // beside the target.
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void aTruncatedArchiveFailsTheUnpacking() throws IOException {
        byte[] whole = tarLzma("towns/sample/db", numbers());
        try {
            // Half of the packed bytes leaves out the end marker and part of the data, so decoding
            // runs out of input before the tar is complete.
            LZMAUtils.unpack(new ByteArrayInputStream(Arrays.copyOf(whole, whole.length / 2)), folder.newFolder("out"), null);
            fail("a truncated archive was unpacked as a whole one");
        } catch (IOException expected) {
        }
    }
}
