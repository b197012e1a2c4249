/*
 * Registers itself with the Database singleton and starts an update when created. A completed
 * update puts a ProgramListFragment of the current programs into the content view, and a failed
 * one shows a long toast. onDestroy unregisters it.
 */
package se.raltelor.gonecamping;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;

import se.raltelor.gonecamping.model.Database;

/**
 * The launcher: loads the programs and shows them in a ProgramListFragment.
 */
public class MainActivity extends Activity implements Database.DatabaseObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Database.INSTANCE.addObserver(this);
		Database.INSTANCE.update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Database.INSTANCE.removeObserver(this);
	}

	@Override
	public void updateCompleted() {
		// The callback can arrive after the activity's state is saved, when a plain commit would
		// throw.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, ProgramListFragment.newInstance(Database.INSTANCE.getPrograms()))
				.commitAllowingStateLoss();
	}

	@Override
	public void updateFailed(VolleyError error) {
		Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_LONG).show();
	}
}
