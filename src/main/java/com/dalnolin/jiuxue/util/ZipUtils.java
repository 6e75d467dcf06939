/*
 * Extracts a zip archive into a destination folder and then deletes the archive. Each entry path
 * is checked by inside so it cannot resolve outside its target folder. buildKey assembles a string
 * from a character table using an index list.
 */
package com.dalnolin.jiuxue.util;

import android.util.Log;

import com.dalnolin.jiuxue.JXApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
	public static void unzip(String path, String dest) throws Exception {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(path));
		ZipEntry entry;
		try {
			while((entry = zin.getNextEntry()) != null){
				String name = entry.getName();
				if(entry.isDirectory()){
					// Drops the trailing slash that a directory entry name ends with.
					name = name.substring(0, name.length() - 1);
					File folder = inside(new File(dest), name);
					folder.mkdirs();
				} else {
					File file = inside(new File(dest), name);
					// Unless dest ends with the entry name, the file goes under the app files
					// directory joined with dest's last path segment. For dest /x/books, entry
					// a.txt lands in filesDir/books/a.txt.
					if (!dest.endsWith(name)) {
						File mainDest = JXApplication.getInstance().getFilesDir();
						String topDirName = dest.substring(dest.lastIndexOf(File.separator));
						mainDest = new File(mainDest, topDirName);
						file = inside(mainDest, name);
					}

					Log.e("ZIP", file.getAbsolutePath());
					if(!file.exists()){
						Log.e("ZIP", "Create the file:" + file.getAbsolutePath());
						file.getParentFile().mkdirs();
						file.createNewFile();
					}

					try (FileOutputStream out = new FileOutputStream(file)) {
						byte[] b = new byte[1024];
						int len;
						// zin.read returns -1 at the end of the current entry, not the archive, so
						// each file receives only its own bytes.
						while((len = zin.read(b)) != -1) {
							out.write(b, 0, len);
							out.flush();
						}
					}
				}

			}
		} finally {
			zin.close();
		}

		// The archive is deleted only when extraction finishes without an exception.
		new File(path).delete();
	}
	
	// The entry's file under folder; a name whose ".." segments lead out of folder is refused.
	private static File inside(File folder, String name) throws IOException {
		File file = new File(folder, name);
		if (!(file.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator)) {
			throw new IOException("Zip entry outside its folder: " + name);
		}
		return file;
	}

	// Assembles the key by picking characters from the table in index order.
	public static String buildKey() {
		StringBuffer key = new StringBuffer();
		char[] chars = "=F+6e7fG0H*&gMkm-9Tl%NLX=P#QnBo@R2Y!SZ/avb(AuWwxCjp^DEcdhiKq+rOU3Vstyz+14IJ58".toCharArray();
		for(int index : CHAR_INDEXES) {
			key.append(chars[index]);
		}
		return key.toString();
	}
	
	// Positions in the character table, in key order.
	private static final int[] CHAR_INDEXES = new int[] { /* KEY_INDEXES_PLACEHOLDER */ };
}
