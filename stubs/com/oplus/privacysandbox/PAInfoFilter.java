// Stand-in for the privacy sandbox's parcelable com.oplus.privacysandbox.PAInfoFilter (query filter for installed sandbox apps); field names as the code sets them.
package com.oplus.privacysandbox;

import android.os.Parcel;
import android.os.Parcelable;

public class PAInfoFilter implements Parcelable {
    public String a;
    public String b;

    public PAInfoFilter() {
    }

    protected PAInfoFilter(Parcel in) {
        a = in.readString();
        b = in.readString();
    }

    public static final Creator<PAInfoFilter> CREATOR = new Creator<PAInfoFilter>() {
        @Override
        public PAInfoFilter createFromParcel(Parcel in) {
            return new PAInfoFilter(in);
        }

        @Override
        public PAInfoFilter[] newArray(int size) {
            return new PAInfoFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
    }
}
