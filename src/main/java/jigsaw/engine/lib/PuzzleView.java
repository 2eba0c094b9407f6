/*
 * Draws the puzzle screen and sends drawing, touches and bitmap lifetime to Start or Game,
 * depending on the static state that startPic and stopGame switch. Each frame is built in an
 * offscreen buffer, background first, and the view asks for its own redraw every 100 ms. The
 * background comes from the assets bg1.jpg to bg5.jpg and is scaled to cover the screen whenever
 * the width or the selection changes. The options menu is rebuilt for the current state and can
 * save a finished picture to external storage.
 */
package jigsaw.engine.lib;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PuzzleView extends View {
	
	//states
	final static int ST_START=0;
	final static int ST_GAME=1;
	
	/**
	 * Filtering smooths the scaled background that changeBackGround draws through matrix.
	 */
	static Paint bmpPaint=new Paint();

	//background
	static Bitmap bmpBG=null;
	static int selectedBG=0;

	//states
	static int state=ST_START;
	
	//buffer
	static Bitmap buffer=null;
	
	/**
	 * One matrix is shared by every background load, so it is reset before each use.
	 */
	static Matrix matrix=new Matrix();


	/**
	 * Uses PuzzleLib.app as its context. Every other field is static, so all instances share the
	 * same state.
	 */
	public PuzzleView() {
		super(PuzzleLib.app);
		bmpPaint.setFilterBitmap(true);
		setFocusable(true);
	}
	
	static int scrWidth=1; 
	static int scrHeight=1;

	@Override
	public void onDraw(Canvas canv) {
		super.onDraw(canv);

		// scrWidth and scrHeight start at 1, so nothing is drawn until onSizeChanged supplies the
		// real size.
		if(scrHeight<10)
			return;

		// The buffer is created at the first real size and again after a width change.
		if(buffer==null) buffer=Bitmap.createBitmap(scrWidth, scrHeight, Bitmap.Config.RGB_565);
		Canvas canvBuffer=new Canvas(buffer);

		if(bmpBG!=null)
			canvBuffer.drawBitmap(bmpBG, 0, 0, null);
		if(state==ST_START)
			Start.draw(canvBuffer);
		else if(state==ST_GAME)
				Game.draw(canvBuffer);

		canv.drawBitmap(buffer, 0, 0, null);

		// Schedules the next frame 100 ms ahead, so the view keeps redrawing about ten times a
		// second even without input.
		postInvalidateDelayed(100);

	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change rebuilds the screen; a change in height alone keeps the old buffer,
		// sizes and background.
		if(scrWidth!=w) {
			initScreen(w,h);
			// Dropping the buffer makes the next onDraw create one at the new size.
			buffer=null;
			initBmps();
			changeBackGround();
		}
	}


	void onStart() {
		initBmps();
	}

	void onStop() {
		recycleBmps();
	}

	/**
	 * Only a running game has a field to save.
	 */
	void onPause() {
		if(state==ST_GAME)
			Game.saveField();
	}
	
	static void changeBackGround() {
		AssetManager am=PuzzleLib.app.getAssets();
		// The old background is recycled before loading, so if the asset cannot be opened bmpBG
		// stays null and onDraw draws no background.
		if(bmpBG!=null) {bmpBG.recycle(); bmpBG=null;}
		Bitmap bmpTmp=null;
		try {
			// selectedBG values 0 to 4 map to the files bg1.jpg to bg5.jpg.
			InputStream is=am.open("bg"+(selectedBG+1)+".jpg");
			bmpTmp=BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			bmpBG=null;
			return;
		}

		bmpBG=Bitmap.createBitmap(scrWidth, scrHeight, Bitmap.Config.RGB_565);
		Canvas canvas=new Canvas(bmpBG);

		float bgw=bmpTmp.getWidth();
		float bgh=bmpTmp.getHeight();
		float kx=scrWidth/bgw;
		float ky=scrHeight/bgh;
		// Takes the larger scale so the image covers the whole screen, then centres it and crops
		// the overflow. Example: a 1000x1000 image on a 480x800 screen gives kx 0.48 and ky 0.8.
		// At scale 0.8 the image is 800x800, shifted by -160 horizontally and 0 vertically.
		if(ky>kx) kx=ky;

		matrix.reset();
		matrix.postScale(kx, kx);
		matrix.postTranslate((scrWidth-kx*bgw)/2, (scrHeight-kx*bgh)/2);
		canvas.drawBitmap(bmpTmp, matrix, bmpPaint);
		
		// The decoded source is only needed for this one draw, so it is freed once copied into
		// bmpBG.
		bmpTmp.recycle();
	}
	
	void initScreen(int w,int h) {
		scrWidth=w;
		scrHeight=h;
		// Passes the new size to both screens, whichever one is active.
		Start.initScreen(w,h);
		Game.initScreen(w,h);
	}

	//bitmaps
	static void initBmps() {
		if(state==ST_START)
			Start.initBmps();
		else if(state==ST_GAME)
			Game.initBmps();
		changeBackGround();
	}
	
	static void recycleBmps() {
		if(state==ST_START)
			Start.recycleBmps();
		else if(state==ST_GAME)
			Game.recycleBmps();
	}
	
	//events
	
    public boolean onTouchEvent(MotionEvent event) {
		if(state==ST_START)
			return Start.onTouchEvent(event);
		else if(state==ST_GAME)
			return Game.onTouchEvent(event);
    	return false;
    }
    
    //others
    static NinePatch load9Patch(Resources res, int id) {
    	Bitmap origin=BitmapFactory.decodeResource(res, id);
    	return new NinePatch(origin,origin.getNinePatchChunk(),null);
    }
    
    static void startPic(int nPic) {
    	// Recycling must come before the state change, because recycleBmps frees only the current
    	// state's bitmaps. Calling initBmps afterwards loads the game's bitmaps and the
    	// background.
    	recycleBmps();
    	state=ST_GAME;
    	Game.init(nPic);
    	initBmps();
    	PuzzleLib.app.checkAdBonus();
    }
    
	/**
	 * Always reports the key as handled. On the start screen it calls finish on PuzzleLib.app; in
	 * a game it saves the field and returns to the start screen.
	 */
	static boolean onBackPressed() {
		switch(state) {
		case ST_START:
			PuzzleLib.app.finish();
			break;
		case ST_GAME:
			stopGame();
			break;
		}
		return true;
		
	}
	
	/**
	 * Saves the field while state is still ST_GAME, then swaps bitmaps in the same order as
	 * startPic.
	 */
	static void stopGame() {
		Game.saveField();
		recycleBmps();
		state=ST_START;
		initBmps();
		PuzzleLib.app.checkAdBonus();
	}
	
    static boolean generateMenu(Menu menu) {
    	
    	// Clearing and rebuilding on each call keeps the items matched to the current state.
    	menu.clear();

    	switch(state) {
    	case ST_START:
    		
    		// Each of the five items passes its index, 0 to 4, to changeBG.
    		SubMenu sm=menu.addSubMenu(R.string.menuBackGround);
    		sm.add(R.string.menuBG1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(0);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(1);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(2);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG4).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(3);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG5).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(4);
    				return true;
    			}
    		});

    		break;
    		
    		
    	case ST_GAME:
    		menu.add(R.string.menuRestart).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				Game.breakPic();
    				return true;
    			}
    		});
    		
    		sm=menu.addSubMenu(R.string.menuBackGround);
    		sm.add(R.string.menuBG1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(0);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(1);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(2);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG4).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(3);
    				return true;
    			}
    		});
    		sm.add(R.string.menuBG5).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				changeBG(4);
    				return true;
    			}
    		});


    		
    		// The save item appears only if checkAdBonus returns true when the menu is built.
    		if(PuzzleLib.app.checkAdBonus()) {
    			menu.add(R.string.menuSavePic).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    				@Override
    				public boolean onMenuItemClick(MenuItem item) {
    					savePic();
    					return true;
    				}
    			});
    		}

    		break;

    	}
    	
    	
    	
    	return true;
    }

    
    static void changeBG(int nBG) {
    	selectedBG=nBG;
    	changeBackGround();
    }
    
    static void savePic() {
    	// Saving is refused until Game.isCollected reports the puzzle as done.
    	if(!Game.isCollected()) {
    		Toast.makeText(PuzzleLib.app, R.string.mesSaveWarning, Toast.LENGTH_LONG).show();
    	} else {
    		// The file name joins PuzzleLib.name with the picture number and a .jpg suffix.
    		String filename=PuzzleLib.name+Game.nPic+".jpg";
    		String storageState=Environment.getExternalStorageState();
    		if(!Environment.MEDIA_MOUNTED.equals(storageState)) {
        		Toast.makeText(PuzzleLib.app, R.string.mesSaveError, Toast.LENGTH_SHORT).show();    			
    		} else {
    			try {
    				File path=Environment.getExternalStorageDirectory();
    				File jpath=new File(path, "hamster");
    				jpath.mkdirs();
    				File file=new File(jpath, filename);
    				// An existing file is never overwritten; the user is told and nothing is
    				// written.
    				if(file.exists()) {
    					Toast.makeText(PuzzleLib.app, R.string.mesSaveError2, Toast.LENGTH_SHORT).show();
    					return;
    				}
    				InputStream is=Game.getStreamCurPic();
    				OutputStream os=new FileOutputStream(file);
    				// The copy uses one buffer sized from available() and a single read call.
    				byte[] data=new byte[is.available()];
    				is.read(data);
    				os.write(data);
    				is.close();
    				os.close();

    				// Adds the saved file to the system image collection, with its path also used
    				// as the title.
    				MediaStore.Images.Media.insertImage(PuzzleLib.app.getContentResolver(), file.toString(), file.toString(), "Hamster Jigsaw save");
    				
    			} catch (IOException e) {
        			Toast.makeText(PuzzleLib.app, "Error", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			Toast.makeText(PuzzleLib.app, R.string.mesSaveOk, Toast.LENGTH_SHORT).show();
    		}
    			
    		
    	}
    }

}
