/*
 * Extracts a zip archive into a target directory, keeping entry paths below it, and offers a
 * recursive delete for removing such a directory. The constructor creates the target directory up
 * front; unzip() then walks the entries in order, recording each name in Utils.unzippedFile before
 * handling it.
 */
package com.calvaza.android.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress
{
    private final String _zipFile;
    private final String _location;
    public Decompress(final String zipFile, final String location)
    {
        this._zipFile = zipFile;
        this._location = location;
        this._dirChecker("");
    }


    /**
     * Creates the directory named by dir under _location, with any missing parents; an empty dir
     * means _location itself.
     */
    private void _dirChecker(final String dir)
    {
        final File f = new File(this._location + File.separator + dir);
        if (!f.isDirectory())
        {
            f.mkdirs();
        }
    }

    /**
     * Deletes depth-first, children before parent, because File.delete cannot remove a non-empty
     * directory. Returns false for null or missing input, otherwise whether the file is gone
     * afterwards.
     */
    public static boolean recursiveRemove(final File file)
    {
        if ((null == file) || (false == file.exists()))
        {
            return false;
        }
        if (file.isDirectory())
        {
            final File[] children = file.listFiles();
            if (null != children)
            {
                for (final File child : children)
                {
                    Decompress.recursiveRemove(child);
                }
            }
        }
        if (file.exists())
        {
            file.delete();
        }
        return !file.exists();
    }


    public boolean unzip() throws IOException
    {
        boolean success = false;
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try
        {
            final FileInputStream fin = new FileInputStream(this._zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null)
            {
                Utils.unzippedFile = ze.getName();
                // Skip entries whose path would leave the target directory
                final File target = new File(this._location + File.separator + ze.getName());
                // Example: with _location "/data/g", an entry "../x.txt" resolves to
                // "/data/x.txt", which lacks the "/data/g/" prefix, so it is skipped without
                // error.
                if (!target.getCanonicalPath().startsWith(new File(this._location).getCanonicalPath() + File.separator))
                {
                    continue;
                }
                if (ze.isDirectory())
                {
                    this._dirChecker(ze.getName());
                }
                else
                {
                    final byte[] buffer = new byte[16384];
                    // Archives need not list the folders of their files
                    target.getParentFile().mkdirs();
                    fout = new FileOutputStream(this._location + File.separator + ze.getName());
                    // Reading stops at -1, which marks the end of the current entry rather than of
                    // the whole archive.
                    for (int c = zin.read(buffer); c != -1; c = zin.read(buffer))
                    {
                        fout.write(buffer, 0, c);
                    }
                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();
            // Set once every entry has been read; a failure is logged and rethrown, so callers see
            // an exception rather than false.
            success = true;
        }
        catch (final Exception e)
        {
            Log.e("unzip", "unzip", e);
            throw e;
        }
        finally
        {
            if (null != fout)
            {
                fout.close();
            }
            if (null != zin)
            {
                zin.close();
            }
        }
        return success;
    }
}
