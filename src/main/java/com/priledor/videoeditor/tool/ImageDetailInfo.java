/*
 * Holds one media item's metadata and carries it through a Parcel. Only width, path, height, size,
 * display name, modified time, MIME type, rotation, frame count, duration, and column and row
 * index are written. mediaType, selectedFlag, id and dateText are not written, so they hold their
 * defaults after unparceling.
 */
package com.priledor.videoeditor.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailInfo implements Parcelable {
    public String displayName;
    public long duration;
    public int frameCount;
    public int height;
    public int width;
    public String mimeType;
    public String path;
    public long size;
    public long modifiedTime;
    public int rotation;
    public int columnIndex;
    public int rowIndex;
    public int mediaType;
    public int selectedFlag = 0;
    /** Media store row id and the modified time as shown (audio list). */
    public int id;
    public String dateText;

    public ImageDetailInfo() {
        this.rotation = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    public ImageDetailInfo(final Parcel in) {
        this.rotation = 0;
        this.width = in.readInt();
        this.path = in.readString();
        this.height = in.readInt();
        this.size = in.readLong();
        this.displayName = in.readString();
        this.modifiedTime = in.readLong();
        this.mimeType = in.readString();
        this.rotation = in.readInt();
        this.frameCount = in.readInt();
        this.duration = in.readLong();
        this.columnIndex = in.readInt();
        this.rowIndex = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.width);
        parcel.writeString(this.path);
        parcel.writeInt(this.height);
        parcel.writeLong(this.size);
        parcel.writeString(this.displayName);
        parcel.writeLong(this.modifiedTime);
        parcel.writeString(this.mimeType);
        parcel.writeInt(this.rotation);
        parcel.writeInt(this.frameCount);
        parcel.writeLong(this.duration);
        parcel.writeInt(this.columnIndex);
        parcel.writeInt(this.rowIndex);
    }

    /**
     * Android rebuilds single instances through the Parcel constructor and arrays through
     * newArray.
     */
    public static final Parcelable.Creator<ImageDetailInfo> CREATOR = new Parcelable.Creator<ImageDetailInfo>() {
        public ImageDetailInfo createFromParcel(final Parcel in) {
            return new ImageDetailInfo(in);
        }

        public ImageDetailInfo[] newArray(final int size) {
            return new ImageDetailInfo[size];
        }
    };
}
