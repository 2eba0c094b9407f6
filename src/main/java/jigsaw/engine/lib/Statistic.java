/*
 * Keeps per-picture ratings in step with an appspot.com service: getRates downloads all ratings
 * into Start.rate, and registerRate sends one vote and stores the new average it returns. Both run
 * as AsyncTasks, so Start.rate is written from a background thread while draw reads it, and
 * failures are dropped silently.
 */
package jigsaw.engine.lib;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistic {
	//Rate
	static int nPic = 0;
	static int rate = 0;
	
	
	/**
	 * The vote reaches RegRateTask through these static fields, so they must be set before the
	 * task starts.
	 */
	static void registerRate(int nP, int r){
		nPic = nP;
		rate = r;
		
		new RegRateTask().execute();
	}
	
	static void getRates(){
		new GetRateTask().execute();
	}
	
	public static class GetRateTask extends AsyncTask<String, Boolean, Boolean> {
		
		@Override
		protected void onPostExecute(Boolean result) {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Network or JSON-parse failures are retried, up to three attempts in all, but a
			// response with a nonzero error field ends the task at once with false.
			int attempts = 3;
			while (attempts > 0){
				try {
					URL url = new URL("http://" + PuzzleLib.server + ".appspot.com/getrate?&puzzle=" + PuzzleLib.id + 
							"&version=" + PuzzleLib.ver);
					URLConnection conn = url.openConnection();  

					InputStream is = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[]buffer=new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) out.write(buffer, 0, len);
					is.close();
					String jsontext = out.toString(); 

					JSONObject obj;
					try {
						obj = new JSONObject(jsontext);
						int error=obj.getInt("error");
						if (error != 0) return false;
					} catch (JSONException e){
						attempts--;
						continue;
					}

					int picNum = PuzzleLib.picture.length;
					for (int i = 0; i < picNum; i++){
						try {
							// Ratings arrive as hundredths, so 450 becomes 4.5; a picture missing
							// from the response keeps its previous rating.
							Start.rate[i] = obj.getInt("p" + PuzzleLib.picture[i]) /100F;						
						} catch (JSONException e) {}
					}
					
					return true;
				} catch (Exception e){
					attempts--;
				}
			}

			return false;
		}
		
	}
	
	public static class RegRateTask extends AsyncTask<String, Boolean, String> {
		
		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Only votes from 1 to 5 for a nonzero picture number are sent, and each is tried
			// once.
			if (nPic == 0) return "";
			if (rate <=0 || rate > 5) return "";
			
			try {
				URL url = new URL("http://" + PuzzleLib.server + ".appspot.com/addrate?&puzzle=" + PuzzleLib.id + 
						"&pic=" + nPic + "&rate=" + rate + "&version=" + PuzzleLib.ver);
				URLConnection conn = url.openConnection();  

				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[]buffer=new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) out.write(buffer, 0, len);
				is.close();
				String jsontext = out.toString(); 

				JSONObject obj = new JSONObject(jsontext);
				int r = obj.getInt("newrate");
				
				int picNum = PuzzleLib.picture.length;
				for (int i=0; i < picNum; i++){
					if (PuzzleLib.picture[i] == nPic){
						// Only the first row that shows this picture gets the new average.
						Start.rate[i] = r/100F;
						break;
					}
				}

			} catch(Exception e){
			}
			
			return null;
		}
	}
}
