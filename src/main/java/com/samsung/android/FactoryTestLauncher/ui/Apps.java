/*
 * Shows a grid of launchable activities with built-in tiles in front of them. getApps queries the
 * package manager for launcher activities, puts the Reboot, Download Mode and Upload Mode tiles
 * first, then the optional MyFiles tile, the Screen Recording tile and the optional Shell tile,
 * reorders some queried entries, and may add a DHR tile at the end. The IDX_* fields and nIdxHQM
 * recorded there are read by both the click listener and the adapter's setImageAndText, which
 * check the same indexes in the same order. onCreateView must call init, getApps and setGridView
 * in that order, because the adapter reads the list and the sizing fields they fill.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.DeviceReboot.DeviceRebootActivity;
import com.samsung.android.FactoryTestLauncher.addons.DeviceReboot.DownloadModeActivity;
import com.samsung.android.FactoryTestLauncher.addons.DeviceReboot.UploadModeActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFilesActivity;
import com.samsung.android.FactoryTestLauncher.addons.ScreenRecord.ScreenRecordActivity;
import com.samsung.android.FactoryTestLauncher.addons.Shell.ShellActivity;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.DvfsUtil;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.List;

public class Apps extends Fragment {
    private static final String CLASS_NAME = "Apps";
    /**
     * Action broadcast, not started as an activity, when the DHR tile is tapped.
     */
    private final String ACTION_HQM_START_APP_REQ = "com.sec.android.intent.action.HQM_START_APP_REQ";

    private List<ResolveInfo> apps;
    private gridAdapter mGridAdapter;

    /**
     * Marks a tile that is not in the grid; grid positions start at 0, so a position never equals
     * NA and the tile's branches never match.
     */
    private final int NA = -1;
    /**
     * Reference screen width in dp; xRatio = screen width in dp / 411, so a 1080 px screen at
     * density 3.0 (360 dp) gives about 0.876 and shrinks the items.
     */
    private static final int standardX = 411;
    private float xRatio;
    /**
     * Side of one square grid cell in px, a quarter of the screen width, e.g. 1080 / 4 = 270.
     */
    private int nItemSideLen;

    /**
     * Stays NA unless getApps finds the dhr package; init resets it on each onCreateView.
     */
    private int nIdxHQM;                //DHR is N.A
    private int IDX_REBOOT = NA;
    private int IDX_DOWNLOAD = NA;
    private int IDX_UPLOAD = NA;
    private int IDX_MYFILES = NA;
    private int IDX_SCREENRECORDING = NA;
    private int IDX_SHELL = NA;

    private PackageManager pm;
    GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apps, container, false);

        init();
        getApps();
        setGridView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FTLUtil.log_i(CLASS_NAME, "onResume", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        FTLUtil.log_i(CLASS_NAME, "onPause", "");
    }

    public void init() {
        nIdxHQM = NA;
        DisplayMetrics dm = ModuleCommon.instance(getActivity()).getDisplayMetrics(getContext());
        xRatio = (dm.widthPixels / dm.density) / standardX;
        // Integer division truncates, e.g. 1082 / 4 = 270.
        nItemSideLen = dm.widthPixels / 4;

        FTLUtil.log_i(CLASS_NAME, "init", "DisplayMetrics  width px : " + dm.widthPixels + " X ratio : " + xRatio + ", ItemSideLen" + nItemSideLen);
    }

    public void getApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        pm = getActivity().getPackageManager();

        if (pm != null)
            apps = pm.queryIntentActivities(intent, 0);

        // The built-in tiles hold empty ResolveInfo placeholders with no activityInfo, so every
        // path that reads activityInfo must first rule out their indexes.
        IDX_REBOOT = 0;
        apps.add(IDX_REBOOT, new ResolveInfo());
        IDX_DOWNLOAD = 1;
        apps.add(IDX_DOWNLOAD, new ResolveInfo());
        IDX_UPLOAD = 2;
        apps.add(IDX_UPLOAD, new ResolveInfo());

        // Next free slot after the built-in tiles; optional tiles take it only when enabled, e.g.
        // MyFiles on and super mode off gives MYFILES = 3, SCREENRECORDING = 4, idxIndex = 5.
        int idxIndex = IDX_UPLOAD + 1;
        if (Config.isMyFilesEnable ()) {
            FTLUtil.log_i(CLASS_NAME, "onCreateView", "enable FTLMyFiles");
            IDX_MYFILES = idxIndex++;
            apps.add(IDX_MYFILES, new ResolveInfo());
        }

        IDX_SCREENRECORDING = idxIndex++;
        apps.add(IDX_SCREENRECORDING, new ResolveInfo());

        if (Config.isSuperMode ()) {
            FTLUtil.log_i(CLASS_NAME, "onCreateView", "enable Shell");
            IDX_SHELL = idxIndex++;
            apps.add(IDX_SHELL, new ResolveInfo());
        }

        /* the FTL icon is removed, A C T LDU is moved to the first app and A C T to the end */
        // Entries moved to the end are not examined again.
        int nMovedToEnd = 0;
        // Starts at idxIndex so only queried activities are examined, never the placeholders.
        for (int i = idxIndex; i < apps.size() - nMovedToEnd; i++) {
            ResolveInfo ri = apps.get(i);

            // Drops this launcher's own entry so it does not list itself.
            if (ri.activityInfo.applicationInfo.packageName.toString().equals("com.samsung.android.FactoryTestLauncher")) {
                apps.remove(i);
                // The entry that moved into slot i is examined next.
                i--;
                FTLUtil.log_i(CLASS_NAME, "onCreateView", "remove FTL icon");
            }

            // LDU goes first among the apps, after the built-in tiles, whose indexes stay.
            if (ri.activityInfo.loadLabel(pm).toString().equals("A C T LDU") && i != idxIndex) {
                // Removing at i and inserting at idxIndex shifts the already examined entries
                // idxIndex..i-1 right by one, so the entry after i stays at i + 1 and the loop
                // goes on without adjusting i.
                apps.remove(i);
                apps.add(idxIndex, ri);
            }

            // Each "A C T" entry is appended; i-- makes the entry that slid into slot i be
            // examined, e.g. with 10 entries and a match at 6 it moves to 9, the bound becomes 9
            // and slot 6 is checked again.
            if (ri.activityInfo.loadLabel(pm).toString().equals("A C T") && i != apps.size()-1) {
                apps.remove(i);
                apps.add(ri);
                i--;
                nMovedToEnd++;
            }
        }

        try {
            // Used only as an existence check; an absent package throws NameNotFoundException and
            // nIdxHQM stays NA.
            pm.getPackageInfo("com.samsung.android.dhr", PackageManager.GET_ACTIVITIES);
            // The DHR tile is placed last, after any entries moved to the end.
            nIdxHQM = apps.size(); //set dhr's index
            apps.add(apps.size(), new ResolveInfo());
            FTLUtil.log_d(CLASS_NAME, "dhr exist");
        } catch (PackageManager.NameNotFoundException e) {
            FTLUtil.log_d(CLASS_NAME, "dhr not exist");
        }
    }

    public void setGridView(View view) {
        gridView = (GridView) view.findViewById(R.id.gv_main);
        mGridAdapter = new gridAdapter(getActivity(), apps);
        gridView.setAdapter(mGridAdapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                //position = GridView Index
                //id = row Id

                if (position == nIdxHQM) {
                    // The DHR tile has no activity in the list; the request goes out as a
                    // broadcast.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_HQM_START_APP_REQ);
                    getActivity().sendBroadcast(intent);

                    FTLUtil.log_d(CLASS_NAME, "start HQM!!");
                } else if (position == IDX_REBOOT) {
                    FTLUtil.log_d(CLASS_NAME, "start DeviceReboot");
                    startActivityWithDvfs(getActivity(), DeviceRebootActivity.class);
                } else if (position == IDX_DOWNLOAD) {
                    FTLUtil.log_d(CLASS_NAME, "start Download Mode");
                    startActivityWithDvfs(getActivity(), DownloadModeActivity.class);
                } else if (position == IDX_UPLOAD) {
                    FTLUtil.log_d(CLASS_NAME, "start Upload Mode");
                    startActivityWithDvfs(getActivity(), UploadModeActivity.class);
                } else if (position == IDX_MYFILES && Config.isMyFilesEnable () ) {
                    FTLUtil.log_d(CLASS_NAME, "start MYFILES");
                    startActivityWithDvfs(getActivity(), MyFilesActivity.class);
                } else if (position == IDX_SCREENRECORDING) {
                    FTLUtil.log_d(CLASS_NAME, "start Screen Recording");
                    startActivityWithDvfs(getActivity(), ScreenRecordActivity.class);
                } else if (position == IDX_SHELL && Config.isSuperMode ()) {
                    FTLUtil.log_d(CLASS_NAME, "start Shell");
                    startActivityWithDvfs(getActivity(), ShellActivity.class);
                } else {
                    // Any position that matched no tile index is a queried activity, launched by
                    // its explicit package and class name; a launch that fails with
                    // ActivityNotFoundException is only logged.
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.setComponent(new ComponentName(apps.get(position).activityInfo.packageName,
                                                      apps.get(position).activityInfo.name));
                    try {
                        startActivityWithDvfs(intent);
                    } catch (ActivityNotFoundException e) {
                        FTLUtil.log_e(e);
                    }
                }
            }
        });
    }

    /**
     * Builds an explicit intent for a built-in tile's activity class and passes it to DvfsUtil to
     * start.
     */
    public void startActivityWithDvfs(Context packageContext, Class<?> cls) {
        FTLUtil.log_i(CLASS_NAME, "startActivityWithDvfs", "with context");
        Intent intent = new Intent(packageContext, cls);
        DvfsUtil.getInstance(getActivity()).startActivityWithDvfs(intent);
    }

    public void startActivityWithDvfs(Intent intent) {
        FTLUtil.log_i(CLASS_NAME, "startActivityWithDvfs", "with intent");
        DvfsUtil.getInstance(getActivity()).startActivityWithDvfs(intent);
    }

    /**
     * Shares the fragment's list object, so the order getApps built is the grid order; a position
     * is the list index and also the item id.
     */
    class gridAdapter extends BaseAdapter {
        private Activity act;
        private List<ResolveInfo> appsInfo;
        private LayoutInflater inflater;

        public gridAdapter(Activity act, List<ResolveInfo> appsInfo) {
            this.act = act;
            this.appsInfo = appsInfo;
            this.inflater= ( LayoutInflater )this.act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return appsInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return appsInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated, cached in a holder and resized once; a recycled cell reuses
            // its holder and skips resizing, which matters because resizeViewSize multiplies sizes
            // in place and would compound on every reuse.
            View v = convertView;
            AppViewHolder viewHolder=null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item, parent, false);
                v = convertView;
                ImageView imgView = (ImageView)v.findViewById(R.id.iv1);
                TextView tx = (TextView)v.findViewById(R.id.tv);

                viewHolder = new AppViewHolder();
                viewHolder.setIconImageView(imgView);
                viewHolder.setAppnameTextView(tx);
                v.setTag(viewHolder);
                resizeViewSize(v, imgView, tx);
            } else {
                viewHolder = (AppViewHolder) v.getTag();
            }

            setImageAndText(position, viewHolder);
            return v;
        }

        public void resizeViewSize(View convertview, ImageView imgView, TextView tx) {
            //set icon image size
            imgView.getLayoutParams().width *= xRatio;
            imgView.getLayoutParams().height *= xRatio;

            //set icon text size
            tx.getLayoutParams().width *= xRatio;
            // getTextSize returns pixels, so the scaled size is set back in px to keep the unit.
            tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, tx.getTextSize() * xRatio);

            //set icon border size
            AbsListView.LayoutParams absP = (AbsListView.LayoutParams) convertview.getLayoutParams();
            // The cell was inflated against the grid, so its params are AbsListView.LayoutParams;
            // both sides become nItemSideLen so each cell is square.
            absP.height = absP.width = nItemSideLen;
            convertview.setLayoutParams(absP);
        }

        /**
         * Checks indexes in the same order as the click listener so each cell's icon and label
         * match what a tap starts; only queried entries reach the package manager, and this also
         * reassigns the fragment's pm field.
         */
        public void setImageAndText(int index, AppViewHolder viewHolder) {
            ImageView icon = viewHolder.getIconImageView();
            TextView label = viewHolder.getAppnameTextView();

            if (index == nIdxHQM) {
                icon.setImageResource(R.drawable.ic_ftl_hqm);
                label.setText("Device\nHR");
                FTLUtil.log_d(CLASS_NAME, "set hqm");
            } else if (index == IDX_REBOOT) {
                icon.setImageResource(R.drawable.ic_ftl_reboot);
                label.setText("Reboot");
            } else if (index == IDX_DOWNLOAD) {
                icon.setImageResource(R.drawable.ic_ftl_download);
                label.setText("Download Mode");
            } else if (index == IDX_UPLOAD) {
                icon.setImageResource(R.drawable.ic_ftl_upload_mode);
                label.setText("Upload Mode");
            } else if (index == IDX_MYFILES && Config.isMyFilesEnable ()) {
                icon.setImageResource(R.drawable.ic_ftl_myfiles);
                label.setText("FTL MyFiles");
            } else if (index == IDX_SCREENRECORDING) {
                icon.setImageResource(R.drawable.ic_ftl_srs);
                label.setText("SRS");
            } else if (index == IDX_SHELL && Config.isSuperMode ()) {
                icon.setImageResource(R.drawable.ic_shell);
                label.setText("Shell");
            } else {
                ResolveInfo de = appsInfo.get(index);
                pm = act.getPackageManager();
                if (pm != null) {
                    icon.setImageDrawable(de.activityInfo.loadIcon(pm));
                    label.setText(de.activityInfo.loadLabel(pm).toString());
                }
            }
        }
    }

    /**
     * Caches a cell's icon and label views so recycled cells skip findViewById.
     */
    class AppViewHolder {
        private ImageView iconImageView;
        private TextView appNameTextView;

        public void setIconImageView(View view) {
            iconImageView = (ImageView) view;
        }
        public ImageView getIconImageView() {
            return iconImageView;
        }
        public void setAppnameTextView(View view) {
            appNameTextView = (TextView)view;
        }
        public TextView getAppnameTextView() {
            return appNameTextView;
        }
    }
}
