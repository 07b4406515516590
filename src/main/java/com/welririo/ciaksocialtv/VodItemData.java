/*
 * Holds one list entry's text fields and two counters, and lets Android copy it between components
 * through a Parcel. writeToParcel writes the fields in a fixed order and the Parcel constructor
 * reads them back in exactly that order, so both must change together. As an Item it answers false
 * to both of its checks.
 */
package com.welririo.ciaksocialtv;

import android.os.Parcel;
import android.os.Parcelable;

public class VodItemData implements Parcelable, Item {
    public String slug;
    public String titolo;
    public String immagine;
    public String riassunto;
    public String format;
    public String canale;
    public String data;
    public Integer spot_richiesti;
    /**
     * Starts at 0 so writeInt below has a value to unbox even when the field is never set.
     */
    public Integer updateTime = 0;
    public String video;
    public String yt;

    public VodItemData(Parcel in){
        titolo = in.readString();
        immagine = in.readString();
        riassunto = in.readString();
        format = in.readString();
        canale = in.readString();
        data = in.readString();
        // readValue pairs with writeValue, so a null spot_richiesti survives the round trip.
        spot_richiesti = (Integer) in.readValue(Integer.class.getClassLoader());
        video = in.readString();
        yt = in.readString();
        slug = in.readString();
        updateTime = in.readInt();
    }

    @Override
    public boolean isSection()  {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titolo);
        dest.writeString(immagine);
        dest.writeString(riassunto);
        dest.writeString(format);
        dest.writeString(canale);
        dest.writeString(data);
        dest.writeValue(spot_richiesti);
        dest.writeString(video);
        dest.writeString(yt);
        dest.writeString(slug);
        // writeInt unboxes updateTime, so setting it to null makes this throw
        // NullPointerException.
        dest.writeInt(updateTime);
    }
    /**
     * Leaves every field null except updateTime, which stays 0.
     */
    public VodItemData() {

    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VodItemData> CREATOR = new Creator<VodItemData>() {
        @Override
        public VodItemData createFromParcel(Parcel source) {
            return new VodItemData(source);
        }

        @Override
        public VodItemData[] newArray(int size) {
            return new VodItemData[size];
        }
    };
    @Override
    public boolean isUltimaOra(){
        return false;
    }


}
