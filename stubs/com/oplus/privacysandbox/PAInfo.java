// Stand-in for the privacy sandbox's parcelable com.oplus.privacysandbox.PAInfo (an installed sandbox app); field names as the code reads them.
package com.oplus.privacysandbox;

import android.os.Parcel;
import android.os.Parcelable;

public class PAInfo implements Parcelable {
    /** package name */
    public String b;
    /** version code */
    public int d;
    /** permission rules version */
    public int j;

    public PAInfo() {
    }

    protected PAInfo(Parcel in) {
        b = in.readString();
        d = in.readInt();
        j = in.readInt();
    }

    public static final Creator<PAInfo> CREATOR = new Creator<PAInfo>() {
        @Override
        public PAInfo createFromParcel(Parcel in) {
            return new PAInfo(in);
        }

        @Override
        public PAInfo[] newArray(int size) {
            return new PAInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(b);
        dest.writeInt(d);
        dest.writeInt(j);
    }
}
