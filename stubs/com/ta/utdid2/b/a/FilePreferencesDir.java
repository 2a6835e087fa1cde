// Stand-in for the device-id library's external store factory: opens named FilePreferences stores in one directory.
package com.ta.utdid2.b.a;

import java.io.File;

public class FilePreferencesDir {

	private final File dir;

	public FilePreferencesDir(String absoluteDirPath) {
		dir = new File(absoluteDirPath);
	}

	/**
	 * A fresh view of what is on disk now; the file need not exist yet (nor the directory, in which
	 * case commits fail). mode is kept for the callers' shape and ignored.
	 */
	public FilePreferences getPreferences(String name, int mode) {
		return new FilePreferences(new File(dir, name + ".properties"));
	}
}
