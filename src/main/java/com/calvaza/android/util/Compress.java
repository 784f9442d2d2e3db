/*
 * Writes the listed files into one zip archive at the given path, each stored under the part of
 * its path after the last '/', so folder structure is dropped and directory paths are skipped.
 * Construct it with the paths and the target, then call zip().
 */
package com.calvaza.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {

	private static final int BUFFER = 2048;

	private final String[] _files;
	private final String _zipFile;

	public Compress(String[] files, String zipFile) {
		_files = files;
		_zipFile = zipFile;
	}

	public void zip() throws IOException {
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try  {
			FileOutputStream dest = new FileOutputStream(_zipFile);

			out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < _files.length; i++) {

				File file = new File(_files[i]);
				if(!file.isDirectory())
				{
					FileInputStream fi = new FileInputStream(_files[i]);
					origin = new BufferedInputStream(fi, BUFFER);

					// Entries are flat, so two paths ending in the same file name give a duplicate
					// entry name, which ZipOutputStream rejects with a ZipException.
					ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
							.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				}
			}

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (origin != null) {
				origin.close();
			}
			if (out != null) {
				out.close();
			}
		}

	}

}
