package com.tordemex.tablet.library.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and the Parcel constructor must use the same field order: rangeLocation,
 * rangeLength, recipeId, id, text. Changing one without the other corrupts every field read after the change.
 */
public class SyncRecord implements Parcelable {
    private int rangeLocation;
    private int rangeLength;
    private int recipeId;
    private String text;
    private int id;

    public SyncRecord(int rangeLocation, int rangeLength, int recipeId) {
        this.rangeLocation = rangeLocation;
        this.rangeLength = rangeLength;
        this.recipeId = recipeId;
        this.text = "";
        // A record built without an id gets -1 and an empty text.
        this.id = -1;
    }

    /**
     * Here the id comes first, which differs from the field order used when parcelling.
     */
    public SyncRecord(int id, int rangeLocation, int rangeLength, int recipeId, String text) {
        this.rangeLocation = rangeLocation;
        this.rangeLength = rangeLength;
        this.recipeId = recipeId;
        this.id = id;
        this.text = text;
    }

    public SyncRecord(Parcel in) {
        rangeLocation = in.readInt();
        rangeLength = in.readInt();
        recipeId = in.readInt();
        id = in.readInt();
        text = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SyncRecord createFromParcel(Parcel source) {
            return new SyncRecord(source);
        }

        @Override
        public SyncRecord[] newArray(int size) {
            return new SyncRecord[size];
        }
    };

    public int getRangeLength() {
        return rangeLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRangeLocation() {
        return rangeLocation;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rangeLocation);
        dest.writeInt(rangeLength);
        dest.writeInt(recipeId);
        dest.writeInt(id);
        dest.writeString(text);
    }
}
