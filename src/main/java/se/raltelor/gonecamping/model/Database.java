/*
 * Holds one shared list of programs, filled from a JSON feed fetched with Volley, and tells
 * registered observers whether each refresh worked. Call init() before addObserver, removeObserver
 * or update(), because the observer list starts as null. update() queues one request at a time. On
 * a response, parsePrograms turns each array element into a Program with its points of interest
 * sorted. The new list then replaces the old one, or on a parse or network error the old list
 * stays and observers get updateFailed.
 */
package se.raltelor.gonecamping.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.raltelor.gonecamping.GoneCampingApplication;

public enum Database {
	INSTANCE;
	
	private ArrayList<Program> mPrograms;
    private boolean mIsUpdating;
    private List<DatabaseObserver> mObservers;
    
    /**
     * Calling this again replaces the list, so every observer registered so far is dropped.
     */
    public void init() {
    	mObservers = new CopyOnWriteArrayList<Database.DatabaseObserver>();
    }
    
    public void addObserver(DatabaseObserver o) {
    	// A duplicate registration is ignored, so each observer gets at most one callback per
    	// outcome.
    	if (!mObservers.contains(o)) {
    		mObservers.add(o);
    	}
    }
    
    public void removeObserver(DatabaseObserver o) {
    	mObservers.remove(o);
    }
    
    public boolean isUpdating() {
    	return mIsUpdating;
    }
    
    public void update() {
        // While a request is in flight, a second call does nothing. Observers added in the
        // meantime still get the outcome, because the loops read mObservers only when the response
        // arrives.
        if (!mIsUpdating) {
            mIsUpdating = true;

            JsonArrayRequest programsRequest = new JsonArrayRequest(
                    "http://api.outdoors.example/programs/?format=json",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                        	// The flag is cleared before observers run, so an observer may call
                        	// update() again from inside its callback.
                        	mIsUpdating = false;

                            ArrayList<Program> result = parsePrograms(response);

                            // A null result means a JSONException during parsing. mPrograms keeps
                            // its previous value, and observers receive updateFailed(null), so
                            // implementations must accept a null error.
                            if (result != null) {
                            	mPrograms = result;
                            	
                            	// Observers are notified in registration order; one may add or remove
                            	// observers inside this loop, as the list iterates a snapshot.
                            	for (DatabaseObserver o: mObservers) {
                            		o.updateCompleted();
                            	}
                            } else {
                    	    	for (DatabaseObserver o: mObservers) {
                            		o.updateFailed(null);
                            	}
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        	mIsUpdating = false;
                        	
                	    	for (DatabaseObserver o: mObservers) {
                        		o.updateFailed(error);
                        	}
                        }
                    }
            );

            GoneCampingApplication.getRequestQueue().add(programsRequest);
        }
	}
	
	public interface DatabaseObserver {
		public void updateFailed(VolleyError error);
		public void updateCompleted();
	}

	private ArrayList<Program> parsePrograms(JSONArray response) {
        try {
            ArrayList<Program> result = new ArrayList<Program>(response.length());

            for (int i = 0; i < response.length(); i++) {
                JSONObject responseProgram = response.getJSONObject(i);

                Program program = new Program();

                program.id = responseProgram.getLong("id");
                // The episode number comes from the position in the array, not from the JSON. The
                // third element becomes episode 3, so the server's order sets the numbering.
                program.episode = i + 1;
                program.shortTitle = responseProgram.getString("short_title");
                program.title = responseProgram.getString("title");
                program.description = responseProgram.getString("description");
                program.shareUrl = responseProgram.getString("program_share_url");
                program.posterImageUrl = responseProgram.getString("program_poster_url");
                program.videoThumbnailUrl = responseProgram.getString("video_thumbnail_url");
                program.videoId = responseProgram.getString("youtube_id");
                program.location = new LatLng(
                        responseProgram.getDouble("lat"),
                        responseProgram.getDouble("lon")
                );

                JSONArray poisJSONArray = responseProgram.getJSONArray("pois");

                List<Program.PointOfInterest> pointsOfInterest =
                        new ArrayList<Program.PointOfInterest>(poisJSONArray.length());

                for (int j = 0; j < poisJSONArray.length(); j++) {
                    JSONObject poiJSONObject = poisJSONArray.getJSONObject(j);

                    Program.PointOfInterest pointOfInterest = new Program.PointOfInterest();

                    pointOfInterest.title = poiJSONObject.getString("title");
                    pointOfInterest.url = poiJSONObject.getString("url");
                    pointOfInterest.location = new LatLng(
                            poiJSONObject.getDouble("lat"),
                            poiJSONObject.getDouble("lon")
                    );

                    // Only an exact, case-sensitive "camping" maps to CAMPING. Any other value,
                    // for example "Camping", becomes OTHER.
                    if (poiJSONObject.getString("type").equals("camping")) {
                        pointOfInterest.type = Program.PointOfInterest.Type.CAMPING;
                    } else {
                        pointOfInterest.type = Program.PointOfInterest.Type.OTHER;
                    }

                    pointsOfInterest.add(pointOfInterest);
                }

                // Campings first, then by title
                Collections.sort(pointsOfInterest, new Comparator<Program.PointOfInterest>() {
                    @Override
                    public int compare(Program.PointOfInterest lhs, Program.PointOfInterest rhs) {
                        // Items of the same type are ordered by String.compareTo, which is
                        // case-sensitive: "Zebra" sorts before "apple". Because parsing assigns
                        // only CAMPING or OTHER, differing types always put the CAMPING item
                        // first.
                        if (lhs.type == rhs.type) {
                            return lhs.title.compareTo(rhs.title);
                        } else {
                            return lhs.type == Program.PointOfInterest.Type.CAMPING ? -1 : 1;
                        }
                    }
                });

                program.pointsOfInterest = pointsOfInterest;

                result.add(program);
            }

            return result;
        } catch (JSONException e) {
            return null;
        }
    }
    
    /**
     * Returns null until the first successful update. It hands back the stored list itself, so
     * changes a caller makes to it affect every other reader.
     */
    public ArrayList<Program> getPrograms() {
    	return mPrograms;
    }

}
