package com.cynetor.graphice.internals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one palette colour as an ARGB int, the two text colours to draw on it, and its hue,
 * saturation and lightness, and moves all of these through a Parcel.
 */
public class Swatch implements Parcelable {

    private final int rgb;
    private final int titleTextColor;
    private final int bodyTextColor;
    /**
     * The array is stored and returned exactly as passed, not copied, so changing it through a
     * caller's reference changes this swatch.
     */
    private final float[] hsl;

    public Swatch(int rgb, int titleTextColor, int bodyTextColor, float[] hsl) {
        this.rgb = rgb;
        this.titleTextColor = titleTextColor;
        this.bodyTextColor = bodyTextColor;
        this.hsl = hsl;
    }

    public int getRgb() {
        return rgb;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getBodyTextColor() {
        return bodyTextColor;
    }

    public float[] getHsl() {
        return hsl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in this order, and createFromParcel reads them back in the same order.
        dest.writeInt(rgb);
        dest.writeInt(titleTextColor);
        dest.writeInt(bodyTextColor);
        dest.writeFloatArray(hsl);
    }

    public static final Creator<Swatch> CREATOR = new Creator<Swatch>() {
        @Override
        public Swatch createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readInt calls yield rgb, the
            // title colour and the body colour in turn.
            return new Swatch(in.readInt(), in.readInt(), in.readInt(), in.createFloatArray());
        }

        @Override
        public Swatch[] newArray(int size) {
            return new Swatch[size];
        }
    };
}
