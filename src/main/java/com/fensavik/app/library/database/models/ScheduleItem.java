/*
 * Carries one schedule entry of four strings, id, shortname, crew_hrs and cid, between Android
 * components as a Parcelable. writeToParcel packs the four fields into one string array. CREATOR
 * rebuilds an instance through the private Parcel constructor, which unpacks that array by
 * position.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleItem implements Parcelable {

    public String id;
    public String shortname;
    public String crew_hrs;
    public String cid;

    public ScheduleItem(String id, String shortname, String person_hours, String cid) {
        this.id = id;
        this.shortname = shortname;
        this.crew_hrs = person_hours;
        this.cid = cid;
    }

    // Parcelable Methods
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {this.id, this.shortname, String.valueOf(this.crew_hrs), this.cid});
    }

    /**
     * Retrieving ScheduleItem data from Parcel object
     * This constructor is invoked by the method createFromParcel(Parcel source) of
     * the object CREATOR
     **/
    private ScheduleItem(Parcel in){
        // Sized to the four entries that writeToParcel writes; the indexes below must keep that
        // write order or the fields come back swapped.
        final String[] data = new String[4];

        in.readStringArray(data);
        this.id = data[0];
        this.shortname = data[1];
        this.crew_hrs = data[2];
        this.cid = data[3];
    }

    /**
     * Android looks up this static field by name when it unparcels the class.
     */
    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        public ScheduleItem createFromParcel(Parcel source) {
            return new ScheduleItem(source);
        }
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };
}
