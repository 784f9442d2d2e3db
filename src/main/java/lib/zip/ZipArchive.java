package lib.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file with its entries listed by name.
 */
public class ZipArchive {

    public final Map<String, ZipArchiveEntry> entries = new HashMap<>();
    private final ZipFile zipFile;

    public ZipArchive(String fileName) throws IOException {
        zipFile = new ZipFile(fileName);
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = zipEntries.nextElement();
            entries.put(zipEntry.getName(), new ZipArchiveEntry(zipEntry));
        }
    }

    /** The uncompressed content of the named entry, or null when there is none. */
    public InputStream getInputStream(String name) throws IOException {
        ZipEntry zipEntry = zipFile.getEntry(name);
        return zipEntry == null ? null : zipFile.getInputStream(zipEntry);
    }

    public static class ZipArchiveEntry {
        public final String name;
        /** -1 when not known. */
        public final long crc;
        /** The uncompressed size. */
        public final long size;
        /** The modification time in ms. */
        public final long time;

        public ZipArchiveEntry(ZipEntry zipEntry) {
            name = zipEntry.getName();
            crc = zipEntry.getCrc();
            size = zipEntry.getSize();
            time = zipEntry.getTime();
        }
    }
}
