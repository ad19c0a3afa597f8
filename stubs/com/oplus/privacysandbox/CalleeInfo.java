// Stand-in for the privacy sandbox's parcelable com.oplus.privacysandbox.CalleeInfo (the callee a connect callback reports on).
package com.oplus.privacysandbox;

import android.os.Parcel;
import android.os.Parcelable;

public class CalleeInfo implements Parcelable {
    public String packageName;

    public CalleeInfo() {
    }

    protected CalleeInfo(Parcel in) {
        packageName = in.readString();
    }

    public static final Creator<CalleeInfo> CREATOR = new Creator<CalleeInfo>() {
        @Override
        public CalleeInfo createFromParcel(Parcel in) {
            return new CalleeInfo(in);
        }

        @Override
        public CalleeInfo[] newArray(int size) {
            return new CalleeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
