/*
 * Binds JigHistory records to rows of the jig_history_listview layout, filling the time, jig, rid
 * and cc text fields for each position.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;

import java.util.ArrayList;

public class JigHistoryDialogAdapter extends ArrayAdapter<JigHistory> {
    /**
     * The same list passed to the superclass, so positions here match the adapter's count and
     * records added through add show up.
     */
    private ArrayList<JigHistory> items;

    public JigHistoryDialogAdapter(Context context, int textViewResourceId, ArrayList<JigHistory> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row when one is given; only a fresh row is inflated, and without a
        // parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.jig_history_listview, null);
        }

        JigHistory j = items.get(position);

        // A null record leaves the row as inflated or as last filled; each view lookup is also
        // null-checked, so a layout lacking one id just skips that field.
        if (j != null) {
            TextView time = (TextView) v.findViewById(R.id.jig_history_time);
            TextView jig = (TextView) v.findViewById(R.id.jig_history_jig);
            TextView ccic_rid = (TextView) v.findViewById(R.id.jig_history_ccic_rid);
            TextView ccic_cc = (TextView) v.findViewById(R.id.jig_history_ccic_cc);

            if (time != null) {
                time.setText(j.getTime());
            }

            if (jig != null) {
                jig.setText(j.getJig());
            }

            if (ccic_rid != null) {
                ccic_rid.setText(j.getCcicRid());
            }

            if (ccic_cc != null) {
                ccic_cc.setText(j.getCCICCC());
            }
        }

        return v;
    }
}
