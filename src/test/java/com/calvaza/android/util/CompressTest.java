/*
 * Checks that Compress writes the given files into one zip under their bare names and throws on a
 * missing file, and that Decompress rebuilds nested paths. Each test works in its own temporary
 * folder, and write is the helper that puts a text file there.
 */
package com.calvaza.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric starts a plain Application here instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompressTest {
    /**
     * Each test gets a new folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsFilesUnderTheirNamesAndSkipsFolders() throws Exception {
        File a = write("a.json", "{\"a\":1}");
        File b = write("b.txt", "bee");
        File zip = new File(tmp.getRoot(), "backup.zip");

        // The middle path is a folder; the expected count of two entries shows that it is skipped,
        // and getEntry by bare name shows that entries are named without their folders.
        new Compress(new String[] {a.getPath(), tmp.newFolder("dir").getPath(), b.getPath()},
                zip.getPath()).zip();

        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(2, z.size());
            assertEquals("{\"a\":1}", IOUtils.toString(z.getInputStream(z.getEntry("a.json")), StandardCharsets.UTF_8));
            assertEquals("bee", IOUtils.toString(z.getInputStream(z.getEntry("b.txt")), StandardCharsets.UTF_8));
        }
    }

    /**
     * The missing input must surface as an IOException from zip, not end in a partial archive.
     */
    @Test(expected = IOException.class)
    public void reportsAMissingInputFile() throws Exception {
        new Compress(new String[] {new File(tmp.getRoot(), "gone.json").getPath()},
                new File(tmp.getRoot(), "backup.zip").getPath()).zip();
    }

    @Test
    public void unzipsFilesInFoldersTheArchiveDoesNotList() throws Exception {
        File zip = new File(tmp.getRoot(), "maps.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive lists no entries for the daystyle or icons folders, and the out folder
            // does not exist yet, so unzip must create every parent folder itself.
            out.putNextEntry(new ZipEntry("daystyle/icons/a.txt"));
            out.write("bee".getBytes(StandardCharsets.UTF_8));
        }
        File into = new File(tmp.getRoot(), "out");

        // unzip reports success as true.
        assertTrue(new Decompress(zip.getPath(), into.getPath()).unzip());
        assertEquals("bee", new String(Files.readAllBytes(new File(into, "daystyle/icons/a.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }
}
