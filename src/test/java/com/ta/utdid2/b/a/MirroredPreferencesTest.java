/*
 * Robolectric tests for MirroredPreferences, which keeps an app SharedPreferences store and a
 * FilePreferences store in an external-storage folder holding the same values. On construction,
 * the store with the larger "t" is copied over the other, as the second and third tests show. The
 * first test checks that a commit reaches both stores.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MirroredPreferencesTest {

	/**
	 * The external folder name, and the store name used for both copies.
	 */
	private static final String DIR = "mirror";
	private static final String PREF = "ids";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Marks external storage as mounted so the external copy can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void committedValueIsReadBack() {
		MirroredPreferences store = new MirroredPreferences(context, DIR, PREF, false, false);
		store.putString("k", "v");
		assertTrue(store.commit());

		assertEquals("v", store.getString("k"));
		// A second instance and the raw external file both read the committed value.
		assertEquals("v", new MirroredPreferences(context, DIR, PREF, false, false).getString("k"));
		assertEquals("v", external().getString("k", null));
	}

	@Test
	public void newerLocalStoreIsCopiedToExternal() {
		// "t" is the value compared: local 2000 beats external 1000, so the local "k" overwrites
		// the external one.
		local().edit().putLong("t", 2000).putString("k", "local").commit();
		writeExternal(1000, "external");

		new MirroredPreferences(context, DIR, PREF, false, false);

		assertEquals("local", external().getString("k", null));
	}

	@Test
	public void newerExternalStoreIsCopiedToLocal() {
		local().edit().putLong("t", 1000).putString("k", "local").commit();
		// The reverse case: external 2000 beats local 1000, so the external "k" replaces the local
		// one.
		writeExternal(2000, "external");

		MirroredPreferences store = new MirroredPreferences(context, DIR, PREF, false, false);

		assertEquals("external", local().getString("k", null));
		assertEquals("external", store.getString("k"));
	}

	private SharedPreferences local() {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	private File externalDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), DIR);
		// Creates the folder so the file store has a place to write.
		dir.mkdirs();
		return dir;
	}

	private FilePreferences external() {
		return new FilePreferencesDir(externalDir().getAbsolutePath()).getPreferences(PREF, 0);
	}

	private void writeExternal(long t, String value) {
		FilePreferences.Editor editor = external().edit();
		editor.putLong("t", t);
		editor.putString("k", value);
		// The commit must succeed so the values are on disk before MirroredPreferences reads them.
		assertTrue(editor.commit());
	}
}
