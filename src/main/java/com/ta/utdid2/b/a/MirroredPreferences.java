package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 將資料存放在外部SD卡上
 */
public class MirroredPreferences {

	// preference file name
	private String prefName = "";
	// directory name on external storage
	private String dirName = "";
	private boolean enabled = false;
	// external storage readable
	private boolean externalReadable = false;
	// external storage writable
	private boolean externalWritable = false;

	// local preferences
	private SharedPreferences localPrefs = null;
	// external preferences
	private FilePreferences externalPrefs = null;
	// local editor
	private SharedPreferences.Editor localEditor = null;
	// external editor
	private FilePreferences.Editor externalEditor = null;

	private Context mContext = null;
	// external store
	private FilePreferencesDir preferencesDir = null;

	//如果為true，會檢查t2這個field的值。否則會檢查t這個field的值
	private boolean alternate = false;

	/**
	 * Opens the local prefs and, when storage is readable and dirname is non-empty, the store in
	 * that directory, then copies one onto the other. Without alternate, the key "t" decides: the
	 * larger value is the source, and a tie copies local to external.
	 */
	public MirroredPreferences(Context cxt, String dirname, String prefname, boolean enable,
			boolean alternate) {

		enabled = enable;
		this.alternate = alternate;

		long lLocalModifiedTime = 0;
		long lExternalModifiedTime = 0;
		prefName = prefname;
		dirName = dirname;
		mContext = cxt;
		String storageState = null;

		if (mContext != null) {
			localPrefs = mContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			lLocalModifiedTime = localPrefs.getLong("t", 0);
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
		if (!StringUtils.isEmpty(storageState)) {
			// We can read and write the media
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				externalWritable = true;
				externalReadable = true;
			} else if (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				externalReadable = true;
				externalWritable = false;
			} else {
				externalWritable = false;
				externalReadable = false;
			}
		} else {
			externalWritable = false;
			externalReadable = false;
		}

		// Open external store prefs
		if (externalReadable || externalWritable) {
			if (cxt != null && !StringUtils.isEmpty(dirname)) {
				preferencesDir = openPreferencesDir(dirname);
				if (null != preferencesDir) {
					// Any exception during sync is swallowed, leaving externalPrefs as opened or null.
					try {
						externalPrefs = preferencesDir.getPreferences(prefname, 0);

						lExternalModifiedTime = externalPrefs.getLong("t", 0);

						if (!alternate) {
							// Each overwritten store is reopened so the held object reflects the
							// copied entries.
							if (lLocalModifiedTime > lExternalModifiedTime) {

								// The external store is out of sync with the
								// internal store
								copyToExternal(localPrefs, externalPrefs);
								// Reopen the external store
								externalPrefs = preferencesDir.getPreferences(prefname, 0);
							} else if (lLocalModifiedTime < lExternalModifiedTime) {

								// The internal store is out of sync with the
								// external store
								copyToLocal(externalPrefs, localPrefs);
								localPrefs = mContext.getSharedPreferences(prefname,
										Context.MODE_PRIVATE);
							} else if (lLocalModifiedTime == lExternalModifiedTime) {
								copyToExternal(localPrefs, externalPrefs);
								// Reopen the external store
								externalPrefs = preferencesDir.getPreferences(prefname, 0);
							}

						}
						else {

							// use t2; the final check below then compares the t2 values
							long lLocalModifiedTime2 = localPrefs.getLong("t2", 0);
							lLocalModifiedTime = lLocalModifiedTime2;
							long lExternalModifiedTime2 = externalPrefs.getLong("t2", 0);
							lExternalModifiedTime = lExternalModifiedTime2;

							// Here the smaller nonzero "t2" is the source, and zero counts as
							// missing. E.g. local 1000 and external 2000 copy local to external.
							// If both are zero, the final branch copies local to external.
							if (lLocalModifiedTime2 < lExternalModifiedTime2 && lLocalModifiedTime2 > 0) {

								// The external store is out of sync with the
								// internal store
								copyToExternal(localPrefs, externalPrefs);
								// Reopen the external store
								externalPrefs = preferencesDir.getPreferences(prefname, 0);
							} else if (lLocalModifiedTime2 > lExternalModifiedTime2
									&& lExternalModifiedTime2 > 0) {

								// The internal store is out of sync with the
								// external store
								copyToLocal(externalPrefs, localPrefs);
								localPrefs = mContext.getSharedPreferences(prefname,
										Context.MODE_PRIVATE);
							} else if (lLocalModifiedTime2 == 0 && lExternalModifiedTime2 > 0) {

								copyToLocal(externalPrefs, localPrefs);
								localPrefs = mContext.getSharedPreferences(prefname,
										Context.MODE_PRIVATE);
							} else if (lExternalModifiedTime2 == 0 && lLocalModifiedTime2 > 0) {

								copyToExternal(localPrefs, externalPrefs);
								// Reopen the external store
								externalPrefs = preferencesDir.getPreferences(prefname, 0);
							} else if (lLocalModifiedTime2 == lExternalModifiedTime2) {
								copyToExternal(localPrefs, externalPrefs);
								// Reopen the external store
								externalPrefs = preferencesDir.getPreferences(prefname, 0);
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
			if (alternate && !(lLocalModifiedTime == 0 && lExternalModifiedTime == 0)) {
				return;
			}

			if (localPrefs != null) {
				SharedPreferences.Editor lInternalEditor;
				lInternalEditor = localPrefs.edit();
				lInternalEditor.putLong("t2", lCurrentTime);
				lInternalEditor.commit();

			}
			try {
				if (externalPrefs != null) {
					FilePreferences.Editor externalStoreEditor;
					externalStoreEditor = externalPrefs.edit();
					externalStoreEditor.putLong("t2", lCurrentTime);
					externalStoreEditor.commit();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also stores the result in preferencesDir, which commit() later uses to reopen.
	 */
	private FilePreferencesDir openPreferencesDir(String dirname) {
		File dir = createExternalDir(dirname);
		if (dir != null) {
			preferencesDir = new FilePreferencesDir(dir.getAbsolutePath());
			return preferencesDir;
		} else {
			return null;
		}
	}

	/**
	 * Creates and returns the requested external file directory
	 */
	private File createExternalDir(String dirname) {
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
	private void copyToExternal(SharedPreferences src, FilePreferences dst) {
		// Only String, Integer, Long, Float and Boolean values are copied. Nulls and other types,
		// such as string sets, are skipped. "t" and "t2" travel with the data.
		if (src != null && dst != null) {
			FilePreferences.Editor edit = dst.edit();
			if (edit != null) {
				// Clear out any existing state
				edit.clear();
				// Write the new state
				Map<String, ?> all = src.getAll();
				Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ?> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value instanceof String) {
						edit.putString(key, (String) value);
					} else if (value instanceof Integer) {
						edit.putInt(key, ((Integer) value).intValue());
					} else if (value instanceof Long) {
						edit.putLong(key, ((Long) value).longValue());
					} else if (value instanceof Float) {
						edit.putFloat(key, ((Float) value).floatValue());
					} else if (value instanceof Boolean) {
						edit.putBoolean(key, ((Boolean) value).booleanValue());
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
	private void copyToLocal(FilePreferences src, SharedPreferences dst) {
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
	 * Runs a full commit() when externalPrefs.isUpToDate() returns false, and returns false with no
	 * external store. Every put, remove and getString calls this.
	 */
	private boolean checkExternalUpToDate() {
		if (externalPrefs != null) {
			boolean ret = externalPrefs.isUpToDate();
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
	private void ensureEditors() {
		if (localEditor == null && localPrefs != null) {
			localEditor = localPrefs.edit();
		}
		// The external editor exists only if storage was writable at construction.
		if (externalWritable && externalEditor == null && externalPrefs != null) {
			externalEditor = externalPrefs.edit();
		}
		checkExternalUpToDate();
	}

	/**
	 * put String
	 */
	public void putString(String key, String value) {
		// Empty keys and "t" are ignored, since "t" holds the commit timestamp. Edits stay
		// buffered until commit().
		if (!StringUtils.isEmpty(key) && !key.equals("t")) {
			ensureEditors();

			if (localEditor != null) {
				localEditor.putString(key, value);
			}
			if (externalEditor != null) {
				externalEditor.putString(key, value);
			}

		}
	}

	/**
	 * remove key
	 */
	public void remove(String key) {
		if (!StringUtils.isEmpty(key) && !key.equals("t")) {
			ensureEditors();
			if (localEditor != null) {
				localEditor.remove(key);
			}
			if (externalEditor != null) {
				externalEditor.remove(key);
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

		if (localEditor != null) {
			if ((!alternate) && (localPrefs != null)) {
				localEditor.putLong("t", lCurrentTime);
			}

			if (!localEditor.commit()) {
				ret = false;
			}
		}

		if (localPrefs != null) {
			// Reopen the local shared prefs
			if (mContext != null) {
				localPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			}
		}

		// Determine current state of general SDCard access
		try {
			storageState = Environment.getExternalStorageState();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If we have write access to the media
		if (!StringUtils.isEmpty(storageState)) {
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {

				// If we haven't open the external preference file for writing
				// yet...
				if (externalPrefs == null) {
					// Open it
					FilePreferencesDir dir = openPreferencesDir(dirName);
					// On first opening here, alternate mode copies this store over local,
					// otherwise local over it. openPreferencesDir also sets preferencesDir for the reopen below.
					if (dir != null) {
						externalPrefs = dir.getPreferences(prefName, 0);

						if (!alternate) {
							// Copy the local preferences to it.
							copyToExternal(localPrefs, externalPrefs);
						} else {
							copyToLocal(externalPrefs, localPrefs);
						}
						// Obtain initial editor
						externalEditor = externalPrefs.edit();
					}
				} else {
					// The external preference file is already loaded.
					if (externalEditor != null) {
						// Commit any unsaved edits
						if (!externalEditor.commit()) {
							ret = false;
						}
					}
				}

			}

			// Reopen the external preferences
			if (storageState.equals(Environment.MEDIA_MOUNTED)
					|| (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalPrefs != null)) {
				// With read-only media, only an already open store is reloaded.
				try {
					if (preferencesDir != null) {
						externalPrefs = preferencesDir.getPreferences(prefName, 0);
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
		checkExternalUpToDate();
		if (localPrefs != null) {
			String value = localPrefs.getString(key, "");
			if (!StringUtils.isEmpty(value)) {
				return value;
			}
		}
		if (externalPrefs != null) {
			return externalPrefs.getString(key, "");
		}
		return "";
	}
}
