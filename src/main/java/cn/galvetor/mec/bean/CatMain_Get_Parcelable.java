/*
 * Carries ten string fields and makes them Parcelable so the object can be written to a Parcel and
 * rebuilt from one. writeToParcel writes the fields in a fixed order, and CREATOR reads them back
 * in that same order into a new instance. Any field that is added or reordered must be changed in
 * both places, or the values will land in the wrong fields.
 */
package cn.galvetor.mec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CatMain_Get_Parcelable implements Parcelable {

    public String cid;
    public String title;
    public String pic;
    public String type;
    public String parent_id;
    public String level;
    public String organ_id;
    public String order_num;
    public String updated_at;
    public String deleted_at;

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here, cid through deleted_at, must match the read order in createFromParcel
     * exactly, since a Parcel stores values by position and not by name.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cid);
        parcel.writeString(title);
        parcel.writeString(pic);
        parcel.writeString(type);
        parcel.writeString(parent_id);
        parcel.writeString(level);
        parcel.writeString(organ_id);
        parcel.writeString(order_num);
        parcel.writeString(updated_at);
        parcel.writeString(deleted_at);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, so it must stay
     * public, static and final.
     */
    public static final Creator<CatMain_Get_Parcelable> CREATOR = new Creator<CatMain_Get_Parcelable>() {

        @Override
        public CatMain_Get_Parcelable createFromParcel(Parcel source) {
            // Builds the object with the no-arg constructor, then fills each field by calling
            // readString in the order writeToParcel used.
            CatMain_Get_Parcelable catMain_get_parcelable = new CatMain_Get_Parcelable();
            catMain_get_parcelable.cid = source.readString();
            catMain_get_parcelable.title = source.readString();
            catMain_get_parcelable.pic = source.readString();
            catMain_get_parcelable.type = source.readString();
            catMain_get_parcelable.parent_id = source.readString();
            catMain_get_parcelable.level = source.readString();
            catMain_get_parcelable.organ_id = source.readString();
            catMain_get_parcelable.order_num = source.readString();
            catMain_get_parcelable.updated_at = source.readString();
            catMain_get_parcelable.deleted_at = source.readString();
            return catMain_get_parcelable;
        }

        @Override
        public CatMain_Get_Parcelable[] newArray(int size) {
            return new CatMain_Get_Parcelable[size];
        }
    };
}
