package jigsaw.engine.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Jigsaw screen: the picture of nPic cut into n by n rectangular pieces over a field that fits
 * the screen. Piece places are kept in field widths and heights, so they survive a new screen size.
 */
public class Game {
	/**
	 * 0 means no picture is chosen yet; initBmps does nothing while it stays 0.
	 */
	static int nPic = 0;
	static int n;

	/**
	 * Piece places are in field units: 0 is the field's left or top edge, 1 its right or bottom
	 * edge. A piece in its own cell has px = col / n. Values may fall below 0 or above 1, since
	 * loose pieces lie anywhere on the screen.
	 */
	static float[] px;
	static float[] py;
	static boolean[] placed;
	// draw order of the pieces, the last one on top
	static ArrayList<Integer> order = new ArrayList<Integer>();

	/**
	 * -1 means no piece is held.
	 */
	static int inHand = -1;
	static float touchX;
	static float touchY;

	static int picW;
	static int picH;
	static RectF field = new RectF();
	static Bitmap bmp = null;

	static Paint framePaint = new Paint();
	static{
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		framePaint.setColor(0xffffffff);
	}

	static void init(int nP){
		nPic = nP;
		// Levels as Start labels them: over 3000 hard, over 2000 medium, else easy.
		int level = nPic > 3000 ? 3 : (nPic > 2000 ? 2 : 1);
		// Easy is 3 by 3, medium 4 by 4, hard 5 by 5. For example, picture 2005 gives level 2, so
		// n is 4 and there are 16 pieces.
		n = level + 2;
		px = new float[n * n];
		py = new float[n * n];
		placed = new boolean[n * n];
		inHand = -1;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the size is read; no pixels are decoded here.
		opt.inJustDecodeBounds = true;
		try {
			InputStream is = getStreamCurPic();
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {}
		picW = opt.outWidth;
		picH = opt.outHeight;
		// The field must be set before loadField or breakPic, because breakPic converts screen
		// places with field.left and field.width().
		initScreen(PuzzleView.scrWidth, PuzzleView.scrHeight);

		if (!loadField()) breakPic();
	}

	static void initScreen(int w, int h){
		// A size that could not be read leaves picW or picH at 0 or below; the field then keeps
		// its old bounds.
		if (picW <= 0 || picH <= 0) return;
		// The whole picture fits the screen, centred.
		float k = Math.min(((float) w) / picW, ((float) h) / picH);
		float fw = picW * k;
		float fh = picH * k;
		field.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
	}

	static void initBmps(){
		// A height under 10 means the view has no real size yet.
		if (PuzzleView.scrHeight < 10 || nPic == 0) return;
		try {
			InputStream is = getStreamCurPic();
			Bitmap bmpTmp = BitmapFactory.decodeStream(is);
			is.close();
			// The bitmap is scaled to the field so that a piece's source rectangle and its screen
			// rectangle are the same size.
			bmp = Bitmap.createScaledBitmap(bmpTmp, (int) field.width(), (int) field.height(), true);
			// createScaledBitmap may hand back the same bitmap, which must not be recycled.
			if (bmp != bmpTmp) bmpTmp.recycle();
		} catch (IOException e) {}
	}

	static void recycleBmps(){
		if (bmp != null){
			bmp.recycle();
			bmp = null;
		}
	}

	static InputStream getStreamCurPic() throws IOException {
		return PuzzleLib.app.getAssets().open("picture/" + nPic + ".jpg");
	}

	static Rect src = new Rect();
	static RectF dst = new RectF();

	/**
	 * Placed pieces are drawn first, under the loose ones. Loose pieces follow order, so the last
	 * one ends up on top.
	 */
	static void draw(Canvas canvas){
		if (bmp == null) return;
		canvas.drawRect(field, framePaint);
		for (int i = 0; i < n * n; i++)
			if (placed[i]) drawPiece(canvas, i);
		for (int i : order)
			if (!placed[i]) drawPiece(canvas, i);
	}

	static void drawPiece(Canvas canvas, int i){
		int col = i % n;
		int row = i / n;
		// Multiplying before dividing makes neighbouring edges meet: a width of 300 with n = 4
		// gives column 1 the span 75 to 150.
		src.set(bmp.getWidth() * col / n, bmp.getHeight() * row / n,
				bmp.getWidth() * (col + 1) / n, bmp.getHeight() * (row + 1) / n);
		pieceRect(i, dst);
		canvas.drawBitmap(bmp, src, dst, PuzzleView.bmpPaint);
	}

	static void pieceRect(int i, RectF r){
		float left = field.left + px[i] * field.width();
		float top = field.top + py[i] * field.height();
		r.set(left, top, left + field.width() / n, top + field.height() / n);
	}

	static boolean onTouchEvent(MotionEvent event){
		float x = event.getX();
		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			inHand = -1;
			// The topmost loose piece under the finger is taken and brought on top.
			for (int k = order.size() - 1; k >= 0; k--){
				int i = order.get(k);
				pieceRect(i, dst);
				if (!placed[i] && dst.contains(x, y)){
					inHand = i;
					// This removes by index, not by value. Re-adding the piece puts it on top.
					order.remove(k);
					order.add(i);
					break;
				}
			}
			// The touch point is kept even when nothing is taken, because each move is measured
			// from the last event.
			touchX = x;
			touchY = y;
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (inHand >= 0){
				// For example, a 48 pixel drag on a 480 pixel wide field adds 0.1.
				px[inHand] += (x - touchX) / field.width();
				py[inHand] += (y - touchY) / field.height();
			}
			touchX = x;
			touchY = y;
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (inHand >= 0){
				int i = inHand;
				inHand = -1;
				// For i = 6 and n = 4, home is column 2, row 1, which gives (0.5, 0.25).
				float homeX = (i % n) / (float) n;
				float homeY = (i / n) / (float) n;
				// Dropped within a quarter of a piece of its own cell, it snaps there for good.
				if (Math.abs(px[i] - homeX) < 0.25F / n && Math.abs(py[i] - homeY) < 0.25F / n){
					px[i] = homeX;
					py[i] = homeY;
					placed[i] = true;
					// The field is saved and the rating dialog opened only when the last piece
					// goes home.
					if (isCollected()){
						saveField();
						PuzzleLib.app.showDialog(1);
					}
				}
			}
			return true;
		}

		return false;
	}

