/*
 * Fragment that shows up to four function buttons, labelled with the child element names found
 * under "Function" in the parsed XML data, and passes the label of a tapped button to the listener
 * given to its constructor. onCreate fills mStrItems from the XML, so it must run before
 * onCreateView. onCreateView calls btnSetting, which removes any "Tester" entry and binds slots 0
 * to 3 to the four buttons. Taps read the same array, so the value sent always matches the text
 * shown.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.XMLDataStorage;

import org.w3c.dom.Element;

public class Functions extends Fragment {

    private static final String CLASS_NAME = "Functions";
    /**
     * Static, so every instance of this fragment runs its click handling under the same monitor.
     */
    private static final Object lock = new Object();

    private View view;
    private Button mBtnVersion;
    private Button mBtnSensor;
    private Button mBtnTSPTSK;
    private Button mBtnETC;

    private FunctionSelectListener mFunctionSelectListener = null;

    /**
     * Five slots filled in XML order, and the loop in onCreate expects at most five "Function"
     * children. Only slots 0 to 3 reach a button, so after a "Tester" entry is removed the fifth
     * still keeps four buttons filled. Unfilled slots stay null.
     */
    private String[] mStrItems = {null, null, null, null, null};

    public interface FunctionSelectListener{
        public void onSelected(String item);
    }

    public Functions(FunctionSelectListener listener) {
        mFunctionSelectListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parsing is done once and then reused; this check stops a later fragment from parsing
        // again.
        if(!XMLDataStorage.instance().wasCompletedParsing())
            XMLDataStorage.instance().parseXML();

        Element[] elements = XMLDataStorage.instance().getChildElementSet("Function");

        if (elements != null && elements.length >= 1) {
            int itemIndex = 0;
            for (Element element : elements) {
                // Stores the element's tag name, not an attribute, and that name serves as both
                // the button label and the value passed to onSelected.
                mStrItems[itemIndex] = element.getNodeName();
                itemIndex++;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.functions, container, false);
        btnSetting();
        return view;
    }

    public void btnSetting() {

        mBtnVersion = (Button)view.findViewById(R.id.btnFirst);
        mBtnSensor = (Button)view.findViewById(R.id.btnSecond);
        mBtnTSPTSK = (Button)view.findViewById(R.id.btnThird);
        mBtnETC = (Button)view.findViewById(R.id.btnFourth);

        // drop the "Tester" entry by shifting the following items forward
        for (int i = 0; i < mStrItems.length; i++) {
            if ("Tester".equals(mStrItems[i])) {

                // Example: {A, Tester, B, C, D} becomes {A, B, C, D, D}; the last slot keeps its
                // old value because nothing shifts into it.
                for (int j = i; j < (mStrItems.length - 1); j++) {
                    mStrItems[j] = mStrItems[j + 1];
                }
            }
        }

        mBtnVersion.setText(mStrItems[0]);
        mBtnSensor.setText(mStrItems[1]);
        mBtnTSPTSK.setText(mStrItems[2]);
        mBtnETC.setText(mStrItems[3]);

        mBtnVersion.setOnClickListener(ItemOnClickListener);
        mBtnSensor.setOnClickListener(ItemOnClickListener);
        mBtnTSPTSK.setOnClickListener(ItemOnClickListener);
        mBtnETC.setOnClickListener(ItemOnClickListener);
    }

    private View.OnClickListener ItemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            synchronized (lock) {
                // Maps each button id to the array slot whose text that button shows.
                switch (v.getId()) {
                    case R.id.btnFirst:
                        mFunctionSelectListener.onSelected(mStrItems[0]);
                        break;

                    case R.id.btnSecond:
                        mFunctionSelectListener.onSelected(mStrItems[1]);
                        break;

                    case R.id.btnThird:
                        mFunctionSelectListener.onSelected(mStrItems[2]);
                        break;

                    case R.id.btnFourth:
                        mFunctionSelectListener.onSelected(mStrItems[3]);
                        break;
                }
            }
        }
    };

}
