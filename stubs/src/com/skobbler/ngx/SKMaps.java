/* Stand-in for the offline map SDK (com.skobbler.ngx): library initialisation and the map-resources unzip. */
package com.skobbler.ngx;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SKMaps {

    private static final SKMaps instance = new SKMaps();

    private boolean initialized;

    public static SKMaps getInstance() {
        return instance;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    /** Nothing to load in the stand-in: marks the library ready and reports success. */
    public void initializeSKMaps(Application application, SKMapsInitializationListener listener,
            SKMapsInitSettings settings) {
        initialized = true;
        listener.onLibraryInitialized(true);
    }

    /**
     * Unzips the archive into destinationDir (which ends with a separator). Needs no
     * initialisation and no Looper.
     *
     * @return 0 on success, -1 on failure
     */
    public int unzipFile(String zipFilePath, String destinationDir) {
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destinationDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
