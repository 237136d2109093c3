/*
 * Shows a scrolling list of extra device details. onCreate binds a ListView to an adapter over an
 * item list, and init fetches the MoreInfoDataManager singleton. setInfo then turns each
 * MoreInfoData into a MoreInfoItem and appends it to that same list, after which the adapter is
 * told to refresh. The activity and the adapter share one ArrayList, so rows added after
 * setAdapter appear once notifyDataSetChanged runs. Each item's bold value picks one of three row
 * layouts, and that choice decides which result text is underlined.
 */
package com.samsung.android.FactoryTestLauncher.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.MoreInfoData;
import com.samsung.android.FactoryTestLauncher.support.MoreInfoDataManager;

import java.util.ArrayList;

public class MoreInfoView extends Activity {

    private static final String NA_STRING = "NA";
    private static final String UNSUPPORTED_STRING = "UNSUPPORTED";

    private ListView mLvMoreInfo;
    private MoreInfoAdapter mMoreInfoAdapter;

    private ArrayList<MoreInfoData> mArrMoreInfoData;
    /**
     * Shared by reference with mMoreInfoAdapter; in this class only setInfo adds to it.
     */
    private ArrayList<MoreInfoItem> mArrMoreInfoItems;

    private MoreInfoDataManager mMoreInfoDataManager;

    private static final String CLASS_NAME = "MoreInfoView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_moreinfo_view);

        // Created before the adapter so the adapter holds this exact list; assigning a new list to
        // the field later would leave the adapter showing the old one.
        mArrMoreInfoItems = new ArrayList<MoreInfoItem>();
        mLvMoreInfo = (ListView) findViewById(R.id.home_moreinfo_lv);
        mMoreInfoAdapter = new MoreInfoAdapter(this, mArrMoreInfoItems);
        mLvMoreInfo.setAdapter(mMoreInfoAdapter);


        // init must run first because setInfo reads mMoreInfoDataManager, which stays null until
        // init assigns it.
        init();
        setInfo();

