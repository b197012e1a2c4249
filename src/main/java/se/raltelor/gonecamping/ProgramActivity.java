/*
 * Reads the Program parcelled under EXTRA_PROGRAM in the starting intent, fills the header and
 * description from it, and adds one plain TextView per point of interest to poiLayout.
 */
package se.raltelor.gonecamping;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import se.raltelor.gonecamping.model.Program;

/**
 * Shows one program: its title, its description and its points of interest in the order that
 * Database gave them.
 */
public class ProgramActivity extends Activity {
	public static final String EXTRA_PROGRAM = "se.raltelor.gonecamping.ProgramActivity.EXTRA_PROGRAM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_program);

		// The starting intent must carry a Program under this key, as the list's row tap supplies.
		Program program = getIntent().getParcelableExtra(EXTRA_PROGRAM);

		((TextView) findViewById(R.id.headerTextView)).setText(program.title);
		((TextView) findViewById(R.id.descriptionTextView)).setText(program.description);

		ViewGroup poiLayout = (ViewGroup) findViewById(R.id.poiLayout);
		// Views are appended in list order, so the screen keeps the order of pointsOfInterest; an
		// empty list leaves poiLayout without children.
		for (Program.PointOfInterest pointOfInterest : program.pointsOfInterest) {
			TextView poiTextView = new TextView(this);
			poiTextView.setText(pointOfInterest.title);
			poiLayout.addView(poiTextView);
		}
	}
}
