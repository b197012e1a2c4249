/*
 * Holds one program's fields and its points of interest and carries them across a Parcel. A Parcel
 * has no field names, so writeToParcel and the private Parcel constructor must write and read the
 * same fields in the same order; CREATOR calls that constructor. Locations travel as two doubles
 * and are rebuilt as new LatLng objects, and each point's type travels as its enum ordinal.
 */
package se.raltelor.gonecamping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One program of the series as Database parses it. Parcelable, since it travels in the list
 * fragment's arguments and in the intent that opens ProgramActivity.
 */
public class Program implements Parcelable {
	public long id;
	public int episode;
	public String shortTitle;
	public String title;
	public String description;
	public String shareUrl;
	public String posterImageUrl;
	public String videoThumbnailUrl;
	public String videoId;
	public LatLng location;
	public List<PointOfInterest> pointsOfInterest;

	public Program() {
	}

	private Program(Parcel in) {
		id = in.readLong();
		episode = in.readInt();
		shortTitle = in.readString();
		title = in.readString();
		description = in.readString();
		shareUrl = in.readString();
		posterImageUrl = in.readString();
		videoThumbnailUrl = in.readString();
		videoId = in.readString();
		// Java evaluates arguments left to right, so latitude is read before longitude, matching
		// the write order.
		location = new LatLng(in.readDouble(), in.readDouble());
		pointsOfInterest = new ArrayList<PointOfInterest>();
		// readTypedList fills the list it is given, so the list must exist first; after a round
		// trip the list is an ArrayList even if a fixed-size list was written.
		in.readTypedList(pointsOfInterest, PointOfInterest.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(episode);
		dest.writeString(shortTitle);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(shareUrl);
		dest.writeString(posterImageUrl);
		dest.writeString(videoThumbnailUrl);
		dest.writeString(videoId);
		// location and pointsOfInterest must be non-null here, or writing throws
		// NullPointerException.
		dest.writeDouble(location.latitude);
		dest.writeDouble(location.longitude);
		dest.writeTypedList(pointsOfInterest);
	}

	public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
		@Override
		public Program createFromParcel(Parcel in) {
			return new Program(in);
		}

		@Override
		public Program[] newArray(int size) {
			return new Program[size];
		}
	};

	/**
	 * A place shown with a program: a camping or some other sight.
	 */
	public static class PointOfInterest implements Parcelable {
		public enum Type {
			CAMPING,
			OTHER
		}

		public String title;
		public String url;
		public LatLng location;
		public Type type;

		public PointOfInterest() {
		}

		private PointOfInterest(Parcel in) {
			title = in.readString();
			url = in.readString();
			location = new LatLng(in.readDouble(), in.readDouble());
			// The ordinal indexes values(): CAMPING is 0 and OTHER is 1, so reordering or
			// inserting Type constants changes what an already written value means.
			type = Type.values()[in.readInt()];
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(url);
			dest.writeDouble(location.latitude);
			dest.writeDouble(location.longitude);
			dest.writeInt(type.ordinal());
		}

		public static final Parcelable.Creator<PointOfInterest> CREATOR = new Parcelable.Creator<PointOfInterest>() {
			@Override
			public PointOfInterest createFromParcel(Parcel in) {
				return new PointOfInterest(in);
			}

			@Override
			public PointOfInterest[] newArray(int size) {
				return new PointOfInterest[size];
			}
		};
	}
}
