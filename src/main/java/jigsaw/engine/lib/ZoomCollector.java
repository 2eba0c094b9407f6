/*
 * Background thread that builds list thumbnails one at a time for the rows Start.draw has flagged
 * in Start.need, and stores them in Start.zoom. The loop runs only while running is true, and
 * running starts false, so it must be set before start().
 */
package jigsaw.engine.lib;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ZoomCollector extends Thread {
	boolean running = false;

	static BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
	static{
		// Assets are decoded at a quarter of their width and height before the final scaling.
		bmpOpt.inSampleSize = 4;
	}

	boolean initZoomBmp(){ 
		for (int i = 0; i < Start.zoom.length; i++){
			if (!Start.need[i] || (Start.zoom[i] != null)) continue;

			AssetManager am = PuzzleLib.app.getAssets();
			try {

				InputStream is = am.open("picture/" + PuzzleLib.picture[i] + ".jpg");
				Bitmap bmpTmp = BitmapFactory.decodeStream(is, null, bmpOpt);
				is.close();

				int h;
				int w;
				int hTmp = bmpTmp.getHeight();
				int wTmp = bmpTmp.getWidth();
				float scale;
				// Scales the image so its longer side equals zoomSize: a 300x200 decode with
				// zoomSize 200 becomes 200x133.
				if (hTmp >= wTmp) scale = ((float) Start.zoomSize) / hTmp; else 
					scale = ((float) Start.zoomSize) / wTmp;
				h = (int) (hTmp * scale);
				w = (int) (wTmp * scale);
				Start.zoom[i] = Bitmap.createScaledBitmap(bmpTmp, w, h, false);
				bmpTmp.recycle();

				return true;
			} catch (IOException e) {
				Start.zoom[i] = null;
				return false;
			}
		}
		return false;
	}

	@Override
	public void run(){
		while (running){
			// Works only while the list screen is shown, polling every 100 ms otherwise.
			if (PuzzleView.state != PuzzleView.ST_START) {
				try {
					sleep(100);
				} catch (Exception e){}
				continue;
			}
			
			try {
				// After a thumbnail is made, the next is tried in 50 ms; otherwise the thread
				// waits 100 ms.
				if (initZoomBmp()) sleep(50); else sleep(100);
			} catch (Exception e) {}
		}
	}
}
