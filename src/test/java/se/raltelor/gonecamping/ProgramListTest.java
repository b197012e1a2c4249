/*
 * Drives MainActivity's program list against the sample data served before each test and checks
 * row order, distance labels, fonts, the sort menu and the load-failure toast. Tests that set a
 * device location at 59.33, 18.07 expect nearest-first rows with labels; without a location the
 * rows follow episode order.
 */
package se.raltelor.gonecamping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramListTest {
	/**
	 * Titles of the three sample programs in episode order, expected when there is no location or
	 * episode sort is chosen.
	 */
	private static final List<String> EPISODE_ORDER = Arrays.asList(
			"Canoeing the alpine lakes", "Kayaking the archipelago", "Forest camping by the river");

	@Rule
	public TemporaryFolder emptyData = new TemporaryFolder();

	private HttpServer server;

	@Before
	public void serveSampleData() throws Exception {
		server = ApiFixture.serve(ApiFixture.SAMPLE_DATA);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void startLoadsProgramsIntoTheListAndToastsWhenLoadingFails() throws Exception {
		MainActivity activity = ApiFixture.launch();
		// With no device location the rows are in episode order without labels.
		assertEquals(EPISODE_ORDER, ApiFixture.rows(activity));

		server.stop(0);
		// The next launch is expected to fail against this empty folder and toast
		// error_loading_data.
		server = ApiFixture.serve(emptyData.getRoot().toPath());
		ApiFixture.launch();
		assertEquals(activity.getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowShowsThumbnailTitleAndDistanceInArial() {
		ApiFixture.setDeviceLocation(59.33, 18.07);
		MainActivity activity = ApiFixture.launch();
		ListView listView = ApiFixture.list(activity).getListView();
		// Waits until the first row's NetworkImageView has a drawable, meaning its thumbnail
		// arrived through the shared ImageLoader.
		ApiFixture.waitFor(() -> listView.getChildCount() > 0
				&& ((NetworkImageView) listView.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);

		View row = listView.getChildAt(0);
		TextView title = (TextView) row.findViewById(R.id.ingressTextView);
		TextView km = (TextView) row.findViewById(R.id.kmTextView);
		assertEquals("Kayaking the archipelago", title.getText().toString());
		assertEquals("< 1 km", km.getText().toString());
		// Typefaces.Arial returns its cached Typeface, so both views must hold that same object.
		assertEquals(GoneCampingApplication.Typefaces.Arial(), title.getTypeface());
		assertEquals(GoneCampingApplication.Typefaces.Arial(), km.getTypeface());
	}

	@Test
	public void withALocationRowsAreNearestFirstWithLabels() {
		ApiFixture.setDeviceLocation(59.33, 18.07);
		MainActivity activity = ApiFixture.launch();

		assertEquals(Arrays.asList("Kayaking the archipelago: < 1 km", "Forest camping by the river: 64 km",
				"Canoeing the alpine lakes: > 1000 km"), ApiFixture.rows(activity));

		// A failed location connection drops the distance sort and its labels, and the rows fall
		// back to episode order.
		ApiFixture.list(activity).onConnectionFailed(new ConnectionResult());
		assertEquals(EPISODE_ORDER, ApiFixture.rows(activity));
	}

	@Test
	public void sortMenuSwitchesToEpisodeOrderAndTheChoiceIsRestored() {
		ApiFixture.setDeviceLocation(59.33, 18.07);
		MainActivity activity = ApiFixture.launch();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.sortOnDistance).isChecked());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.sortOnEpisode));
		assertEquals(EPISODE_ORDER, ApiFixture.rows(activity));
		// The menu is rebuilt, so the wait shows that the episode choice is restored into the new
		// menu, not just left checked by the click.
		activity.invalidateOptionsMenu();
		ApiFixture.waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.sortOnEpisode).isChecked());

		// With the fragment gone, a fresh launch rebuilds the list. Episode order despite the
		// device location shows that the sort choice outlives the fragment instance.
		activity.getFragmentManager().beginTransaction().remove(ApiFixture.list(activity)).commitNow();
		assertEquals(EPISODE_ORDER, ApiFixture.rows(ApiFixture.launch()));
	}
}
