// Stand-in for the device-id library's external store factory: opens named b_2 stores in one directory.
package com.ta.utdid2.b.a;

import java.io.File;

public class d_2 {

	private final File dir;

	public d_2(String absoluteDirPath) {
		dir = new File(absoluteDirPath);
	}

	/**
	 * A fresh view of what is on disk now; the file need not exist yet (nor the directory, in which
	 * case commits fail). mode is kept for the callers' shape and ignored.
	 */
	public b_2 a(String name, int mode) {
		return new b_2(new File(dir, name + ".properties"));
	}
}
