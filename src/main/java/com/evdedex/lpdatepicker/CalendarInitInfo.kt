/*
 * Parcelable so that it can travel as an Intent extra: writeToParcel writes the five fields in a
 * fixed order, and CREATOR reads them back in the same order, with the type carried as its enum
 * name.
 */
package com.evdedex.lpdatepicker

import android.os.Parcel
import android.os.Parcelable

/**
 * What DatePickerActivity opens with (extra CALENDAR_INIT_INFO): its header [title], the range of
 * dates it offers ([minDate]..[maxDate], epoch milliseconds) and whether one date or a range is
 * picked.
 */
class CalendarInitInfo(
    val title: String,
    val dateFormat: String,
    val minDate: Long,
    val maxDate: Long,
    val type: Type
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(dateFormat)
        dest.writeLong(minDate)
        dest.writeLong(maxDate)
        // Written by name, so the parcel does not depend on Type's declaration order; valueOf
        // throws on a name that Type lacks.
        dest.writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalendarInitInfo> {
            // The reads must follow writeToParcel's order exactly; the !! turn a missing string
            // into an exception instead of a null.
            override fun createFromParcel(source: Parcel) = CalendarInitInfo(
                source.readString()!!,
                source.readString()!!,
                source.readLong(),
                source.readLong(),
                Type.valueOf(source.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<CalendarInitInfo>(size)
        }
    }
}

/** One date, or a range of dates. */
enum class Type {
    SINGLE,
    RANGE
}
