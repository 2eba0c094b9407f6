package jigsaw.engine.lib;

/**
 * The app's start class: its pictures, grouped ten easy, ten medium and ten hard, and its names.
 */
public class Puzzle extends PuzzleLib101010 {
	static{
		// The numbers name the assets picture/N.jpg. Game.init makes those over 2000 medium and
		// those over 3000 hard.
		picture = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
				2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010,
				3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3010};
		newPics = new int[] {2, 2, 2};
		name = "jigsaw";
		server = "jigsawrates";
		id = "jigsaw";
		ver = "1";
	}
}
