/*
 * Checks the path from the list to the details screen and the Program parcel format. The first
 * test loads the sample data and taps the row at position 1. It catches the intent that starts,
 * then builds ProgramActivity from that same intent and reads its views. The second writes a fully
 * filled Program to a Parcel, rewinds it, reads it back through CREATOR and compares each field.
 */
package se.raltelor.gonecamping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.raltelor.gonecamping.model.Program;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailsTest {

	@Test
	public void tappingARowOpensTheProgramWithItsPointsOfInterestInOrder() throws Exception {
		HttpServer server = ApiFixture.serve(ApiFixture.SAMPLE_DATA);
		MainActivity activity;
		try {
			activity = ApiFixture.launch();
		} finally {
			// Stopped once launch has waited for the update; nothing the test asserts needs the
			// network afterwards.
			server.stop(0);
		}
		ListView listView = ApiFixture.list(activity).getListView();
		// Runs the looper until at least two rows exist as child views, so position 1 can be
		// clicked.
		ApiFixture.waitFor(() -> listView.getChildCount() > 1);

		// With no device location set, the list is in episode order, so position 1 is the
		// episode-2 program with id 102.
		shadowOf(listView).performItemClick(1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
		Program program = intent.getParcelableExtra(ProgramActivity.EXTRA_PROGRAM);
		assertEquals(102, program.id);

		ProgramActivity details = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
		assertEquals("Kayaking the archipelago", ((TextView) details.findViewById(R.id.headerTextView)).getText().toString());
		assertEquals(program.description, ((TextView) details.findViewById(R.id.descriptionTextView)).getText().toString());
		ViewGroup poiLayout = (ViewGroup) details.findViewById(R.id.poiLayout);
		List<String> pointsOfInterest = new ArrayList<String>();
		for (int i = 0; i < poiLayout.getChildCount(); i++) {
			pointsOfInterest.add(((TextView) poiLayout.getChildAt(i)).getText().toString());
		}
		// This is the camping-first-then-title order that DatabaseTest checks for the same
		// program.
		assertEquals(Arrays.asList("Island camping", "Bay camping", "Harbour cafe"), pointsOfInterest);
	}

	@Test
	public void programComesBackFromAParcelFieldByField() {
		Program program = new Program();
		program.id = 7;
		program.episode = 3;
		program.shortTitle = "short";
		program.title = "title";
		program.description = "description";
		program.shareUrl = "share";
		program.posterImageUrl = "poster";
		program.videoThumbnailUrl = "thumbnail";
		program.videoId = "video";
		program.location = new LatLng(59.5, 18.25);
		Program.PointOfInterest camping = new Program.PointOfInterest();
		camping.title = "camping";
		camping.url = "url";
		camping.location = new LatLng(60.5, 17.25);
		camping.type = Program.PointOfInterest.Type.CAMPING;
		Program.PointOfInterest other = new Program.PointOfInterest();
		other.title = "other";
		other.url = "url2";
		other.location = new LatLng(61.5, 16.25);
		other.type = Program.PointOfInterest.Type.OTHER;
		program.pointsOfInterest = Arrays.asList(camping, other);

		Parcel parcel = Parcel.obtain();
		program.writeToParcel(parcel, 0);
		// Writing leaves the data position at the end; rewinding to 0 lets createFromParcel start
		// at the first field.
		parcel.setDataPosition(0);
		Program copy = Program.CREATOR.createFromParcel(parcel);

		// Lists compare element by element with equals, so a field read in the wrong order shows
		// as a mismatch at its own position.
		assertEquals(Arrays.asList(7L, 3, "short", "title", "description", "share", "poster", "thumbnail", "video",
				59.5, 18.25), Arrays.asList(copy.id, copy.episode, copy.shortTitle, copy.title, copy.description,
				copy.shareUrl, copy.posterImageUrl, copy.videoThumbnailUrl, copy.videoId,
				copy.location.latitude, copy.location.longitude));
		assertEquals(2, copy.pointsOfInterest.size());
		for (int i = 0; i < 2; i++) {
			Program.PointOfInterest expected = program.pointsOfInterest.get(i);
			Program.PointOfInterest actual = copy.pointsOfInterest.get(i);
			assertEquals(Arrays.asList(expected.title, expected.url, expected.location.latitude,
					expected.location.longitude, expected.type), Arrays.asList(actual.title, actual.url,
					actual.location.latitude, actual.location.longitude, actual.type));
		}
	}
}
