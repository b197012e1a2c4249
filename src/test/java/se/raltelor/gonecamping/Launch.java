package se.raltelor.gonecamping;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MainActivity in Robolectric as the launcher would, against the API
 * replacement over stubs/data (or -Ddata=FOLDER), with the device at -Dlocation=LAT,LON if given,
 * and prints what the screen shows. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Expects LAT,LON, for example -Dlocation=59.33,18.07; spaces around each number are
		// trimmed.
		String location = System.getProperty("location", "");
		if (!location.isEmpty()) {
			String[] latLon = location.split(",");
			// Set before launching, so the list already has the location when it starts.
			ApiFixture.setDeviceLocation(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
		}

		HttpServer server = ApiFixture.serve(Paths.get(System.getProperty("data", ApiFixture.SAMPLE_DATA.toString())));
		try {
			MainActivity activity = ApiFixture.launch();
			// No fragment means the update failed and only the toast was shown.
			if (ApiFixture.list(activity) == null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			} else {
				for (String row : ApiFixture.rows(activity)) {
					System.out.println(row);
				}
			}
		} finally {
			// Stopped in finally so the port is freed even when the launch throws.
			server.stop(0);
		}
	}
}
