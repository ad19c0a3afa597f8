/*
 * Parcelable record of one scan risk, made of three ints followed by three nullable strings.
 * CREATOR builds instances through the Parcel constructor, which reads the fields in exactly the
 * order writeToParcel writes them, so adding or reordering a field means changing both methods
 * together.
 */
package com.oplus.securepay.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class OplusScanResultRisk(
    val productList: Int,
    val riskLevel: Int,
    val riskType: Int,
    val riskName: String?,
    val riskNameDesc: String?,
    val riskDescription: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<OplusScanResultRisk> {
        override fun createFromParcel(parcel: Parcel): OplusScanResultRisk {
            return OplusScanResultRisk(parcel)
        }

        override fun newArray(size: Int): Array<OplusScanResultRisk?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The reads must mirror writeToParcel one to one, since a Parcel has no field names and a
     * mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productList)
        dest.writeInt(riskLevel)
        dest.writeInt(riskType)
        dest.writeString(riskName)
        dest.writeString(riskNameDesc)
        dest.writeString(riskDescription)
    }

    override fun describeContents(): Int {
        return 0
    }
}
