/*
 * Starts VideoActivity with a video path and fires the VideoView's prepared callback by hand in
 * setup. It then checks playback, the delayed hiding of the system UI, taps toggling the bars and
 * the media controller, and closing on completion or back. Main-looper time is advanced with
 * idleFor to run delayed actions.
 */
package se.raltelor.gonecamping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	/**
	 * Fullscreen and hide-navigation bits only; masking with this ignores other bits such as low
	 * profile.
	 */
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	private VideoActivity activity;
	private VideoView videoView;
	private ShadowVideoView shadowVideoView;

	@Before
	public void startPreparedVideo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra(VideoActivity.EXTRA_VIDEO_PATH, "/sdcard/episode.mp4");
		activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		videoView = (VideoView) activity.findViewById(R.id.videoView);
		shadowVideoView = shadowOf(videoView);
		// The registered listener is called with a null player; this is what starts playback in
		// these tests.
		shadowVideoView.getOnPreparedListener().onPrepared(null);
	}

	@Test
	public void playsThePathWhenPreparedAndHidesTheSystemUiShortlyAfterStart() {
		assertEquals("/sdcard/episode.mp4", shadowVideoView.getVideoPath());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(ShadowVideoView.START, shadowVideoView.getCurrentVideoState());

		// 100 ms of looper time lets the activity's delayed hide run after start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(HIDDEN, videoView.getSystemUiVisibility() & HIDDEN);
		assertFalse(activity.getActionBar().isShowing());
	}

	@Test
	public void tapsToggleTheSystemUiAndTheMediaController() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The controller is a private field, read by reflection so its showing state can be
		// checked.
		MediaController mediaController = ReflectionHelpers.getField(activity, "mMediaController");

		videoView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, videoView.getSystemUiVisibility() & HIDDEN);
		assertTrue(activity.getActionBar().isShowing());
		assertTrue(mediaController.isShowing());

		// A second tap hides the bars at once, without running the looper, and the controller goes
		// with them.
		videoView.performClick();
		assertEquals(HIDDEN, videoView.getSystemUiVisibility() & HIDDEN);
		assertFalse(mediaController.isShowing());

		videoView.performClick();
		// A third tap shows them again; 3000 ms of looper time lets the activity hide the bars and
		// the controller by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(HIDDEN, videoView.getSystemUiVisibility() & HIDDEN);
		assertFalse(mediaController.isShowing());
	}

	@Test
	public void endOfTheVideoClosesIt() {
		shadowVideoView.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhileTheMediaControllerShowsClosesIt() {
		videoView.performClick();
		MediaController mediaController = ReflectionHelpers.getField(activity, "mMediaController");
		mediaController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
