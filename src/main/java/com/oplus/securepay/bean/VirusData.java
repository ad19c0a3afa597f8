/*
 * Holds three string arrays that Gson fills from the keys package_names, pkg_array and
 * detail_array. The no-argument constructor leaves all three null until deserialization, and
 * getters return the stored arrays themselves.
 */
package com.oplus.securepay.bean;

import com.google.gson.annotations.SerializedName;

public class VirusData {
    @SerializedName("package_names")
    private String[] mPackageNames;
    @SerializedName("pkg_array")
    private String[] mPkgArray;
    @SerializedName("detail_array")
    private String[] mDetailArray;

    public VirusData() {

    }

    public VirusData(String[] packagesNames, String[] virusPkgArray, String[] detailArray) {
        mPackageNames = packagesNames;
        mPkgArray = virusPkgArray;
        mDetailArray = detailArray;
    }

    public String[] getDetailArray() {
        return mDetailArray;
    }

    public String[] getPackageNames() {
        return mPackageNames;
    }

    public String[] getPkgArray() {
        return mPkgArray;
    }
}
