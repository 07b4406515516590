/*
 * An article in the feed, carried between components as a Parcelable under the "articleItemData"
 * extra. The order of writeToParcel must match the Parcel constructor field by field.
 */
package com.welririo.ciaksocialtv;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleItemData implements Parcelable, Item {
    public String titolo;
    public String immagine;
    public String riassunto;
    public String categoria;
    public String citta;
    public String rubrica;
    public String data;
    public String slug;
    public String autore;
    public String fotoAutore;
    /**
     * writeToParcel unboxes this with writeInt, so it must not be null when the item is parcelled.
     */
    public Integer updateTime = 0;

    /**
     * Reads ten strings and then the int, in the order writeToParcel writes them. Reordering only
     * one side would shift every later field.
     */
    public ArticleItemData(Parcel in){
        titolo = in.readString();
        immagine = in.readString();
        riassunto = in.readString();
        categoria = in.readString();
        citta = in.readString();
        rubrica = in.readString();
        data = in.readString();
        slug = in.readString();
        autore = in.readString();
        fotoAutore = in.readString();
        updateTime = in.readInt();
    }

    /**
     * Both Item flags are false, so the list shows this as an ordinary row rather than a section
     * header or the carousel.
     */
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
        dest.writeString(categoria);
        dest.writeString(citta);
        dest.writeString(rubrica);
        dest.writeString(data);
        dest.writeString(slug);
        dest.writeString(autore);
        dest.writeString(fotoAutore);
        dest.writeInt(updateTime);
    }
    /**
     * Leaves every string null and updateTime at 0, so fields are filled in one by one afterwards.
     */
    public ArticleItemData() {

    }

    /**
     * getParcelableExtra uses this to rebuild the item. A reader outside the app's own class
     * loader must set the extras class loader first, as NotificheTest does.
     */
    public static final Creator<ArticleItemData> CREATOR = new Creator<ArticleItemData>() {
        @Override
        public ArticleItemData createFromParcel(Parcel source) {
            return new ArticleItemData(source);
        }

        @Override
        public ArticleItemData[] newArray(int size) {
            return new ArticleItemData[size];
        }
    };
    @Override
    public boolean isUltimaOra(){
        return false;
    }


}