	static void breakPic(){
		order.clear();
		float pw = field.width() / n;
		float ph = field.height() / n;
		for (int i = 0; i < n * n; i++){
			placed[i] = false;
			// A random place on the screen, kept in field units.
			px[i] = (PuzzleLib.rnd(Math.max(1, (int) (PuzzleView.scrWidth - pw))) - field.left) / field.width();
			py[i] = (PuzzleLib.rnd(Math.max(1, (int) (PuzzleView.scrHeight - ph))) - field.top) / field.height();
			order.add(i);
		}
		inHand = -1;
	}

	static boolean isCollected(){
		for (int i = 0; i < n * n; i++)
			if (!placed[i]) return false;
		return true;
	}

	/**
	 * Four tokens are written per piece (index, px, py, placed) in draw order, so loadField
	 * restores the stacking too. For example, 1 of 16 placed is saved as 6 percent.
	 */
	static void saveField(){
		int count = 0;
		StringBuilder sb = new StringBuilder();
		for (int i : order){
			if (placed[i]) count++;
			sb.append(i).append(' ').append(px[i]).append(' ').append(py[i]).append(' ').append(placed[i]).append(' ');
		}
		SharedPreferences.Editor ed = PuzzleLib.app.getPreferences(Activity.MODE_PRIVATE).edit();
		ed.putInt(nPic + "Percent", count * 100 / (n * n));
		ed.putString(nPic + "Field", sb.toString());
		ed.commit();
	}

	/**
	 * Restores the pieces saved by saveField; false when there is no saved field of this picture.
	 */
	static boolean loadField(){
		String s = PuzzleLib.app.getPreferences(Activity.MODE_PRIVATE).getString(nPic + "Field", null);
		if (s == null) return false;
		String[] t = s.trim().split(" ");
		// A count that does not fit this n, for example a field saved at another size, counts as
		// no save.
		if (t.length != n * n * 4) return false;
		order.clear();
		for (int k = 0; k < t.length; k += 4){
			int i = Integer.parseInt(t[k]);
			px[i] = Float.parseFloat(t[k + 1]);
			py[i] = Float.parseFloat(t[k + 2]);
			placed[i] = Boolean.parseBoolean(t[k + 3]);
			order.add(i);
		}
		return true;
	}
}
