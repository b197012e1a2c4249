/*
 * Shows a list of programs passed in through the fragment arguments, ordered either by episode
 * number or by distance from the device's last known location, and opens a program's detail screen
 * when a row is tapped. The chosen sorting is read from private shared preferences in onCreate and
 * written back in onDestroy. A Play Services location client connects in onStart and disconnects
 * in onStop. updateSorting and the connection callbacks rebuild the adapter's list by pairing
 * every program with a distance, or null, and sorting the pairs. Menu selections change the
 * sorting and log an analytics event.
 */
package se.raltelor.gonecamping;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.raltelor.gonecamping.model.Program;

public class ProgramListFragment extends ListFragment implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private ProgramListAdapter mAdapter;
	private LocationClient mLocationClient;
	private Sorting mSorting;
	private List<Program> mPrograms;

	public static final String PROPERTY_SORTING = "sorting";


	/**
	 * Pairs a program with its distance in meters from the device, or null when no location was
	 * available.
	 */
	private static class DistanceProgram implements Comparable<DistanceProgram> {
		public Float distance;
		public Program program;

		public DistanceProgram(Float distance, Program program) {
			super();
			this.distance = distance;
			this.program = program;
		}

		/**
		 * Orders by ascending distance when both sides have one; if either distance is null it
		 * falls back to episode order, so episodes 3 and 7 give -4 and episode 3 comes first.
		 */
		@Override
		public int compareTo(DistanceProgram another) {
			if (distance != null && another.distance != null)
				return distance.compareTo(another.distance);

			return program.episode - another.program.episode;
		}
	}

	private enum Sorting {
		EPISODE,
		DISTANCE // closest on top of the list, farthest at the bottom
	}

	/**
	 * The list is stored under the "programs" key that onCreate reads back, so the framework can
	 * recreate the fragment from its arguments.
	 */
	public static ProgramListFragment newInstance(ArrayList<Program> programs) {
		ProgramListFragment f = new ProgramListFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("programs", programs);
		f.setArguments(args);

		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrograms = getArguments().getParcelableArrayList("programs");

        mLocationClient = new LocationClient(getActivity(), this, this);

        mAdapter = new ProgramListAdapter(getActivity());

    	// The stored ordinal indexes Sorting.values(), so reordering the enum changes what saved
    	// values mean; with nothing stored the default is DISTANCE. The client does not connect
    	// until onStart, so under distance sorting updateSorting first takes its last branch and
    	// shows an episode-ordered list without distances.
    	mSorting = Sorting.values()[getPrefs(getActivity()).getInt(PROPERTY_SORTING, Sorting.DISTANCE.ordinal())];
    	updateSorting();

        setListAdapter(mAdapter);

        setHasOptionsMenu(true);
    }
    
    /**
     * Reading and saving both use one preferences file named after this class, so every instance
     * of this fragment shares the sorting value.
     */
    private SharedPreferences getPrefs(Context context) {
    	return context.getSharedPreferences(ProgramListFragment.class.getSimpleName(), Context.MODE_PRIVATE);
    }

	/**
	 * Builds a new list with each program's straight-line distance from location via distanceTo;
	 * with a null location every distance stays null and the sort falls back to episode order.
	 */
	private List<DistanceProgram> getSortedDistancePrograms(List<Program> programs, Location location) {
		List<DistanceProgram> distancePrograms = new ArrayList<DistanceProgram>(programs.size());
		for (Program program : programs) {
			Float distance = null;

			if (location != null) {
				// distanceTo takes a Location, so one is built that carries only the program's
				// coordinates.
				Location programLocation = new Location("");
				programLocation.setLatitude(program.location.latitude);
				programLocation.setLongitude(program.location.longitude);

				distance = location.distanceTo(programLocation);
			}

			distancePrograms.add(new DistanceProgram(distance, program));
		}

		Collections.sort(distancePrograms);

		return distancePrograms;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundColor(getResources().getColor(android.R.color.white));
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.program_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Checks the item matching the current sorting each time the menu is prepared, so the
        // check mark follows changes made while the menu was closed.
        switch (mSorting) {
        case EPISODE:
        	menu.findItem(R.id.sortOnEpisode).setChecked(true);
            break;

        case DISTANCE:
        	menu.findItem(R.id.sortOnDistance).setChecked(true);
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;

    	switch (item.getItemId()) {
    	case R.id.sortOnEpisode:
            item.setChecked(true);

            mSorting = Sorting.EPISODE;
            updateSorting();

        	// The episode choice is logged under the value "latest".
        	flurryLogChangeSorting("latest");
            break;

    	case R.id.sortOnDistance:
            item.setChecked(true);

            mSorting = Sorting.DISTANCE;
            updateSorting();

        	flurryLogChangeSorting("distance");
            break;

        default:
        	result = super.onOptionsItemSelected(item);
        }

        return result;
    }

	private void flurryLogChangeSorting(String sorting) {
    	Map<String, String> flurryParams = new HashMap<String, String>();
    	flurryParams.put("sorting", sorting);
    	FlurryAgent.logEvent("Program list view, change sorting", flurryParams);
	}

	/**
	 * Under distance sorting: when connected it uses the last location; while connecting it clears
	 * the list, so the list shows no rows until onConnected or onConnectionFailed refills it;
	 * otherwise it shows episode order without distances.
	 */
	private void updateSorting() {
		switch (mSorting) {
		case EPISODE:
	        mAdapter.setDistancePrograms(getSortedDistancePrograms(mPrograms, null));
	        break;

		case DISTANCE:
			if (mLocationClient.isConnected()) {
				// getLastLocation can return null, in which case every distance is null and rows
				// appear in episode order with no distance label.
				List<DistanceProgram> distancePrograms = getSortedDistancePrograms(mPrograms, mLocationClient.getLastLocation());
				mAdapter.setDistancePrograms(distancePrograms);
			} else if (mLocationClient.isConnecting()) {
				mAdapter.setDistancePrograms(null);
			} else {
				List<DistanceProgram> distancePrograms = getSortedDistancePrograms(mPrograms, null);
				mAdapter.setDistancePrograms(distancePrograms);
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Connecting leads to onConnected or onConnectionFailed, and each of them refills the
		// list.
		mLocationClient.connect();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		mLocationClient.disconnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

    	// The sorting is saved only here, not when it is changed from the menu.
    	getPrefs(getActivity()).edit().putInt(PROPERTY_SORTING, mSorting.ordinal()).commit();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Only distance sorting needs the location; under episode sorting the list already built
		// is left unchanged.
		if (mSorting == Sorting.DISTANCE)
	        mAdapter.setDistancePrograms(getSortedDistancePrograms(mPrograms, mLocationClient.getLastLocation()));
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        // Whatever the sorting, the list is rebuilt without distances, so rows appear in episode
        // order with their distance labels hidden.
        mAdapter.setDistancePrograms(getSortedDistancePrograms(mPrograms, null));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Program program = mAdapter.getItem(position).program;

    	Map<String, String> flurryParams = new HashMap<String, String>();
    	flurryParams.put("program id", String.valueOf(program.id));
    	flurryParams.put("program short title", program.shortTitle);
    	flurryParams.put("program title", program.title);
    	flurryParams.put("from", "program list view");
    	FlurryAgent.logEvent("Show program details", flurryParams);

		Intent programActivityIntent = new Intent(getActivity(), ProgramActivity.class);
		programActivityIntent.putExtra(ProgramActivity.EXTRA_PROGRAM, program);
		getActivity().startActivity(programActivityIntent);
	}

	/**
	 * Holds the current sorted pairs; a null list counts as zero rows, which is how the list is
	 * shown empty while the location client connects.
	 */
	private static class ProgramListAdapter extends BaseAdapter {
		private List<DistanceProgram> mDistancePrograms;
		private LayoutInflater mInflater;

		public ProgramListAdapter(Context context) {
			super();

            mInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces the list reference and notifies the ListView so it redraws with the new order.
		 */
		public void setDistancePrograms(List<DistanceProgram> distancePrograms) {
			mDistancePrograms = distancePrograms;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDistancePrograms != null ? mDistancePrograms.size() : 0;
		}

		@Override
		public DistanceProgram getItem(int position) {
			return mDistancePrograms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The program id also serves as the row id.
			return mDistancePrograms.get(position).program.id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DistanceProgram distanceProgram = getItem(position);

			ViewHolder holder;

			// A new row is inflated only when none is recycled; its child views and fonts are set
			// up once and cached in a ViewHolder on the row's tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.program_list_item, null);

	            holder = new ViewHolder();
	            holder.imageView = (NetworkImageView)convertView.findViewById(R.id.imageView);
	            holder.kmTextView = (TextView)convertView.findViewById(R.id.kmTextView);
	            holder.kmTextView.setTypeface(GoneCampingApplication.Typefaces.Arial());
	            holder.ingressTextView = (TextView)convertView.findViewById(R.id.ingressTextView);
	            holder.ingressTextView.setTypeface(GoneCampingApplication.Typefaces.Arial());

	            convertView.setTag(holder);
			} else {
	            holder = (ViewHolder)convertView.getTag();
			}

			holder.imageView.setImageUrl(distanceProgram.program.videoThumbnailUrl, GoneCampingApplication.getImageLoader());

			// Visibility is set in both branches because a recycled row may still carry the state
			// of the program it last showed.
			if (distanceProgram.distance == null) {
				holder.kmTextView.setVisibility(View.GONE);
			} else {
				holder.kmTextView.setVisibility(View.VISIBLE);
	            holder.kmTextView.setText(getDistanceString(distanceProgram.distance));
			}

			holder.ingressTextView.setText(distanceProgram.program.title);

			return convertView;
		}

		/**
		 * Under 1,000 m shows "< 1 km", over 1,000,000 m shows "> 1000 km", and otherwise shows
		 * rounded kilometers, so 2,400 m gives "2 km", 2,600 m gives "3 km" and exactly 1,000 m
		 * gives "1 km".
		 */
		private String getDistanceString(Float distanceInMeters) {
			return distanceInMeters < 1000.0f ? "< 1 km" : distanceInMeters > 1000000.0f ? "> 1000 km" : Math.round(distanceInMeters / 1000.0f) + " km";
		}

        static class ViewHolder {
            NetworkImageView imageView;
            TextView kmTextView;
            TextView ingressTextView;
        }
	}
}
