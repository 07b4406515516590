/*
 * Parcelable section-header item holding a name, an image URL and a slug; because isSection
 * returns true and isUltimaOra false, the list adapter gives it a header row.
 */
package com.welririo.ciaksocialtv;

import android.os.Parcel;
import android.os.Parcelable;

public class SeparatoreItemData implements Parcelable, Item {

    public SeparatoreItemData() {}

    /**
     * Reads the fields in the order writeToParcel writes them, nome, immagine, slug; changing one
     * order without the other mixes up the fields.
     */
    public SeparatoreItemData(Parcel source) {
        nome = source.readString();
        immagine = source.readString();
        slug = source.readString();
    }

    public String nome;
    public String immagine;
    public String slug;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(nome);
                parcel.writeString(immagine);
                parcel.writeString(slug);
    }
    public static final Parcelable.Creator<SeparatoreItemData> CREATOR = new Parcelable.Creator<SeparatoreItemData>() {
        @Override
        public SeparatoreItemData createFromParcel(Parcel source) {
            return new SeparatoreItemData(source);
        }

        @Override
        public SeparatoreItemData[] newArray(int size) {
            return new SeparatoreItemData[size];
        }
    };

    @Override
    public boolean isSection() {
        return true;
    }
    @Override
    public boolean isUltimaOra() {
        return false;
    }
}
