/*
 * Tests that check the save picture menu item. It is hidden until AdBonus is stored, warns while
 * pieces are loose, and fails on unmounted storage. Once the picture is collected it copies the
 * asset byte for byte and registers the copy with MediaStore, and a second save is refused.
 */
package jigsaw.engine.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SaveTest extends PuzzleHarness {

	/**
	 * The menu item has to be present, and the latest toast names the outcome.
	 */
	void save(int message) {
		assertTrue(menu(R.string.menuSavePic));
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveNeedsTheBonusAndCopiesACollectedPictureOnce() throws Exception {
		launch(Puzzle.class);
		tapRow(0);
		assertFalse(menu(R.string.menuSavePic));

		// AdBonus is written the way an outside grant would leave it.
		app.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("AdBonus", true).commit();
		save(R.string.mesSaveWarning);
		collect();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		save(R.string.mesSaveError);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		save(R.string.mesSaveOk);
		String fileName = PuzzleLib.name + Game.nPic + ".jpg";
		Path saved = Files.walk(Environment.getExternalStorageDirectory().toPath())
				.filter(p -> p.getFileName().toString().equals(fileName)).findFirst().get();
		try (InputStream asset = app.getAssets().open("picture/" + Game.nPic + ".jpg")) {
			// The saved file must equal the picture asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved));
		}
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
		// A second save of the same picture gets a separate message.
		save(R.string.mesSaveError2);
	}
}
