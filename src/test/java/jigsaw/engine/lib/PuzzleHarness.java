package jigsaw.engine.lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.android.internal.view.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the app through its start class and drives it as a user would: touches on the view,
 * the options menu and Back. Robolectric keeps statics between tests, so the screen state is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PuzzleHarness {
	ActivityController<? extends PuzzleLib> controller;
	PuzzleLib app;

	@Before
	public void resetStatics() throws Exception {
		// This runs Puzzle's static block, so picture and the names are set before anything reads
		// them.
		Class.forName(Puzzle.class.getName());
		PuzzleView.state = PuzzleView.ST_START;
		PuzzleView.scrWidth = 1;
		PuzzleView.buffer = null;
		Arrays.fill(Start.rate, 0F);
	}

	@After
	public void close() {
		// controller is null when the test never launched.
		if (controller != null) controller.pause().stop().destroy();
	}

	PuzzleLib launch(Class<? extends PuzzleLib> start) {
		controller = Robolectric.buildActivity(start).setup();
		app = controller.get();
		return app;
	}

	void touch(int action, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y, metaState.
		app.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// A midway move makes the piece or list travel in two steps, as a finger would.
		touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	void tapRow(int row) {
		// This is the middle of the given row at the current scroll. A drag that ends where it
		// starts acts as a tap.
		float y = Start.zoomInitPosition + Start.zoomPosition + (Start.zoomSize + Start.zoomBorder) * row + Start.zoomSize / 2;
		drag(100, y, 100, y);
	}

	/** The loose piece on top, dragged by dx, dy piece sizes from its own cell. */
	int dragTopPiece(float dx, float dy) {
		int i = -1;
		// The last loose piece in order is the one drawn on top. At least one loose piece must be
		// left, or i stays -1.
		for (int k : Game.order) if (!Game.placed[k]) i = k;
		RectF r = new RectF();
		Game.pieceRect(i, r);
		float pw = Game.field.width() / Game.n;
		float ph = Game.field.height() / Game.n;
		// The press is at the piece's centre, so the piece lands dx, dy piece sizes from home.
		// Offsets under 0.25 snap it home.
		drag(r.centerX(), r.centerY(), Game.field.left + (i % Game.n + 0.5F + dx) * pw,
				Game.field.top + (i / Game.n + 0.5F + dy) * ph);
		return i;
	}

	void collect() {
		while (!Game.isCollected()) dragTopPiece(0.1F, -0.1F);
	}

	void back() {
		// Back is sent as both a down and an up event.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Opens the options menu, prepared anew as the framework does, and taps the item titled so. */
	boolean menu(int title) {
		app.invalidateOptionsMenu();
		// Idling the main looper lets onPrepareOptionsMenu run before the menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem item = find(shadowOf(app).getOptionsMenu(), app.getString(title));
		// This returns false when the menu has no such item, as well as when the item is not
		// handled.
		return item != null && ((MenuItemImpl) item).invoke();
	}

	static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) return item;
			MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (sub != null) return sub;
		}
		return null;
	}

	/** The texts the list draws now, row after row. */
	static List<String> listTexts() {
		List<String> texts = new ArrayList<>();
		// Only this drawText overload is recorded; nothing is painted.
		Start.draw(new Canvas(Bitmap.createBitmap(PuzzleView.scrWidth, PuzzleView.scrHeight, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Waits until the rating tasks started so far have run. */
	static void awaitTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in turn, so this countdown runs after the tasks queued
		// before it. A timeout is not reported.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(30, TimeUnit.SECONDS);
	}

	int row(int nPic) {
		for (int i = 0; i < PuzzleLib.picture.length; i++) if (PuzzleLib.picture[i] == nPic) return i;
		// -1 means nPic is not in the list.
		return -1;
	}
}
