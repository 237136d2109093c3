/*
 * Holds one title, its content strings and a bold level computed from them. The level is
 * recomputed whenever the content changes. updateData hands the object to the UpdateData callback
 * either always or only while some content is a placeholder.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.content.Context;

import com.samsung.android.FactoryTestLauncher.R;

public class MoreInfoData {

    private static final String CLASS_NAME = MoreInfoData.class.getSimpleName();

    private static final String NONE_STRING = "NONE";
    private static final String NA_STRING = "NA";
    private static final String UNSUPPORTED_STRING = "UNSUPPORTED";

    private String title;
    private String[] content;
    private int bold;
    private boolean needAlwaysUpdate;
    private UpdateData mUpdateData;

    public MoreInfoData(Context context, String title, String[] content, boolean needAlwaysUpdate, UpdateData updateData) {
        this.title = title;
        this.content = content;
        bold = determineBold(context, title, content);
        this.needAlwaysUpdate = needAlwaysUpdate;
        mUpdateData = updateData;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(Context context, String[] content) {
        this.content = content;
        setBold(determineBold(context, title, content));
    }

    public String[] getContent() {
        return content;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getBold() {
        return bold;
    }

    /**
     * True when any element is exactly "NA" or "NONE". An empty array gives false.
     */
    public boolean isContentNull() {
        for (int i = 0; i < content.length; i++) {
            if (NA_STRING.equals(content[i])
                    || NONE_STRING.equals(content[i])) {
                return true;
            }
        }
        return false;
    }

    public void updateData() {
        // mUpdateData must be non-null whenever this condition holds, or the call below throws.
        if (needAlwaysUpdate == true || isContentNull() == true) {
            mUpdateData.update(this);
        }
    }

    /**
     * Reads content[0] and content[1], so content needs at least two elements, and an
     * "UNSUPPORTED" second element gives 0. For the three camera titles, ("NA","N") gives 1,
     * ("1.0","na") gives 1, ("NA","NA") gives 0 and ("NA","1.0") gives 2. Other titles get 1 only
     * when neither element is exactly "NA".
     */
    public static int determineBold(Context context, String title, String[] content) {
        int result = 0;
        if (!UNSUPPORTED_STRING.equals(content[1])) {
            if (title.equals(context.getString(R.string.title_rearcam))
                    || title.equals(context.getString(R.string.title_frontcam))
                    || title.equals(context.getString(R.string.title_ois)))
            {
                if (content[1].trim().equalsIgnoreCase("N") == true ||
                        (content[1].trim().equalsIgnoreCase("NA") == true && NA_STRING.equals(content[0]) == false)) {
                    result = 1;
                } else if (!NA_STRING.equals(content[1])) {
                    result = 2;
                }
            } else {
                if (!NA_STRING.equals(content[0]) && !NA_STRING.equals(content[1])) {
                    result = 1;
                }
            }
        }

        return result;
    }

    // Interface for updateData
    public interface UpdateData {
        void update(MoreInfoData moreInfoData);
    }

}
