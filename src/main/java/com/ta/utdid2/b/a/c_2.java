package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f_2;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 將資料存放在外部SD卡上
 */
public class c_2 {

	// preference file name
	private String a = "";
	// directory name on external storage
	private String b = "";
	private boolean c = false;
	// external storage readable
	private boolean d = false;
	// external storage writable
	private boolean e = false;

	// local preferences
	private SharedPreferences a_5 = null;
	// external preferences
	private b_2 a_6 = null;
	// local editor
	private SharedPreferences.Editor a_7 = null;
	// external editor
	private b_2.a_2 a_8 = null;

	private Context mContext = null;
	// external store
	private d_2 a_9 = null;

	//如果為true，會檢查t2這個field的值。否則會檢查t這個field的值
	private boolean f = false;

	/**
	 * Opens the local prefs and, when storage is readable and dirname is non-empty, the store in
	 * that directory, then copies one onto the other. Without alternate, the key "t" decides: the
	 * larger value is the source, and a tie copies local to external.
	 */
	public c_2(Context cxt, String dirname, String prefname, boolean enable,
			boolean alternate) {

		c = enable;
		f = alternate;

		long lLocalModifiedTime = 0;
		long lExternalModifiedTime = 0;
		a = prefname;
		b = dirname;
		mContext = cxt;
		String storageState = null;

		if (mContext != null) {
			a_5 = mContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			lLocalModifiedTime = a_5.getLong("t", 0);
		}

		// Determine current state of general SDCard access
		try {
			storageState = Environment.getExternalStorageState();
		} catch (Exception e1) {
			e1.printStackTrace();
			// With no state, both access flags stay false and the external side is never opened.
			storageState = null;
		}
		// Determine how much access we have
		if (!f_2.isEmpty(storageState)) {
			// We can read and write the media
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				e = true;
				d = true;
			} else if (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				d = true;
				e = false;
			} else {
				e = false;
				d = false;
			}
		} else {
			e = false;
			d = false;
		}

