package com.tordemex.tablet.library.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and the Parcel constructor must use the same field order: type, count, rank,
 * state, label. Changing one without the other corrupts every field read after the change.
 */
public class SyncRecord implements Parcelable {
    private int type;
    private int count;
    private int rank;
    private String label;
    private int state;

    public SyncRecord(int type, int count, int rank) {
        this.type = type;
        this.count = count;
        this.rank = rank;
        this.label = "";
        // A record built without a state gets -1 and an empty label.
        this.state = -1;
    }

    /**
     * Here state comes first, which differs from the field order used when parcelling.
     */
    public SyncRecord(int state, int type, int count, int rank, String label) {
        this.type = type;
        this.count = count;
        this.rank = rank;
        this.state = state;
        this.label = label;
    }

    public SyncRecord(Parcel in) {
        type = in.readInt();
        count = in.readInt();
        rank = in.readInt();
        state = in.readInt();
        label = in.readString();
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

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public int getRecipeId() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getState() {
        return state;
    }

    public void setId(int state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeInt(rank);
        dest.writeInt(state);
        dest.writeString(label);
    }
}
