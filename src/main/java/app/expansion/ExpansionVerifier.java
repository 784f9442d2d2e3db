/*
 * Checks that downloaded expansion archives are intact by recomputing a CRC32 over every entry's
 * uncompressed bytes and comparing it with the CRC recorded in the zip directory. The static
 * expansionFiles table lists the expected files. validateXAPKZipFiles resolves each one to its
 * on-device path through the downloader Helpers, opens it with ZipArchive and streams each entry
 * through one 256 KB buffer. savedPath is left holding the path of the last file examined, and
 * callers read it after the check.
 */
package app.expansion;

import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.google.android.vending.expansion.downloader.Helpers;

import lib.zip.ZipArchive;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.CRC32;

public class ExpansionVerifier {

    /**
     * Each entry gives the main-or-patch flag, the file version and the expected byte size.
     * SplashFragment reads the same table for its existence check, so both uses depend on these
     * values.
     */
    public static final ExpansionFile[] expansionFiles = {
            new ExpansionFile(true, 51, 18368529)
    };

    public String savedPath;

    public boolean validateXAPKZipFiles(FragmentActivity activity) {

        for (ExpansionFile xf : expansionFiles) {

            String fileName = Helpers.getExpansionAPKFileName(activity, xf.isMain, xf.fileVersion);
            fileName = Helpers.generateSaveFileName(activity, fileName);
            // This is set before any reading, so after a failure it still names the file that
            // failed; with several entries only the last path survives.
            savedPath = fileName;
            byte[] buf = new byte[1024 * 256];

            ZipArchive zip = null;
            try {
                zip = new ZipArchive(fileName);

                Collection<ZipArchive.ZipArchiveEntry> values = zip.entries.values();
                ZipArchive.ZipArchiveEntry [] entries = values.toArray(new ZipArchive.ZipArchiveEntry[values.size()]);

                float averageVerifySpeed = 0;
                /**
                 * Calculate a CRC for every file in the Zip file,
                 * comparing it to what is stored in the Zip directory.
                 * Note that for compressed Zip files we must extract
                 * the contents to do this comparison.
                 */
                for (ZipArchive.ZipArchiveEntry entry : entries) {
                    // Entries whose crc is -1 are skipped rather than failing the check.
                    if (-1 != entry.crc) {
                        long length = entry.size;
                        CRC32 crc = new CRC32();
                        DataInputStream dis = null;
                        try {
                            dis = new DataInputStream(zip.getInputStream(entry.name));

                            long startTime = SystemClock.uptimeMillis();
                            // The entry is read in chunks of at most buf.length bytes; for
                            // example, 600000 bytes are read as 262144, 262144, then 75856.
                            // readFully throws an IOException if the stream ends early, and the
                            // method then returns false.
                            while (length > 0) {
                                int seek = (int) (length > buf.length ? buf.length : length);
                                dis.readFully(buf, 0, seek);
                                crc.update(buf, 0, seek);
                                length -= seek;
                                long currentTime = SystemClock.uptimeMillis();
                                long timePassed = currentTime - startTime;
                                // Each sample is bytes per millisecond. The first nonzero sample
                                // seeds the average, and each later sample moves it by 0.5
                                // percent.
                                if (timePassed > 0) {
                                    float currentSpeedSample = (float) seek / (float) timePassed;
                                    if (0 != averageVerifySpeed) {
                                        averageVerifySpeed =
                                                0.995f * averageVerifySpeed + 0.005f * currentSpeedSample;
                                    } else {
                                        averageVerifySpeed = currentSpeedSample;
                                    }
                                }

                                startTime = currentTime;
                            }
                            // The first mismatch ends the whole check with false, and the finally
                            // block still closes the stream.
                            if (crc.getValue() != entry.crc) {
                                return false;
                            }
                        } finally {
                            if (dis != null) {
                                dis.close();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Any failure while opening the archive or reading an entry is reported as an
                // invalid file rather than thrown.
                return false;
            }
        }
        return true;
    }


    public static class ExpansionFile {
        public final boolean isMain;
        public final int fileVersion;
        public final long fileSize;

        public ExpansionFile(boolean isMain,int fileVersion,long fileSize){
            this.isMain = isMain;
            this.fileVersion = fileVersion;
            this.fileSize = fileSize;
        }
    }
}
