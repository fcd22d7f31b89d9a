/*
 * Wraps one picture URI so that it can be passed as a single Parcelable intent extra.
 */
package com.cynetor.graphice.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture handed to FullScreen in the extra "picture_uri".
 */
public class PictureExtra implements Parcelable {

    public final Uri uri;

    public PictureExtra(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<PictureExtra> CREATOR = new Creator<PictureExtra>() {
        @Override
        public PictureExtra createFromParcel(Parcel in) {
            // Uri's class loader is passed so the Uri class can be found when the parcel is read
            // back.
            return new PictureExtra(in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public PictureExtra[] newArray(int size) {
            return new PictureExtra[size];
        }
    };
}
