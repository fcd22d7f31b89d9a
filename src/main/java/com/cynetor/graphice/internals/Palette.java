/*
 * An ordered list of swatches that can travel in a Parcel. It is written and read as a typed list
 * through Swatch's own parcel code.
 */
package com.cynetor.graphice.internals;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The swatches of a picture or of a region of it, in the order they are shown.
 */
public class Palette extends ArrayList<Swatch> implements Parcelable {

    public Palette() {
    }

    public Palette(int capacity) {
        super(capacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the size and then each swatch through its writeToParcel.
        // createFromParcel reads them back in the same order with Swatch.CREATOR.
        dest.writeTypedList(this);
    }

    public static final Creator<Palette> CREATOR = new Creator<Palette>() {
        @Override
        public Palette createFromParcel(Parcel in) {
            Palette palette = new Palette();
            in.readTypedList(palette, Swatch.CREATOR);
            return palette;
        }

        @Override
        public Palette[] newArray(int size) {
            return new Palette[size];
        }
    };
}
