package se.raltelor.gonecamping.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system UI (status bar, navigation bar and action bar, as the flags say)
 * through an anchor view's system UI visibility, and tells a listener of each change.
 */
public class SystemUiHider {
	/** Hiding also hides the status bar and the action bar. */
	public static final int FLAG_FULLSCREEN = 0x2;

	/** Hiding also hides the navigation bar. */
	public static final int FLAG_HIDE_NAVIGATION = 0x4;

	private final Activity mActivity;
	private final View mAnchorView;
	private final int mFlags;
	private final int mHideFlags;
	private boolean mVisible = true;
	private OnVisibilityChangeListener mOnVisibilityChangeListener;

	public interface OnVisibilityChangeListener {
		public void onVisibilityChange(boolean visible);
	}

	/**
	 * Each call gives a new hider; setup() must still be called for bars that the system shows
	 * again to be noticed.
	 */
	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;

		// LOW_PROFILE is always included, so hiding dims the bars even with no flags. With flags
		// 0x6 the result is LOW_PROFILE, FULLSCREEN and HIDE_NAVIGATION together.
		int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		mHideFlags = hideFlags;
	}

	/** Listens on the anchor, so that bars that the system shows again count as shown. */
	public void setup() {
		mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// If the system clears any one of the hide bits, the bars count as shown; the
				// mVisible check keeps an already visible state from telling the listener again.
				if ((visibility & mHideFlags) != mHideFlags && !mVisible) {
					setVisible(true);
				}
			}
		});
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mOnVisibilityChangeListener = listener;
	}

	public void hide() {
		// This replaces the anchor's whole system UI visibility, so other flags set on the anchor
		// are cleared, as they are by show().
		mAnchorView.setSystemUiVisibility(mHideFlags);
		setVisible(false);
	}

	public void show() {
		mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		setVisible(true);
	}

	public void toggle() {
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * Also reached from the system callback. The action bar follows only with FLAG_FULLSCREEN and
	 * only if the activity has one.
	 */
	private void setVisible(boolean visible) {
		mVisible = visible;

		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null && (mFlags & FLAG_FULLSCREEN) != 0) {
			if (visible) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}

		if (mOnVisibilityChangeListener != null) {
			mOnVisibilityChangeListener.onVisibilityChange(visible);
		}
	}
}