        // The list was filled after setAdapter, so the adapter has to be told the data changed
        // before the ListView shows the rows.
        mMoreInfoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FTLUtil.log_d(CLASS_NAME, "onResume", "onResume");
    }

    public void init() {
        mMoreInfoDataManager = MoreInfoDataManager.getInstance(this);
    }

    public void setInfo() {
        FTLUtil.log_d(CLASS_NAME, "setInfo", "Start");
        // Each entry's getContent() is read at indexes 0 and 1 below, so it must hold at least two
        // elements.
        mArrMoreInfoData = mMoreInfoDataManager.getAllMoreInfoData(true);

        for(MoreInfoData data : mArrMoreInfoData) {
            // A second entry equal to UNSUPPORTED is stored as null and later shown as empty text;
            // any other value is kept as is, and a null second entry also ends up empty because
            // equals returns false for it.
            if(!UNSUPPORTED_STRING.equals(data.getContent()[1])) {
                mArrMoreInfoItems.add(new MoreInfoItem(
                        data.getTitle(),
                        data.getContent()[0],
                        data.getContent()[1],
                        data.getBold()));
            } else {
                // unsupported second result is shown empty
                mArrMoreInfoItems.add(new MoreInfoItem(
                        data.getTitle(),
                        data.getContent()[0],
                        null,
                        data.getBold()));
            }


        }
    }

    /**
     * Uses three row layouts keyed by MoreInfoItem.getBold(). ListView hands getView a convertView
     * only from rows of the same view type, so the holder stored in its tag matches the layout
     * being reused.
     */
    private class MoreInfoAdapter extends BaseAdapter {

        private final int TYPE_NOTHING = 0;
        private final int TYPE_BOLD1 = 1;
        private final int TYPE_BOLD2 = 2;

        /**
         * Must equal the number of values getItemViewType can return, so every item's bold value
         * has to lie in 0 to 2.
         */
        private final int TYPE_MAX = 3;

        private ArrayList<MoreInfoItem> mItems;
        private Context mContext;

        public MoreInfoAdapter(Context context, ArrayList<MoreInfoItem> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public MoreInfoItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The bold value is used directly as the view type; for example, bold 2 selects the
            // layout that underlines the second result.
            return mItems.get(position).getBold();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);
            MoreInfoViewHolder holder;
            LayoutInflater inflater;
            View view = null;

            // Only a new row is inflated and its TextViews looked up; the holder saved in the tag
            // lets recycled rows skip findViewById.
            if(convertView == null) {
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                holder = new MoreInfoViewHolder();

                switch(type) {
                    case TYPE_BOLD1 :
                        view = inflater.inflate(R.layout.home_moreinfo_view_item_bold1, parent, false);

                        holder.mTvTitle = (TextView)view.findViewById(R.id.home_moreinfo_item_bold1_title_tv);
                        holder.mTvResult1 = (TextView)view.findViewById(R.id.home_moreinfo_item_bold1_content_result1_tv);
                        // BOLD1 rows underline the first result by OR-ing the underline bit into
                        // the current paint flags, which keeps any flags the layout already set.
                        holder.mTvResult1.setPaintFlags(holder.mTvResult1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        holder.mTvResult2 = (TextView)view.findViewById(R.id.home_moreinfo_item_bold1_content_result2_tv);

                        break;

                    case TYPE_BOLD2 :
                        view = inflater.inflate(R.layout.home_moreinfo_view_item_bold2, parent, false);

                        holder.mTvTitle = (TextView)view.findViewById(R.id.home_moreinfo_item_bold2_title_tv);

                        holder.mTvResult1 = (TextView)view.findViewById(R.id.home_moreinfo_item_bold2_content_result1_tv);
                        holder.mTvResult2 = (TextView)view.findViewById(R.id.home_moreinfo_item_bold2_content_result2_tv);
                        // BOLD2 rows underline the second result instead of the first.
                        holder.mTvResult2.setPaintFlags(holder.mTvResult2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        break;

                    case TYPE_NOTHING :
                        view = inflater.inflate(R.layout.home_moreinfo_view_item_bold_nothing, parent, false);

                        holder.mTvTitle = (TextView)view.findViewById(R.id.home_moreinfo_item_bold_nothing_title_tv);

                        holder.mTvResult1 = (TextView)view.findViewById(R.id.home_moreinfo_item_bold_nothing_content_result1_tv);

                        holder.mTvResult2 = (TextView)view.findViewById(R.id.home_moreinfo_item_bold_nothing_content_result2_tv);


                        break;
                }

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MoreInfoViewHolder) view.getTag();
            }

            MoreInfoItem item = getItem(position);

            final String title = item.getTitle();
            final String result1 = item.getResult1();
            final String result2 = item.getResult2();

            holder.mTvTitle.setText(title);
            // Null results become empty text so that a recycled row never keeps text from the item
            // it showed before.
            holder.mTvResult1.setText(result1 == null ? "" : result1);
            holder.mTvResult2.setText(result2 == null ? "" : result2);

            return view;
        }

    }

    /**
     * Caches a row's three TextViews; it is stored as the row view's tag.
     */
    private class MoreInfoViewHolder {
        public TextView mTvTitle;
        public TextView mTvResult1;
        public TextView mTvResult2;
    }

    private class MoreInfoItem {
        private String mStrTitle;
        private String mStrResult1;
        private String mStrResult2;

        private int mnBold;

        /**
         * These match the adapter's TYPE_ constants, because getBold is returned as the view type.
         */
        public static final int BOLD_NOTHING = 0;
        public static final int BOLD_1 = 1;
        public static final int BOLD_2 = 2;

        public MoreInfoItem(String strTitle, String strResult1, String strResult2, int bold) {
            this.mStrTitle = strTitle;
            this.mStrResult1 = strResult1;
            this.mStrResult2 = strResult2;

            this.mnBold = bold;
        }

        public String getTitle() {
            return mStrTitle;
        }

        public String getResult1() {
            return mStrResult1;
        }

        public String getResult2() {
            return mStrResult2;
        }

        public int getBold() {
            return mnBold;
        }
    }
}
