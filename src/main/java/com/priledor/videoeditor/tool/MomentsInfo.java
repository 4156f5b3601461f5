/*
 * Groups media under a title, type and cover path, and passes them through a Parcel. Only type,
 * title, coverPath and imageCount are written. The images list is not written, so it is null after
 * unparceling.
 */
package com.priledor.videoeditor.tool;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MomentsInfo implements Parcelable {
    public static final Creator<MomentsInfo> CREATOR;
    public String coverPath;
    public List<ImageDetailInfo> images;
    public int imageCount;
    public String title;
    public int type;

    public int describeContents() {
        return 0;
    }

    public MomentsInfo() {
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    public MomentsInfo(final Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.coverPath = in.readString();
        this.imageCount = in.readInt();
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.type);
        parcel.writeString(this.title);
        parcel.writeString(this.coverPath);
        parcel.writeInt(this.imageCount);
    }

    static {
        // Assigned in the static initializer, so CREATOR is ready once the class loads.
        CREATOR = new Creator<MomentsInfo>() {
            public MomentsInfo createFromParcel(final Parcel in) {
                return new MomentsInfo(in);
            }

            public MomentsInfo[] newArray(final int size) {
                return new MomentsInfo[size];
            }
        };
    }
}
