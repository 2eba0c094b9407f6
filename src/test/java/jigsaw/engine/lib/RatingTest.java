/*
 * Tests that run the rating flow against the in-memory RateServer, with the JVM's HTTP proxy port
 * pointed at it. They check the ratings fetched at launch, a new average after a rating is sent,
 * and that failed fetches keep the ratings already held.
 */
package jigsaw.engine.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.RateServer;

public class RatingTest extends PuzzleHarness {
	RateServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through port().
		server = new RateServer(0);
		System.setProperty("http.proxyPort", "" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		System.setProperty("http.proxyPort", "9");
		// The second test blanks the id, so it is restored here for later tests.
		PuzzleLib.id = "jigsaw";
	}

	@Test
	public void launchShowsTheRatingsAndARatedPuzzleShowsItsNewAverage() throws Exception {
		for (int p = 1; p <= 10; p++) server.rate("jigsaw", p, 4);
		server.rate("jigsaw", 2001, 3);
		launch(Puzzle.class);
		awaitTasks();
		// The list is shuffled, so row() finds where picture 2001 ended up.
		assertEquals(3F, Start.rate[row(2001)], 0F);
		String rating = app.getString(R.string.levelRate);
		assertEquals(rating + "4.0", listTexts().get(2));

		int nPic = PuzzleLib.picture[0];
		tapRow(0);
		collect();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.diaRate), dialog.getTitle());
		// Item 4 is sent as rating 5, so the average for the picture becomes (4 + 5) / 2 = 4.5.
		dialog.clickOnItem(4);
		awaitTasks();

		back();
		List<String> texts = listTexts();
		assertEquals(Arrays.asList(app.getString(R.string.levelSolved), rating + "4.5"), texts.subList(1, 3));
	}

	@Test
	public void anUnreachableOrFailingServerLeavesTheRatings() throws Exception {
		for (int p = 1; p <= 10; p++) server.rate("jigsaw", p, 5);
		Arrays.fill(Start.rate, 2F);
		// The proxy port is changed so the first launch cannot reach the server; the second launch
		// reaches it with an empty id instead.
		System.setProperty("http.proxyPort", "9");
		launch(Puzzle.class);
		awaitTasks();
		close();
		System.setProperty("http.proxyPort", "" + server.port());
		PuzzleLib.id = "";
		launch(Puzzle.class);
		awaitTasks();
		// Both failures must keep the 2 set before launch.
		for (float r : Start.rate) assertEquals(2F, r, 0F);
	}
}
