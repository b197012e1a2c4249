package se.raltelor.gonecamping;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import se.raltelor.gonecamping.util.SystemUiHider;

/**
 * A full-screen video activity that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 * 
 * @see SystemUiHider
 */
public class VideoActivity extends Activity {
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    /**
     * Whether or not the system UI should be auto-hidden after
     * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
     */
    private static final boolean AUTO_HIDE = true;
    /**
     * The flags to pass to {@link SystemUiHider#getInstance}.
     */
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION;

    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the system UI.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * If set, will toggle the system UI visibility upon interaction. Otherwise,
     * will show the system UI visibility upon interaction.
     */
    private static final boolean TOGGLE_ON_CLICK = true;

    private SystemUiHider mSystemUiHider;
    private MediaController mMediaController;

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the event to the view's own handling; this only pushes the
            // pending hide back by the full delay.
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        String videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);

        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        
        // The controller closes the activity on Back itself, because while it is showing it
        // receives key events before the activity does.
        mMediaController = new MediaController(this) {
        	
        	@Override
        	public boolean dispatchKeyEvent(KeyEvent event) {
        		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        			finish();
        		}
      
        		return super.dispatchKeyEvent(event);
        	}
        	
        	// Skips show() while already visible, so repeated visibility callbacks do not restart
        	// its timeout or re-add the popup.
        	@Override
        	public void show(int timeout) {
        		if (!isShowing()) {
        			super.show(timeout); 
        		}
        	}
        };
        
        videoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(videoView);
        
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				// The anchor is set only once the video is prepared, so the controller positions
				// itself against a view that already has its video size.
				mMediaController.setAnchorView(videoView);
				videoView.start();
			}
        	
        });
        
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}	
        	
        });

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        mSystemUiHider = SystemUiHider.getInstance(this, videoView,
                HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    // Cached values.
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (visible) {
                        	// Keeps the media controller in step with the system UI, using the
                        	// same 3000 ms timeout as the auto-hide.
                        	mMediaController.show(AUTO_HIDE_DELAY_MILLIS);
                        } else {
                        	mMediaController.hide();
                        }
                        
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // Cache "animation time" from the system.
                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                        }

                        if (visible && AUTO_HIDE) {
                            // Schedule a hide().
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });

        // Set up the user interaction to manually show or hide the media controller and system UI.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TOGGLE_ON_CLICK) {
                    mSystemUiHider.toggle();
                } else {
                    mSystemUiHider.show();
                }
            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }


    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread that created the Handler, the main thread here, so it may touch
            // views.
            mSystemUiHider.hide();
        }
    };
    
    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing first ensures at most one hide is pending, so each call restarts the countdown
        // rather than adding another.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Sessions open in onStart and close in onStop, so each visible period of the activity
		// counts as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
