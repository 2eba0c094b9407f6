/*
 * Shuffles the inherited picture order within three groups of ten indices, using thirty random
 * swaps per group. It then flags each group's highest values as new before calling the base
 * onCreate.
 */
package jigsaw.engine.lib;

import android.os.Bundle;

//rates 10/10/10

public class PuzzleLib101010 extends PuzzleLib {
	
	public static int []rates;
	/**
	 * Per-group new counts are not set here, so they must be assigned before onCreate runs.
	 */
	public static int []newPics;

    public void onCreate(Bundle savedInstanceState) {
    	rates=new int[] {10, 10, 10};

		
    	for(int i=0;i<30;i++) {
			int n1=rnd(rates[0]);
			int n2=rnd(rates[0]);
			if(n1!=n2) {
				int t=picture[n1];
				picture[n1]=picture[n2];
				picture[n2]=t;
			}
		}

    	for(int i=0;i<30;i++) {
			// Adding rates[0] moves the random index into the second group, indices 10 to 19.
			int n1=rnd(rates[1]) + rates[0];
			int n2=rnd(rates[1]) + rates[0];
			if(n1!=n2) {
				int t=picture[n1];
				picture[n1]=picture[n2];
				picture[n2]=t;
			}
		}

    	for(int i=0;i<30;i++) {
			int n1=rnd(rates[2])  + rates[0] + rates[1];
			int n2=rnd(rates[2])  + rates[0]+ rates[1];
			if(n1!=n2) {
				int t=picture[n1];
				picture[n1]=picture[n2];
				picture[n2]=t;
			}
		}

    	// maxnum carries over between groups. For example, with a maximum of 30 and newPics[0] of
    	// 3, values above 27 are flagged.
    	int maxnum=0;
    	
    	for(int i=0;i<rates[0];i++)
    		if(picture[i]>maxnum)
    			maxnum=picture[i];
    	for(int i=0;i<rates[0];i++)
    		if(picture[i]>maxnum-newPics[0])
    			newPicture[i]=true;

    	int ind=rates[0];
    	for(int i=0;i<rates[1];i++)
    		if(picture[i+ind]>maxnum)
    			maxnum=picture[i+ind];
    	for(int i=0;i<rates[1];i++)
    		if(picture[i+ind]>maxnum-newPics[1])
    			newPicture[i+ind]=true;

    	ind=rates[0]+rates[1];
    	for(int i=0;i<rates[2];i++)
    		if(picture[i+ind]>maxnum)
    			maxnum=picture[i+ind];
    	for(int i=0;i<rates[2];i++)
    		if(picture[i+ind]>maxnum-newPics[2])
    			newPicture[i+ind]=true;

        super.onCreate(savedInstanceState);
    }
}
