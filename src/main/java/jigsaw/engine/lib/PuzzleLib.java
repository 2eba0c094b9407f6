package jigsaw.engine.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import java.util.Random;

/**
 * The activity the app's start class extends: holds the shared state the other classes read
 * through app, and hands lifecycle, Back and the menu on to PuzzleView.
 */
public class PuzzleLib extends Activity {
	/**
	 * This is set in onCreate; Game and the dialogs reach the activity only through it.
	 */
	static PuzzleLib app;

	//set by the start class
	public static int[] picture;
	public static String name;
	public static String server;
	public static String id;
	public static String ver;

	static boolean[] newPicture;
	static boolean isAdBonus;

	static Random random = new Random();

	PuzzleView view;
	ZoomCollector zoomCollector;

	public PuzzleLib() {
		// picture must be set by now. The start class's static block runs before this constructor,
		// so it is.
		newPicture = new boolean[picture.length];
	}

	static int rnd(int n) {
		// n must be at least 1.
		return random.nextInt(n);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		checkAdBonus();
		view = new PuzzleView();
		setContentView(view);
		Statistic.getRates();
	}

	/**
	 * The bonus is granted by an ad network that is not part of this engine; nothing here sets
	 * AdBonus. isAdBonus is true while the bonus is still to be earned, so the list shows its icon.
	 */
	boolean checkAdBonus() {
		boolean bonus = getPreferences(MODE_PRIVATE).getBoolean("AdBonus", false);
		isAdBonus = !bonus;
		return bonus;
	}

	@Override
	protected void onStart() {
		super.onStart();
		view.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause only clears running, so each resume starts a new collector.
		zoomCollector = new ZoomCollector();
		zoomCollector.running = true;
		zoomCollector.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		zoomCollector.running = false;
		view.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		view.onStop();
	}

	@Override
	public void onBackPressed() {
		PuzzleView.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return PuzzleView.generateMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			return builder.setTitle(R.string.diaRate).setItems(R.array.rates, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which counts the items from 0; ratings count from 1.
					Statistic.registerRate(Game.nPic, which + 1);
				}
			}).create();
		case 2:
			return builder.setTitle(R.string.diaBonus).setMessage(R.string.diaBonusMes)
					.setPositiveButton(android.R.string.ok, null).create();
		}
		// Any other id opens no dialog.
		return null;
	}
}
