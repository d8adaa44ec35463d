/*
 * Holds one picture's file path, name, pixel width and height, byte size, modification time and
 * two flags, one for removable storage and one for selection, so it can be listed and passed
 * between Android components as a Parcelable. writeToParcel, the Parcel constructor and
 * readFromParcel all use the same field order: two strings, two ints, two longs, then the two
 * booleans stored as ints. CREATOR is the hook Android calls to rebuild single instances and
 * arrays from a Parcel.
 */
package kr.or.pridazo.resizepic4me;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelPic implements Parcelable {

    String picPath;
    String picName;
    int picWidth;
    int picHeight;
    long picSize;
    long picDateModified;
    /**
     * Both constructors overwrite these defaults, so false holds only until construction finishes.
     */
    boolean sdCard = false;
    boolean checked = false;

    public ModelPic(String picPath, String picName, int picWidth, int picHeight, long picSize, long picDateModified, boolean sdCard, boolean checked) {
        this.picPath = picPath;
        this.picName = picName;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.picSize = picSize;
        this.picDateModified = picDateModified;
        this.sdCard = sdCard;
        this.checked = checked;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If a field is added or moved in
     * one place, the other two methods must match, or later values shift into the wrong fields.
     */
    protected ModelPic(Parcel in) {
        picPath = in.readString();
        picName = in.readString();
        picWidth = in.readInt();
        picHeight = in.readInt();
        picSize = in.readLong();
        picDateModified = in.readLong();
        // Booleans travel as ints, so any nonzero value reads back as true.
        sdCard = in.readInt() != 0;
        checked = in.readInt() != 0;
    }

    public static final Creator<ModelPic> CREATOR = new Creator<ModelPic>() {
        @Override
        public ModelPic createFromParcel(Parcel in) {
            return new ModelPic(in);
        }

        @Override
        public ModelPic[] newArray(int size) {
            return new ModelPic[size];
        }
    };

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public long getPicSize() {
        return picSize;
    }

    public void setPicSize(long picSize) {
        this.picSize = picSize;
    }

    public long getPicDateModified() {
        return picDateModified;
    }

    public void setPicDateModified(long picDateModified) {
        this.picDateModified = picDateModified;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSdCard() {
        return sdCard;
    }

    public void setSdCard(boolean sdCard) {
        this.sdCard = sdCard;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and primitives are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(picPath);
        parcel.writeString(picName);
        parcel.writeInt(picWidth);
        parcel.writeInt(picHeight);
        parcel.writeLong(picSize);
        parcel.writeLong(picDateModified);
        // Parcel gets no boolean here, so true becomes 1 and false becomes 0, matching the != 0
        // checks on read.
        parcel.writeInt(sdCard? 1:0);
        parcel.writeInt(checked? 1:0);
    }

    /**
     * Refills an existing instance in place, using the same field order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        picPath = in.readString();
        picName = in.readString();
        picWidth = in.readInt();
        picHeight = in.readInt();
        picSize = in.readLong();
        picDateModified = in.readLong();
        sdCard = (in.readInt() != 0);
        checked = (in.readInt() != 0);
    }
}
