/*
 * Parcelable holder for a download's progress value, the bytes received so far and the total size,
 * so it can be passed between components in an Intent or Bundle.
 */
package cn.calsavia.easyfm.http;

import android.os.Parcel;
import android.os.Parcelable;

public class Download implements Parcelable {

    private int progress;

    private long bytesSoFar;

    private long totalSize;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getBytesSoFar() {
        return bytesSoFar;
    }

    public void setBytesSoFar(long bytesSoFar) {
        this.bytesSoFar = bytesSoFar;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public Download() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: progress as an int, then bytesSoFar and
     * totalSize as longs. Changing one side without the other scrambles the values.
     */
    protected Download(Parcel in) {
        progress = in.readInt();
        bytesSoFar = in.readLong();
        totalSize = in.readLong();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel source) {
            return new Download(source);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeLong(bytesSoFar);
        dest.writeLong(totalSize);
    }
}
