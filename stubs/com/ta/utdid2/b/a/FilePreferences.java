// Stand-in for the device-id library's file-backed key/value store (SharedPreferences-like), written
// from MirroredPreferences' calls. The file is java.util.Properties, each value prefixed by its type.
package com.ta.utdid2.b.a;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class FilePreferences {

	// one lock for all stores: commits re-read and rewrite whole files
	private static final Object LOCK = new Object();

	// a put of this value in an editor removes the key
	private static final Object REMOVED = new Object();

	private final File file;

	// the values as loaded or last committed through this store
	private Map<String, Object> values = new HashMap<String, Object>();

	// the file's stamp when values was taken
	private boolean stampExists = false;
	private long stampModified = 0;
	private long stampLength = -1;

	FilePreferences(File file) {
		this.file = file;
		synchronized (LOCK) {
			values = read(file);
			stamp();
		}
	}

	public long getLong(String key, long defValue) {
		synchronized (LOCK) {
			Object value = values.get(key);
			return value instanceof Long ? ((Long) value).longValue() : defValue;
		}
	}

	public String getString(String key, String defValue) {
		synchronized (LOCK) {
			Object value = values.get(key);
			return value instanceof String ? (String) value : defValue;
		}
	}

	/**
	 * A copy; values are String, Integer, Long, Float or Boolean.
	 */
	public Map<String, ?> getAll() {
		synchronized (LOCK) {
			return new HashMap<String, Object>(values);
		}
	}

	/**
	 * A new editor; its changes reach the file (and this store) on commit().
	 */
	public Editor edit() {
		return new Editor();
	}

	/**
	 * True while the file is as this store last loaded or wrote it; false once it changed on disk.
	 */
	public boolean isUpToDate() {
		synchronized (LOCK) {
			return file.exists() == stampExists && file.lastModified() == stampModified
					&& file.length() == stampLength;
		}
	}

	private void stamp() {
		stampExists = file.exists();
		stampModified = file.lastModified();
		stampLength = file.length();
	}

	private static Map<String, Object> read(File file) {
		Map<String, Object> loaded = new HashMap<String, Object>();
		if (!file.isFile()) {
			return loaded;
		}
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		} catch (IOException e) {
			// an unreadable file counts as empty
			return loaded;
		} finally {
			close(in);
		}
		for (String key : properties.stringPropertyNames()) {
			Object value = decode(properties.getProperty(key));
			if (value != null) {
				loaded.put(key, value);
			}
		}
		return loaded;
	}

	private static Object decode(String text) {
		if (text == null || text.length() < 2 || text.charAt(1) != ':') {
			return null;
		}
		String body = text.substring(2);
		try {
			switch (text.charAt(0)) {
			case 's':
				return body;
			case 'i':
				return Integer.valueOf(body);
			case 'l':
				return Long.valueOf(body);
			case 'f':
				return Float.valueOf(body);
			case 'b':
				return Boolean.valueOf(body);
			default:
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String encode(Object value) {
		if (value instanceof String) {
			return "s:" + value;
		} else if (value instanceof Integer) {
			return "i:" + value;
		} else if (value instanceof Long) {
			return "l:" + value;
		} else if (value instanceof Float) {
			return "f:" + value;
		} else {
			return "b:" + value;
		}
	}

	/**
	 * Writes through a temporary file and a rename, so a reader never sees half a file.
	 */
	private static boolean write(File file, Map<String, Object> entries) {
		Properties properties = new Properties();
		for (Map.Entry<String, Object> entry : entries.entrySet()) {
			properties.setProperty(entry.getKey(), encode(entry.getValue()));
		}
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			properties.store(out, null);
			out.close();
			out = null;
			if (tmp.renameTo(file)) {
				return true;
			}
		} catch (IOException e) {
			// e.g. the directory could not be created
		} finally {
			close(out);
		}
		tmp.delete();
		return false;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The editor: puts, removes and clear() are kept until commit(), where a clear comes first
	 * whenever it was called.
	 */
	public class Editor {

		private final Map<String, Object> changes = new LinkedHashMap<String, Object>();

		private boolean clear = false;

		public Editor putString(String key, String value) {
			return put(key, value == null ? REMOVED : value);
		}

		public Editor putInt(String key, int value) {
			return put(key, Integer.valueOf(value));
		}

		public Editor putLong(String key, long value) {
			return put(key, Long.valueOf(value));
		}

		public Editor putFloat(String key, float value) {
			return put(key, Float.valueOf(value));
		}

		public Editor putBoolean(String key, boolean value) {
			return put(key, Boolean.valueOf(value));
		}

		/**
		 * remove key
		 */
		public Editor remove(String key) {
			return put(key, REMOVED);
		}

		/**
		 * clear all
		 */
		public Editor clear() {
			synchronized (LOCK) {
				clear = true;
			}
			return this;
		}

		private Editor put(String key, Object value) {
			synchronized (LOCK) {
				changes.put(key, value);
			}
			return this;
		}

		/**
		 * Applies the changes to what is on disk now (this store's copy if still current) and writes
		 * the file. On success the store takes the new values and the editor starts empty again.
		 */
		public boolean commit() {
			synchronized (LOCK) {
				Map<String, Object> result = clear ? new HashMap<String, Object>()
						: new HashMap<String, Object>(isUpToDate() ? values : read(file));
				for (Map.Entry<String, Object> entry : changes.entrySet()) {
					if (entry.getValue() == REMOVED) {
						result.remove(entry.getKey());
					} else {
						result.put(entry.getKey(), entry.getValue());
					}
				}
				if (!write(file, result)) {
					return false;
				}
				values = result;
				stamp();
				changes.clear();
				clear = false;
				return true;
			}
		}
	}
}
