/*
 * Carries one jig event record of four strings (jig, rid, time, cc) as a Parcelable, so it can
 * travel between components inside intent extras and bundles, as JigHistoryDialog reads them.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.os.Parcel;
import android.os.Parcelable;

public class JigHistory implements Parcelable {
    private String jig;
    private String ccic_rid;
    private String time;
    private String ccic_cc;

    public JigHistory(String jig, String ccic_rid, String time, String ccic_cc) {
        this.jig = jig;
        this.ccic_rid = ccic_rid;
        this.time = time;
        this.ccic_cc = ccic_cc;
    }

    /**
     * Reads the four strings in the exact order writeToParcel writes them; changing one order
     * without the other swaps fields on the receiving side.
     */
    protected JigHistory(Parcel in) {
        jig = in.readString();
        ccic_rid = in.readString();
        time = in.readString();
        ccic_cc = in.readString();
    }

    /**
     * Required by Parcelable; getParcelableExtra and getParcelableArrayList use it to rebuild
     * records.
     */
    public static final Creator<JigHistory> CREATOR = new Creator<JigHistory>() {
        @Override
        public JigHistory createFromParcel(Parcel in) {
            return new JigHistory(in);
        }

        @Override
        public JigHistory[] newArray(int size) {
            return new JigHistory[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jig);
        dest.writeString(ccic_rid);
        dest.writeString(time);
        dest.writeString(ccic_cc);
    }

    public String getJig() {
        return jig;
    }

    public void setJig(String jig) {
        this.jig = jig;
    }

    public String getCcicRid() {
        return ccic_rid;
    }

    public void setCcicRid(String ccic_rid) {
        this.ccic_rid = ccic_rid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCCICCC() {
        return ccic_cc;
    }

    public void setCCICCC(String ccic_cc) {
        this.ccic_cc = ccic_cc;
    }
}
