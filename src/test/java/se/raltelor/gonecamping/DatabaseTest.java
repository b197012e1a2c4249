/*
 * Exercises the Database singleton against a local HTTP server that ApiFixture routes the app to.
 * The tests check the parsed programs, how a malformed answer and an unreachable server are
 * reported, and how observers are added, removed and told. Each test serves a folder, calls update
 * and waits for it to end, then asserts only on its own CountingObservers.
 */
package se.raltelor.gonecamping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.raltelor.gonecamping.model.Database;
import se.raltelor.gonecamping.model.Program;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	/**
	 * Counts completions and keeps each failure's error, null ones included, so a parse failure
	 * can be told from a network failure.
	 */
	private static class CountingObserver implements Database.DatabaseObserver {
		int completed;
		List<VolleyError> failures = new ArrayList<VolleyError>();

		@Override
		public void updateCompleted() {
			completed++;
		}

		@Override
		public void updateFailed(VolleyError error) {
			failures.add(error);
		}
	}

	/**
	 * Stops any server an earlier call in the same test started; ApiFixture.serve also resets the
	 * proxy port, so later requests reach the new server.
	 */
	private void serve(Path data) throws Exception {
		stopServer();
		server = ApiFixture.serve(data);
	}

	/** Runs update() and waits until it has ended, and a little longer for any stray answer. */
	private static void update() throws InterruptedException {
		Database.INSTANCE.update();
		ApiFixture.waitFor(() -> !Database.INSTANCE.isUpdating());
		Thread.sleep(250);
		// The second wait runs the main looper again, delivering callbacks posted during the pause
		// before the counts are read.
		ApiFixture.waitFor(() -> !Database.INSTANCE.isUpdating());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void goodAnswerGivesEpisodesByPositionAndCampingsFirstThenByTitle() throws Exception {
		serve(ApiFixture.SAMPLE_DATA);
		update();

		List<Program> programs = Database.INSTANCE.getPrograms();
		assertEquals(Arrays.asList(101L, 102L, 103L), Arrays.asList(programs.get(0).id, programs.get(1).id, programs.get(2).id));
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(programs.get(0).episode, programs.get(1).episode, programs.get(2).episode));

		List<String> pointsOfInterest = new ArrayList<String>();
		for (Program.PointOfInterest pointOfInterest : programs.get(1).pointsOfInterest) {
			pointsOfInterest.add(pointOfInterest.title + " " + pointOfInterest.type);
		}
		// "Bay camping" has the type "Camping", which is not exactly "camping".
		assertEquals(Arrays.asList("Island camping CAMPING", "Bay camping OTHER", "Harbour cafe OTHER"), pointsOfInterest);
	}

	@Test
	public void entryWithAMissingFieldKeepsThePreviousListAndFailsWithoutError() throws Exception {
		serve(ApiFixture.SAMPLE_DATA);
		update();
		List<Program> previous = Database.INSTANCE.getPrograms();

		Path programs = Files.createDirectories(folder.getRoot().toPath().resolve("programs"));
		// The index holds one entry with only id and short_title. The test expects the whole
		// answer to be rejected, the same list object kept, and updateFailed called with null
		// rather than a VolleyError.
		Files.write(programs.resolve("index.json"), "[{\"id\": 1, \"short_title\": \"a\"}]".getBytes(StandardCharsets.UTF_8));
		serve(folder.getRoot().toPath());
		CountingObserver observer = new CountingObserver();
		Database.INSTANCE.addObserver(observer);
		update();

		assertSame(previous, Database.INSTANCE.getPrograms());
		assertEquals(0, observer.completed);
		assertEquals(1, observer.failures.size());
		assertNull(observer.failures.get(0));
	}

	@Test
	public void unreachableServerFailsWithTheError() throws Exception {
		// Binding port 0 and then closing the socket leaves a loopback port with no listener, so
		// requests through the proxy fail to connect and must arrive as a non-null VolleyError.
		try (ServerSocket socket = new ServerSocket()) {
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			ApiFixture.proxyTo(socket.getLocalPort());
		}
		CountingObserver observer = new CountingObserver();
		Database.INSTANCE.addObserver(observer);
		update();

		assertEquals(1, observer.failures.size());
		assertNotNull(observer.failures.get(0));
	}

	@Test
	public void updateInFlightDoesNothingAndObserversAreToldOnceUnlessRemoved() throws Exception {
		serve(ApiFixture.SAMPLE_DATA);
		CountingObserver addedTwice = new CountingObserver();
		CountingObserver removed = new CountingObserver();
		Database.INSTANCE.addObserver(addedTwice);
		Database.INSTANCE.addObserver(addedTwice);
		Database.INSTANCE.addObserver(removed);
		Database.INSTANCE.removeObserver(removed);

		// This update is still in flight when update() starts another one, which must do nothing.
		// addedTwice counting exactly 1 shows both that and that adding an observer twice
		// registers it once.
		Database.INSTANCE.update();
		update();

		assertEquals(1, addedTwice.completed);
		assertEquals(0, removed.completed);
	}

	@Test
	public void observersThatRemoveThemselvesWhenToldAreAllTold() throws Exception {
		List<CountingObserver> oneShots = new ArrayList<CountingObserver>();
		for (int i = 0; i < 3; i++) {
			// Each one removes itself from inside the callback, so Database must keep telling the
			// rest while its observers change.
			CountingObserver oneShot = new CountingObserver() {
				@Override
				public void updateCompleted() {
					super.updateCompleted();
					Database.INSTANCE.removeObserver(this);
				}

				@Override
				public void updateFailed(VolleyError error) {
					super.updateFailed(error);
					Database.INSTANCE.removeObserver(this);
				}
			};
			oneShots.add(oneShot);
			Database.INSTANCE.addObserver(oneShot);
		}
		serve(ApiFixture.SAMPLE_DATA);
		update();
		// After the first update all three have removed themselves; only the first two are added
		// back, and the stopped server makes the second update fail, so only they count a failure.
		Database.INSTANCE.addObserver(oneShots.get(0));
		Database.INSTANCE.addObserver(oneShots.get(1));
		stopServer();
		update();

		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(oneShots.get(0).completed, oneShots.get(1).completed, oneShots.get(2).completed));
		assertEquals(Arrays.asList(1, 1), Arrays.asList(oneShots.get(0).failures.size(), oneShots.get(1).failures.size()));
	}
}
