package app.expansion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.calvaza.android.u31.StartTest;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The expansion file check (issue 4) over lib.zip.ZipArchive's CRCs and sizes (issue 5): the file
 * is read where the downloader stand-in saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionVerifierTest {

    @Test
    public void passesAnIntactArchiveAndFailsACorruptedOrMissingOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File obb = new File(Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, true, 51)));
        ExpansionVerifier verifier = new ExpansionVerifier();

        assertFalse(verifier.validateXAPKZipFiles(activity));

        // a deflated entry (its size differs from the compressed one) and a stored one
        byte[] text = new byte[300 * 1024];
        Arrays.fill(text, (byte) 'a');
        byte[] stored = "stored entry".getBytes(StandardCharsets.UTF_8);
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("attr/text.txt"));
            zip.write(text);
            StartTest.stored(zip, "stored.txt", stored);
        }
        assertTrue(verifier.validateXAPKZipFiles(activity));

        // one byte of the stored entry's content changed, its recorded CRC kept
        String bytes = new String(Files.readAllBytes(obb.toPath()), StandardCharsets.ISO_8859_1);
        try (RandomAccessFile raf = new RandomAccessFile(obb, "rw")) {
            raf.seek(bytes.indexOf("stored entry"));
            raf.write('S');
        }
        assertFalse(verifier.validateXAPKZipFiles(activity));
    }
}
