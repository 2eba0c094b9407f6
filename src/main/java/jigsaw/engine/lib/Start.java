/*
 * Draws and handles touch for the puzzle-selection list: one row per PuzzleLib.picture entry, each
 * with a framed thumbnail, a level, progress and a rating, plus a bonus icon. initScreen must run
 * before draw and onTouchEvent, because it sets the geometry both of them use. The arrays zoom,
 * need, perc and rate share the picture indices: draw flags the rows that need thumbnails,
 * ZoomCollector fills zoom, and Statistic fills rate.
 */
package jigsaw.engine.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

public class Start {
	static final int nbmpBonus = 0;		
	static final int nBmp = 1;	

	/**
	 * zoomSize is both the row height and the thumbnail square, and zoomBorder is the gap between
	 * rows and the left margin. zoomInitPosition is the resting top of the first row, and
	 * zoomPosition is the scroll offset, which is kept at or below zero.
	 */
	static int zoomSize;
	static int zoomPosition;
	static int zoomInitPosition;
	static int zoomBorder;

	static float BonusSize;
	static float Bonusx;
	static float Bonusy;

	/**
	 * perc holds saved progress from 0 to 100, and a rate of 0 means the picture has no rating.
	 */
	static Bitmap[] zoom = new Bitmap[PuzzleLib.picture.length];
	static boolean[] need = new boolean[PuzzleLib.picture.length];
	static int[] perc = new int[PuzzleLib.picture.length];
	static float[] rate = new float[PuzzleLib.picture.length];
	static Bitmap[] bmp = new Bitmap[nBmp];
	static NinePatch zoomPlace = null;
	static Rect placeRect = new Rect();

	static Paint textPaint = new Paint();

	static int prevTouchY = 0;
	static int startY = 0;
	static boolean isTouch = true;

