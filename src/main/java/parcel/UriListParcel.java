/*
 * Wraps an ArrayList of Uri in a Parcelable so the list can ride in an Intent. writeToParcel
 * writes it with writeTypedList, and the Parcel constructor rebuilds it through Uri.CREATOR.
 */
package parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The list of picked image Uris that travels between screens as the "ParcelableUri" extra.
 */
public class UriListParcel implements Parcelable {
    private ArrayList<Uri> uris;

    /**
     * Leaves uris null. A null list is written as null and createTypedArrayList returns null for
     * it, so getUris can yield null on the receiving side.
     */
    public UriListParcel() {
    }

    public UriListParcel(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    protected UriListParcel(Parcel in) {
        uris = in.createTypedArrayList(Uri.CREATOR);
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(uris);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UriListParcel> CREATOR = new Creator<UriListParcel>() {
        @Override
        public UriListParcel createFromParcel(Parcel in) {
            return new UriListParcel(in);
        }

        @Override
        public UriListParcel[] newArray(int size) {
            return new UriListParcel[size];
        }
    };
}
