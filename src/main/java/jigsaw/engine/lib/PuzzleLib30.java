/*
 * Shuffles the first thirty picture entries with a hundred random swaps, then flags as new every
 * entry above the maximum minus newPics before calling the base onCreate.
 */
package jigsaw.engine.lib;

import android.os.Bundle;

public class PuzzleLib30 extends PuzzleLib {
	
	public static int newPics;

    public void onCreate(Bundle savedInstanceState) {

    	for(int i=0;i<100;i++) {
			int n1=rnd(30);
			int n2=rnd(30);
			if(n1!=n2) {
				int t=picture[n1];
				picture[n1]=picture[n2];
				picture[n2]=t;
			}
		}

    	int maxnum=0;
    	
    	for(int i=0;i<30;i++)
    		if(picture[i]>maxnum)
    			maxnum=picture[i];
    	for(int i=0;i<30;i++)
    		if(picture[i]>maxnum-newPics)
    			newPicture[i]=true;

        super.onCreate(savedInstanceState);
    }
}