	static void initBmps(){
		if (PuzzleView.scrHeight < 10) return;

		zoomPlace = PuzzleView.load9Patch(PuzzleLib.app.getResources(), R.drawable.picplace);

		fillPercentage();

		AssetManager am = PuzzleLib.app.getAssets();
		try {
			// A missing or unreadable bonus asset is ignored, which leaves bmp[nbmpBonus] null so
			// draw skips the icon.
			InputStream is = am.open("bonus.png");
			bmp[nbmpBonus] = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {}
	}

	static void recycleBmps(){
		for (int i = 0; i < zoom.length; i++){
			if (zoom[i] != null){
				zoom[i].recycle();
				zoom[i] = null;
			}
		}
		for (int i = 0; i < nBmp; i++){
			if (bmp[i] != null){
				bmp[i].recycle();
				bmp[i] = null;
			}
		}
	}

	static void initScreen(int w, int h){
		// On a 480x800 screen, rows are 200 px tall, the first starts 200 px down, and each later
		// row is 206 px lower.
		zoomSize = h / 4;
		zoomInitPosition = h/4;
		zoomPosition = 0;
		zoomBorder = 6;

		// The bonus square is a tenth of the shorter side, capped at 50 px, in the bottom-right
		// corner; at 480x800 it is 48 px at (432, 752).
		BonusSize = (w > h ? h/10F : w/10F);
		if (BonusSize > 50) BonusSize = 50;
		Bonusx = w - BonusSize;
		Bonusy = h - BonusSize;

		textPaint.setTextSize(zoomSize / 4);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(0xffffffff);
	}

	static void draw(Canvas canvas){
		int n = PuzzleLib.picture.length;
		int pos = zoomInitPosition + zoomPosition;
		Matrix matrix = new Matrix();
		Resources res = PuzzleLib.app.getResources();
		for (int i = 0; i < n; i++){
			// Row i is drawn when either its top or its bottom edge lies strictly inside the
			// screen height.
			int y1 = pos + (zoomSize+zoomBorder) * i;
			int y2 = y1 + zoomSize;
			
			if ( (y1 > 0 && y1 < PuzzleView.scrHeight) || (y2 > 0 && y2 < PuzzleView.scrHeight) ){
				placeRect.set(zoomBorder - 2, y1 - 2, PuzzleView.scrWidth -zoomBorder + 2,y2 + 2);
				zoomPlace.draw(canvas, placeRect);
				
				int t1Y = y1 + zoomSize / 3 - zoomSize / 8;
				int t2Y = t1Y + zoomSize / 3;
				int t3Y = t2Y + zoomSize / 3;
				
				int tX = zoomBorder + zoomSize + 2;
				float maxTextW = PuzzleView.scrWidth - zoomBorder - tX;
				float textw;
				
				int np = PuzzleLib.picture[i];
				String text;
				int textId;
				//Level
				if (np > 3000){
					textId = R.string.level3;
					textPaint.setARGB(0xff, 0xfe, 0xce, 0xce);
				} else if (np > 2000) {
					textPaint.setARGB(0xff, 0xfe, 0xfd, 0xce);
					textId = R.string.level2;
				} else {
					textPaint.setARGB(0xff, 0xdd, 0xfe, 0xce);
					textId = R.string.level1;
				}
				text = res.getString(textId);
				textw = textPaint.measureText(text); 
				// Text wider than the space right of the thumbnail is squeezed horizontally to
				// fit. The scale is reset after each line so it does not carry over to the next.
				if (textw > maxTextW) textPaint.setTextScaleX(maxTextW / textw);
				canvas.drawText(text, tX, t1Y, textPaint);
				textPaint.setTextScaleX(1.0F);
				//Solved
				if (perc[i] == 0){
					if (PuzzleLib.newPicture[i]){
						textPaint.setARGB(0xff, 0xf6, 0xff, 0x0);
						textId = R.string.levelNew;
					} else {
						textPaint.setARGB(0x96, 0xfc, 0xb3, 0x18);						
						textId = R.string.levelUnsolved;
					}
					text = res.getString(textId);
				} else {
					if (perc[i] == 100) {
						textPaint.setARGB(0xff, 0x0, 0xff, 0);
						text = res.getString(R.string.levelSolved);
					} else {
						textPaint.setARGB(0xff, 0xfc, 0xb3, 0x18);						
						text = perc[i] + "%";
					}
				}
				textw = textPaint.measureText(text); 
				if (textw > maxTextW) textPaint.setTextScaleX(maxTextW / textw);
				canvas.drawText(text, tX, t2Y, textPaint);
				textPaint.setTextScaleX(1.0F);
				//Rate
				if (rate[i] != 0F){
					if (rate[i] >= 4.5){
						textPaint.setARGB(0xff, 0xff, 0x41, 0x41);						
					} else 
					if (rate[i] >= 4){
						textPaint.setARGB(0xff, 0x41, 0xff, 0x41);						
					} else 
					if (rate[i] >=3){
						textPaint.setARGB(0xff, 0x41, 0x41, 0xff);						
					} else {
						textPaint.setARGB(0xff, 0xac, 0xac, 0xac);						
					}
					text = res.getString(R.string.levelRate) + rate[i];
					textw = textPaint.measureText(text); 
					if (textw > maxTextW) textPaint.setTextScaleX(maxTextW / textw);
					canvas.drawText(text, tX, t3Y, textPaint);
					textPaint.setTextScaleX(1.0F);
				}
				
				// A visible row that lacks a thumbnail raises need for ZoomCollector, and a row
				// scrolled off screen clears it. A thumbnail is centred in the zoomSize square.
				if (zoom[i] == null) { 
					need[i] = true;
				} else {
					int x = zoomBorder + (zoomSize - zoom[i].getWidth())/2;
					y1 = y1 + (zoomSize - zoom[i].getHeight())/2;
					matrix.reset();
					matrix.postTranslate(x, y1);
					canvas.drawBitmap(zoom[i], matrix, null);					
				}
			} else if (need[i]) {
				need[i] = false;
			}
		}

		if (PuzzleLib.isAdBonus){
			float k = BonusSize / 50;
			matrix.reset();
			matrix.postScale(k, k);
			matrix.postTranslate(Bonusx, Bonusy);
			if (bmp[nbmpBonus] != null) canvas.drawBitmap(bmp[nbmpBonus], matrix, PuzzleView.bmpPaint);
		}
	}

	static boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press on the bonus icon opens its dialog and clears isTouch, so the release
			// selects no row.
			if (checkTouchBonus(x, y)) {
				isTouch = false;
				return true;
			}
			prevTouchY = (int)y;
			startY = prevTouchY;
			isTouch = true;

			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int y1 = (int)y;
			// The list moves 1.5 times as far as the finger and is clamped so that it never
			// scrolls above rest, and the last row can rise no higher than zoomInitPosition.
			zoomPosition += (y1 - prevTouchY) * 1.5;
			prevTouchY = y1;
			if (zoomPosition > 0) zoomPosition = 0;
			int listSize = (zoomSize + zoomBorder) * (PuzzleLib.picture.length -1);
			if (zoomPosition < - listSize) zoomPosition = - listSize;

			// Moving more than 10 px from the press point turns the gesture into a scroll, not a
			// tap.
			if ((prevTouchY > startY + 10) || (prevTouchY < startY - 10))
				isTouch = false;
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isTouch){
				int pos = zoomInitPosition + zoomPosition;
				// The row index comes from the release height. At rest on a 480x800 screen, a
				// release at y 450 gives (450-200)/206 = 1.21, which is row 1. The gap below a row
				// counts toward that row, and positions outside the list are ignored.
				float nf = ((float)(prevTouchY - pos)) / (zoomSize + zoomBorder);
				int n = (int) nf;
				if ((nf > 0) && (nf < PuzzleLib.picture.length) && (n >= 0) && (n < PuzzleLib.picture.length)) {
					PuzzleView.startPic(PuzzleLib.picture[n]);
				}
			}
			return true;
		}

		return false;
	}

	static void fillPercentage(){
		SharedPreferences pref = PuzzleLib.app.getPreferences(Activity.MODE_PRIVATE);
		int n = PuzzleLib.picture.length;
		for (int i=0; i < n; i++){
			// Progress is read under the key made of the picture number followed by Percent, and
			// defaults to 0.
			perc[i] = pref.getInt(PuzzleLib.picture[i] + "Percent", 0);
		}
	}

	static boolean checkTouchBonus(float x, float y){
		if (!PuzzleLib.isAdBonus) return false;
		if (x < Bonusx || x > Bonusx + BonusSize || y < Bonusy || y > Bonusy + BonusSize) return false;

		PuzzleLib.app.showDialog(2);
		return true;
	}

}