		// Open external store prefs
		if (d || e) {
			if (cxt != null && !f_2.isEmpty(dirname)) {
				a_9 = a(dirname);
				if (null != a_9) {
					// Any exception during sync is swallowed, leaving a_6 as opened or null.
					try {
						a_6 = a_9.a(prefname, 0);

						lExternalModifiedTime = a_6.getLong("t", 0);

						if (!f) {
							// Each overwritten store is reopened so the held object reflects the
							// copied entries.
							if (lLocalModifiedTime > lExternalModifiedTime) {

								// The external store is out of sync with the
								// internal store
								a(a_5, a_6);
								// Reopen the external store
								a_6 = a_9.a(prefname, 0);
							} else if (lLocalModifiedTime < lExternalModifiedTime) {

								// The internal store is out of sync with the
								// external store
								a(a_6, a_5);
								a_5 = mContext.getSharedPreferences(prefname,
										Context.MODE_PRIVATE);
							} else if (lLocalModifiedTime == lExternalModifiedTime) {
								a(a_5, a_6);
								// Reopen the external store
								a_6 = a_9.a(prefname, 0);
							}

						}
						else {

							// use t2; the final check below then compares the t2 values
							long lLocalModifiedTime2 = a_5.getLong("t2", 0);
							lLocalModifiedTime = lLocalModifiedTime2;
							long lExternalModifiedTime2 = a_6.getLong("t2", 0);
							lExternalModifiedTime = lExternalModifiedTime2;

							// Here the smaller nonzero "t2" is the source, and zero counts as
							// missing. E.g. local 1000 and external 2000 copy local to external.
							// If both are zero, the final branch copies local to external.
							if (lLocalModifiedTime2 < lExternalModifiedTime2 && lLocalModifiedTime2 > 0) {

								// The external store is out of sync with the
								// internal store
								a(a_5, a_6);
								// Reopen the external store
								a_6 = a_9.a(prefname, 0);
							} else if (lLocalModifiedTime2 > lExternalModifiedTime2
									&& lExternalModifiedTime2 > 0) {

								// The internal store is out of sync with the
								// external store
								a(a_6, a_5);
								a_5 = mContext.getSharedPreferences(prefname,
										Context.MODE_PRIVATE);
							} else if (lLocalModifiedTime2 == 0 && lExternalModifiedTime2 > 0) {

								a(a_6, a_5);
								a_5 = mContext.getSharedPreferences(prefname,
										Context.MODE_PRIVATE);
							} else if (lExternalModifiedTime2 == 0 && lLocalModifiedTime2 > 0) {

								a(a_5, a_6);
								// Reopen the external store
								a_6 = a_9.a(prefname, 0);
							} else if (lLocalModifiedTime2 == lExternalModifiedTime2) {
								a(a_5, a_6);
								// Reopen the external store
								a_6 = a_9.a(prefname, 0);
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		}

		// These now hold "t2" values in alternate mode and "t" values otherwise, read before any
		// copy. Both stores get the same stamp, so they compare equal afterwards.
		if (lLocalModifiedTime != lExternalModifiedTime || (lLocalModifiedTime == 0 && lExternalModifiedTime == 0)) {
			long lCurrentTime = System.currentTimeMillis();
			// In alternate mode "t2" is written only when neither store had one, so an existing
			// stamp never changes.
			if (f && !(lLocalModifiedTime == 0 && lExternalModifiedTime == 0)) {
				return;
			}

			if (a_5 != null) {
				SharedPreferences.Editor lInternalEditor;
				lInternalEditor = a_5.edit();
				lInternalEditor.putLong("t2", lCurrentTime);
				lInternalEditor.commit();

			}
			try {
				if (a_6 != null) {
					b_2.a_2 externalStoreEditor;
					externalStoreEditor = a_6.a();
					externalStoreEditor.a("t2", lCurrentTime);
					externalStoreEditor.commit();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also stores the result in a_9, which commit() later uses to reopen.
	 */
	private d_2 a(String dirname) {
		File dir = a_5(dirname);
		if (dir != null) {
			a_9 = new d_2(dir.getAbsolutePath());
			return a_9;
		} else {
			return null;
		}
	}

	/**
	 * Creates and returns the requested external file directory
	 */
	private File a_5(String dirname) {
		File ret = null;
		// There's a directory on the external storage for our files
		File externalDir = Environment.getExternalStorageDirectory();
		if (externalDir != null) {
			// mkdirs' result is ignored, so the directory is returned even if it was not created.
			File msSDCardDir = new File(String.format("%s%s%s", externalDir.getAbsolutePath(),
					File.separator, dirname));
			if (!msSDCardDir.exists()) {
				msSDCardDir.mkdirs();
			}
			ret = msSDCardDir;
		}
		return ret;
	}

	/**
	 * Copies the contents of a SharedPreferences file to the external store
	 * 
	 * @param src
	 *            - must be available for reading, can be null
	 * @param dst
	 *            - must be available for writing, can be null
	 */
	private void a(SharedPreferences src, b_2 dst) {
		// Only String, Integer, Long, Float and Boolean values are copied. Nulls and other types,
		// such as string sets, are skipped. "t" and "t2" travel with the data.
		if (src != null && dst != null) {
			b_2.a_2 edit = dst.a();
			if (edit != null) {
				// Clear out any existing state
				edit.b();
				// Write the new state
				Map<String, ?> all = src.getAll();
				Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ?> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value instanceof String) {
						edit.a(key, (String) value);
					} else if (value instanceof Integer) {
						edit.a(key, ((Integer) value).intValue());
					} else if (value instanceof Long) {
						edit.a(key, ((Long) value).longValue());
					} else if (value instanceof Float) {
						edit.a(key, ((Float) value).floatValue());
					} else if (value instanceof Boolean) {
						edit.a(key, ((Boolean) value).booleanValue());
					}
				}
				// Persist to SDCard
				edit.commit();
			}
		}
	}

	/**
	 * Copies the contents of the external store to a SharedPreferences
	 * object
	 * 
	 * @param src
	 *            - must be available for reading, can be null
	 * @param dst
	 *            - must be available for writing, can be null
	 */
	private void a(b_2 src, SharedPreferences dst) {
		if (src != null && dst != null) {
			SharedPreferences.Editor editor = dst.edit();
			if (editor != null) {
				// Clear out any existing state
				editor.clear();
				// Write the new state
				Map<String, ?> all = src.getAll();
				Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ?> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value instanceof String) {
						editor.putString(key, (String) value);
					} else if (value instanceof Integer) {
						editor.putInt(key, ((Integer) value).intValue());
					} else if (value instanceof Long) {
						editor.putLong(key, ((Long) value).longValue());
					} else if (value instanceof Float) {
						editor.putFloat(key, ((Float) value).floatValue());
					} else if (value instanceof Boolean) {
						editor.putBoolean(key, ((Boolean) value).booleanValue());
					}
				}
				editor.commit();
			}
		}
	}

	/**
	 * Runs a full commit() when a_6.a_5() returns false, and returns false with no external store.
	 * Every put, remove and getString calls this.
	 */
	private boolean b() {
		if (a_6 != null) {
			boolean ret = a_6.a_5();
			if (!ret) {
				commit();
			}
			return ret;
		} else {
			return false;
		}
	}

	/**
	 * This just makes sure the editors are created if needed.
	 */
	private void b_4() {
		if (a_7 == null && a_5 != null) {
			a_7 = a_5.edit();
		}
		// The external editor exists only if storage was writable at construction.
		if (e && a_8 == null && a_6 != null) {
			a_8 = a_6.a();
		}
		b();
	}

	/**
	 * put String
	 */
	public void putString(String key, String value) {
		// Empty keys and "t" are ignored, since "t" holds the commit timestamp. Edits stay
		// buffered until commit().
		if (!f_2.isEmpty(key) && !key.equals("t")) {
			b_4();

			if (a_7 != null) {
				a_7.putString(key, value);
			}
			if (a_8 != null) {
				a_8.a(key, (String) value);
			}

		}
	}

	/**
	 * remove key
	 */
	public void remove(String key) {
		if (!f_2.isEmpty(key) && !key.equals("t")) {
			b_4();
			if (a_7 != null) {
				a_7.remove(key);
			}
			if (a_8 != null) {
				a_8.a(key);
			}
		}
	}

	/**
	 * commit all
	 */
	public boolean commit() {

		// "t" is stamped only outside alternate mode. Returns false if either editor's commit
		// fails.
		long lCurrentTime = System.currentTimeMillis();
		boolean ret = true;
		String storageState = null;

		if (a_7 != null) {
			if ((!f) && (a_5 != null)) {
				a_7.putLong("t", lCurrentTime);
			}

			if (!a_7.commit()) {
				ret = false;
			}
		}

		if (a_5 != null) {
			// Reopen the local shared prefs
			if (mContext != null) {
				a_5 = mContext.getSharedPreferences(a, Context.MODE_PRIVATE);
			}
		}

		// Determine current state of general SDCard access
		try {
			storageState = Environment.getExternalStorageState();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If we have write access to the media
		if (!f_2.isEmpty(storageState)) {
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {

				// If we haven't open the external preference file for writing
				// yet...
				if (a_6 == null) {
					// Open it
					d_2 esx = a(b);
					// On first opening here, alternate mode copies this store over local,
					// otherwise local over it. a(b) also sets a_9 for the reopen below.
					if (esx != null) {
						a_6 = esx.a(a, 0);

						if (!f) {
							// Copy the local preferences to it.
							a(a_5, a_6);
						} else {
							a(a_6, a_5);
						}
						// Obtain initial editor
						a_8 = a_6.a();
					}
				} else {
					// The external preference file is already loaded.
					if (a_8 != null) {
						// Commit any unsaved edits
						if (!a_8.commit()) {
							ret = false;
						}
					}
				}

			}

			// Reopen the external preferences
			if (storageState.equals(Environment.MEDIA_MOUNTED)
					|| (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && a_6 != null)) {
				// With read-only media, only an already open store is reloaded.
				try {
					if (a_9 != null) {
						a_6 = a_9.a(a, 0);
					}
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * get String by key
	 */
	public String getString(String key) {
		// A missing or empty local value falls back to the external store. The result is "" when
		// neither has it, so absent and empty look the same.
		b();
		if (a_5 != null) {
			String value = a_5.getString(key, "");
			if (!f_2.isEmpty(value)) {
				return value;
			}
		}
		if (a_6 != null) {
			return a_6.getString(key, "");
		}
		return "";
	}
}
