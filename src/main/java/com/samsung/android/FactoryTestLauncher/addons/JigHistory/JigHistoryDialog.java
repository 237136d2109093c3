/*
 * Shows a list of jig history records in a transparent, dimmed window without a title. The first
 * records come from the starting intent, and later ones arrive by broadcast while the screen is
 * open. When the screen is destroyed, it broadcasts FINISH_DIALOG and then stops listening.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class JigHistoryDialog extends Activity {
    private static final String CLASS_NAME = "JigHistoryDialog";
    public static final String JIG_HISTORY = "com.samsung.android.FactoryTestLauncher.JIG_HISTORY";
    public static final String FINISH_DIALOG = "com.samsung.android.FactoryTestLauncher.FINISH_DIALOG";
    // control
    private ListView historyView;
    /**
     * Taken from the starting intent and shared with mAdapter, which appends to it.
     */
    private ArrayList<JigHistory> mJigHistories;
    private JigHistoryDialogAdapter mAdapter;

    /**
     * Each JIG_HISTORY broadcast adds one record to the open list. Through the adapter it lands in
     * the same list that mJigHistories refers to.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (JIG_HISTORY.equals(action)) {
                // Each broadcast must carry its JigHistory under the history extra.
                JigHistory history = intent.getParcelableExtra("history");
                mAdapter.add(history);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FTLUtil.log_d(CLASS_NAME, "onCreate");

        init();

        registerReceiver();
    }

    private void init() {
        // Must run before setContentView, because the framework rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setDimAmount(0.3f);
        setContentView(R.layout.jig_history_dialog);
        historyView = (ListView)findViewById(R.id.jig_history_list_view);

        Intent i = getIntent();
        // Expects the starting intent to carry a Bundle extra named bundle whose history entry is
        // a list of JigHistory.
        Bundle b = i.getBundleExtra("bundle");
        mJigHistories = b.getParcelableArrayList("history");
        mAdapter = new JigHistoryDialogAdapter(this, R.layout.jig_history_listview, mJigHistories);
        historyView.setAdapter(mAdapter);

        FTLUtil.setRemoveSystemUI(getWindow());
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(JIG_HISTORY);
        // Registered after init, so mAdapter already exists before any JIG_HISTORY broadcast is
        // handled.
        registerReceiver(dataReceiver, filter);
    }

    /**
     * Clears dataReceiver after the first call, so calling this again does nothing instead of
     * unregistering twice.
     */
    public void unregisterReceiver() {
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
            dataReceiver = null;
            FTLUtil.log_i(CLASS_NAME, "unregisterReceiver", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FTLUtil.log_d(CLASS_NAME, "onDestroy");

        // Sent before unregistering, telling listeners that the dialog is gone.
        Intent intent = new Intent(FINISH_DIALOG);
        sendBroadcast(intent);

        unregisterReceiver();
    }
}
