package se.raltelor.gonecamping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import se.raltelor.gonecamping.model.Database;

/** Runs the app against the API replacement: shared by the tests and Launch. */
final class ApiFixture {
	/**
	 * A relative path, resolved against the working directory, so the tests must run from the
	 * folder that holds stubs.
	 */
	static final Path SAMPLE_DATA = Paths.get("stubs", "data");

	/** Serves folder on a free port and points the app's fixed API host at it. */
	static HttpServer serve(Path folder) throws IOException {
		// Port 0 lets the system pick a free port, so runs do not clash over a fixed one.
		HttpServer server = ApiServer.start(folder, 0);
		proxyTo(server.getAddress().getPort());
		return server;
	}

	static void proxyTo(int port) {
		// HttpURLConnection reads these properties, so every plain http request, whatever its
		// host, goes to this local port; https is not covered.
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void setDeviceLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		// 400 rounds of a 25 ms sleep come to about ten seconds, not counting the time idle()
		// takes.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle and check after the loop, so a condition met during the final sleep still
		// passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Launches MainActivity as the launcher would and waits until the update has ended. */
	static MainActivity launch() {
		// setup() runs onCreate, so update() has already started when the wait begins.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !Database.INSTANCE.isUpdating());
		return activity;
	}

	static ProgramListFragment list(MainActivity activity) {
		return (ProgramListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Each row as the screen shows it: the title, then ": " and the distance label if shown. */
	static List<String> rows(MainActivity activity) {
		ProgramListFragment list = list(activity);
		ListAdapter adapter = list.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows that are not on
			// screen are read as well.
			View row = adapter.getView(i, null, list.getListView());
			TextView km = (TextView) row.findViewById(R.id.kmTextView);
			String title = ((TextView) row.findViewById(R.id.ingressTextView)).getText().toString();
			rows.add(km.getVisibility() == View.VISIBLE ? title + ": " + km.getText() : title);
		}
		return rows;
	}
}
