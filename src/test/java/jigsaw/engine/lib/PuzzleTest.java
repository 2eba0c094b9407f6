/*
 * Tests that launch the app through PuzzleHarness and act as a user would, checking what the list
 * draws, how dragging scrolls it, and how tapping a row opens a picture. They also cover placing
 * pieces, the progress that Back and pause store in preferences, the background and restart menu
 * items, and how each start class orders its pictures. Each test relies on the harness's @Before
 * reset of statics and on its @After teardown of the controller.
 */
package jigsaw.engine.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PuzzleTest extends PuzzleHarness {

	/**
	 * Empty start class over PuzzleLib30, so the last test can launch that variant with the
	 * picture list and newPics it puts in place just before launch.
	 */
	public static class Puzzle30 extends PuzzleLib30 {}

	@Test
	public void launchShowsTheListWithThumbnailsLevelsStatesAndBonus() throws Exception {
		launch(Puzzle.class);
		List<String> texts = listTexts();
		// rows 0 to 2 are on the screen, all easy; unrated rows draw no rating
		assertEquals(6, texts.size());
		// The list draws two texts per row, level then state, so row r's texts sit at 2r and 2r+1.
		for (int row = 0; row < 3; row++) {
			assertEquals(app.getString(R.string.level1), texts.get(2 * row));
			// Numbers 9 and 10 of the easy group are expected as new, matching the check at the
			// end of this file.
			int state = PuzzleLib.picture[row] > 8 ? R.string.levelNew : R.string.levelUnsolved;
			assertEquals(app.getString(state), texts.get(2 * row + 1));
		}
		// The first thumbnail is awaited by polling for up to ten seconds, and its longer side
		// must then equal zoomSize.
		long end = System.currentTimeMillis() + 10000;
		while (Start.zoom[0] == null && System.currentTimeMillis() < end) Thread.sleep(20);
		assertEquals(Start.zoomSize, Math.max(Start.zoom[0].getWidth(), Start.zoom[0].getHeight()));

		// No AdBonus is stored yet, so checkAdBonus leaves isAdBonus true and the icon is shown.
		assertTrue(PuzzleLib.isAdBonus);
		// A press on the icon's centre is expected to open the bonus dialog, id 2 in
		// onCreateDialog, and to leave the list in place.
		touch(MotionEvent.ACTION_DOWN, Start.Bonusx + Start.BonusSize / 2, Start.Bonusy + Start.BonusSize / 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.diaBonus), shadowOf(dialog).getTitle());
		assertEquals(PuzzleView.ST_START, PuzzleView.state);
		// a tap on the icon after a tap on a row opens no picture
		tapRow(0);
		back();
		drag(Start.Bonusx + Start.BonusSize / 2, Start.Bonusy + Start.BonusSize / 2,
				Start.Bonusx + Start.BonusSize / 2, Start.Bonusy + Start.BonusSize / 2);
		assertEquals(PuzzleView.ST_START, PuzzleView.state);

		// a frame drawn, then turned to landscape: the list fills the wider screen
		app.view.draw(new Canvas(Bitmap.createBitmap(app.view.getWidth(), app.view.getHeight(), Bitmap.Config.ARGB_8888)));
		// The landscape qualifier and recreate build a new activity, and onCreate makes a new
		// PuzzleView, so app is read again from the controller.
		RuntimeEnvironment.setQualifiers("+land");
		app = controller.recreate().get();
		Bitmap screen = Bitmap.createBitmap(app.view.getWidth(), app.view.getHeight(), Bitmap.Config.ARGB_8888);
		app.view.draw(new Canvas(screen));
		// A fully transparent ARGB pixel reads 0, so a non-zero pixel at the right edge shows that
		// the list was drawn across the new width.
		assertNotEquals(0, screen.getPixel(screen.getWidth() - 1, screen.getHeight() / 2));
	}

	@Test
	public void draggingScrollsTheListAndOpensNothing() {
		launch(Puzzle.class);
		// The list moves 150 for a 100 px upward drag, and the release opens no picture.
		drag(100, 300, 100, 200);
		assertEquals(-150, Start.zoomPosition);
		assertEquals(PuzzleView.ST_START, PuzzleView.state);
		// A downward drag past the top stops at 0.
		drag(100, 100, 100, 400);
		assertEquals(0, Start.zoomPosition);
		// Twenty long upward drags reach the bottom limit, 29 row pitches up, which puts row 29,
		// the last of 30, at the top.
		for (int i = 0; i < 20; i++) drag(100, 400, 100, 10);
		assertEquals(-(Start.zoomSize + Start.zoomBorder) * 29, Start.zoomPosition);
		tapRow(29);
		// tapRow adds zoomPosition, so it hits row 29 even after the scroll.
		assertEquals(PuzzleLib.picture[29], Game.nPic);
	}

	@Test
	public void playSnapsPiecesAndBackSavesProgressThatReopensAsLeft() {
		launch(Puzzle.class);
		// Setting the scroll directly by ten rows brings row 11 into reach; groups stay intact
		// after the shuffle, so it holds a medium picture.
		Start.zoomPosition = -(Start.zoomSize + Start.zoomBorder) * 10;
		tapRow(11);
		assertEquals(PuzzleView.ST_GAME, PuzzleView.state);
		int nPic = PuzzleLib.picture[11];
		assertEquals(nPic, Game.nPic);
		// A medium picture numbered over 2000 gives level 2 in Game.init, so n = 2 + 2 = 4, which
		// makes 16 pieces.
		assertEquals(4, Game.n);
		assertNotNull(Game.bmp);

		// The piece is dropped 0.2 piece from its cell, inside the 0.25 snap distance, so it is
		// placed.
		int home = dragTopPiece(0.2F, 0.2F);
		assertTrue(Game.placed[home]);
		int far = dragTopPiece(1F, 0);
		assertFalse(Game.placed[far]);
		// a placed piece stays: a press on it takes nothing
		touch(MotionEvent.ACTION_DOWN, Game.field.left + (home % 4 + 0.5F) * Game.field.width() / 4,
				Game.field.top + (home / 4 + 0.5F) * Game.field.height() / 4);
		// Placed pieces are skipped on ACTION_DOWN, but a loose piece may lie over that spot, so
		// the test checks only that the placed one was not taken.
		assertTrue(Game.inHand != home);
		// ACTION_UP clears inHand, so nothing stays held.
		touch(MotionEvent.ACTION_UP, 0, 0);
		float[] px = Game.px.clone();

		back();
		assertEquals(PuzzleView.ST_START, PuzzleView.state);
		// One of 16 placed gives 1 * 100 / 16 = 6 by integer division, and the list then draws 6%.
		assertEquals(6, app.getPreferences(Activity.MODE_PRIVATE).getInt(nPic + "Percent", -1));
		assertTrue(listTexts().contains("6%"));

		// Reopening restores the saved field through loadField instead of a new shuffle, and a
		// float printed by Java parses back to the same value, so the positions match with zero
		// tolerance.
		tapRow(11);
		assertTrue(Game.placed[home]);
		assertArrayEquals(px, Game.px, 0F);

		back();
		// The first Back leaves the game, and the second, on the list, finishes the activity.
		back();
		assertTrue(app.isFinishing());
	}

	@Test
	public void menuChangesTheBackgroundAndRestartsTheGame() {
		launch(Puzzle.class);
		int before = PuzzleView.bmpBG.getPixel(5, 5);
		// menuBG3 is expected to select index 2, and the background pixel must change.
		assertTrue(menu(R.string.menuBG3));
		assertEquals(2, PuzzleView.selectedBG);
		assertNotEquals(before, PuzzleView.bmpBG.getPixel(5, 5));
		// On the list, menu gives false: the restart item is either absent or not handled there.
		assertFalse(menu(R.string.menuRestart));

		tapRow(0);
		int placed = dragTopPiece(0, 0);
		assertTrue(menu(R.string.menuBG5));
		assertEquals(4, PuzzleView.selectedBG);
		// Restart breaks the picture again, so the piece placed a moment ago is loose, and the
		// Back that follows stores 0 percent.
		assertTrue(menu(R.string.menuRestart));
		assertFalse(Game.placed[placed]);
		back();
		assertEquals(0, app.getPreferences(Activity.MODE_PRIVATE).getInt(PuzzleLib.picture[0] + "Percent", -1));
	}

	@Test
	public void pauseSavesTheGameStopFreesAndStartRebuildsItsBitmaps() {
		launch(Puzzle.class);
		tapRow(2);
		dragTopPiece(0, 0);
		controller.pause();
		int nPic = Game.nPic;
		// Row 2 is easy, so n = 3 and there are 9 pieces; one placed gives 100 / 9 = 11, stored on
		// pause without any Back.
		assertEquals(11, app.getPreferences(Activity.MODE_PRIVATE).getInt(nPic + "Percent", -1));
		controller.stop();
		// Stop is expected to free the picture bitmap, and start with resume to rebuild it for the
		// same picture.
		assertNull(Game.bmp);
		controller.start().resume();
		assertNotNull(Game.bmp);
		assertEquals(nPic, Game.nPic);
	}

	@Test
	public void eachVariantShufflesItsPicturesAndFlagsTheNewest() {
		launch(Puzzle.class);
		int[] numbers = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010,
				3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3010};
		// Puzzle's list is expected to differ from the written order, while each ten-picture group
		// keeps its own numbers.
		assertFalse(Arrays.equals(numbers, PuzzleLib.picture));
		for (int g = 0; g < 30; g += 10) {
			int[] group = Arrays.copyOfRange(PuzzleLib.picture, g, g + 10);
			Arrays.sort(group);
			assertArrayEquals(Arrays.copyOfRange(numbers, g, g + 10), group);
		}
		for (int i = 0; i < 30; i++)
			assertEquals(PuzzleLib.picture[i] % 1000 > 8, PuzzleLib.newPicture[i]);
		// The first controller is closed before the second variant is launched.
		close();

		// Statics outlive the test, so the list is kept here and restored in finally.
		int[] saved = PuzzleLib.picture;
		try {
			PuzzleLib.picture = new int[30];
			for (int i = 0; i < 30; i++) PuzzleLib.picture[i] = i + 1;
			// With newPics 3 over pictures 1 to 30, pictures 28 to 30 are expected as new; the
			// variant shuffles the whole list, not groups.
			PuzzleLib30.newPics = 3;
			launch(Puzzle30.class);
			int[] all = PuzzleLib.picture.clone();
			Arrays.sort(all);
			assertFalse(Arrays.equals(all, PuzzleLib.picture));
			for (int i = 0; i < 30; i++) {
				assertEquals(i + 1, all[i]);
				assertEquals(PuzzleLib.picture[i] > 27, PuzzleLib.newPicture[i]);
			}
		} finally {
			PuzzleLib.picture = saved;
		}
	}
}
