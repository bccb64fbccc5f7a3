/*
 * A Parcelable record that pairs a page index with that page's EditSettings and also holds a list
 * of further records of the same type, so one instance can carry every page's entry inside a
 * single Intent extra. Fields are written as int, parcelable, typed list, and the Parcel
 * constructor reads them back in that same order.
 */
package com.ZenneZo.addwatermark.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The watermark settings of one PDF page that differ from the shared ones (pageIndex,
 * watermarkInfo); the editor sends all of them, as pageWatermarks of one instance, to the
 * processing service in the extra "pdfPageWatermarkInfo".
 */
public class PdfPageWatermarkInfo implements Parcelable {
    private int pageIndex;
    private EditSettings watermarkInfo;
    /**
     * Starts empty, so writeToParcel on a fresh instance writes a zero-length list.
     * setPageWatermarks replaces the whole list, and a null passed there is written and read back
     * as null.
     */
    private ArrayList<PdfPageWatermarkInfo> pageWatermarks = new ArrayList<>();

    public PdfPageWatermarkInfo() {
    }

    public PdfPageWatermarkInfo(int pageIndex, EditSettings watermarkInfo) {
        this.pageIndex = pageIndex;
        this.watermarkInfo = watermarkInfo;
    }

    protected PdfPageWatermarkInfo(Parcel in) {
        pageIndex = in.readInt();
        watermarkInfo = in.readParcelable(EditSettings.class.getClassLoader());
        // Nested entries are rebuilt with this class's own CREATOR, so each one recurses through
        // this constructor and carries its own list as well.
        pageWatermarks = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<PdfPageWatermarkInfo> CREATOR = new Creator<PdfPageWatermarkInfo>() {
        @Override
        public PdfPageWatermarkInfo createFromParcel(Parcel in) {
            return new PdfPageWatermarkInfo(in);
        }

        @Override
        public PdfPageWatermarkInfo[] newArray(int size) {
            return new PdfPageWatermarkInfo[size];
        }
    };

    public int getPageIndex() {
        return pageIndex;
    }

    public EditSettings getWatermarkInfo() {
        return watermarkInfo;
    }

    public ArrayList<PdfPageWatermarkInfo> getPageWatermarks() {
        return pageWatermarks;
    }

    public void setPageWatermarks(ArrayList pageWatermarks) {
        this.pageWatermarks = pageWatermarks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor, because a Parcel is read
        // strictly in the order it was written.
        dest.writeInt(pageIndex);
        dest.writeParcelable(watermarkInfo, flags);
        dest.writeTypedList(pageWatermarks);
    }
}
