/*
 * Fragment that lists the test menu entries under one root element of the parsed XML data and runs
 * the entry the user taps. A caller first passes the root name through setSelectedItem.
 * onCreateView then calls getXML, which clears the shared static list, fills it through
 * getTestMenu with one attribute map per child element, and binds it to the ListView. A tap does
 * one of three things: it sends a dial-code broadcast, starts an activity, or runs a named
 * built-in task. The built-in tasks are writing NV values on a worker thread, toggling wireless
 * charging TX through a sysfs node, and zeroing the cable detect counters listed in CONNECTS.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.FactoryTestLauncher.support.XMLDataStorage;
import com.samsung.android.FactoryTestLauncher.ui.home.NAD20times;
import com.samsung.android.FactoryTestLauncher.ui.home.NAD5_20times;
import com.samsung.android.jomission_avoidance.NVAccessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class FunctionsList extends Fragment {

    private static final String CLASS_NAME = "FunctionsList";
    private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    private static final String RESET_ALL_NV_TO_N = "RESET_ALL_NV_TO_N";

    /**
     * Static and shared by all instances. getTestMenu appends to it, so getXML clears it first.
     * The adapter and the click handler both index it by position, so entry N is row N on screen.
     */
    final static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private ListView listView;
    private View view;
    /**
     * Stays null until setSelectedItem is called; without it onCreateView returns the layout with
     * no list filled.
     */
    private String selectedItem = null;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FTLUtil.log_i(CLASS_NAME, "onCreateView", "onCreateView");

        view = inflater.inflate(R.layout.ftl_list, container, false);

        FTLUtil.log_i(CLASS_NAME, "onCreateView", "select item = " + selectedItem);

        if (selectedItem != null)
            getXML(selectedItem);
        else
            FTLUtil.log_i(CLASS_NAME, "onCreateView", "selectedItem is null & default showing");

        return view;
    }

    public void getXML(String root_str) {

        listView = (ListView) view.findViewById(R.id.listView1);
        // Cleared before refilling, or entries from a previously shown root would stay above the
        // new ones.
        list.clear();
        listView.setVisibility(View.VISIBLE);
        listView.clearChoices();

        if(!XMLDataStorage.instance().wasCompletedParsing())
            XMLDataStorage.instance().parseXML();

        // Each row maps the four keys to the four text views in order, for example Number to
        // tvNumber and Title to tvTitle. Other map keys such as Action, Name, ActName and Extra
        // are read only by the click handler.
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity().getApplicationContext(),        //context
                list,                  //데이터가 있는 array list
                R.layout.ftl_item,    //listview 한칸에 담길 초기화 된 textview, imageview 등이 있는 layout
                new String[]{"Number", "Title", "KeyString", "Description"},     // 데이터 map의 key값
                new int[]{R.id.tvNumber, R.id.tvTitle, R.id.tvKeyString, R.id.tvDescription});    // 위에 있는 key값에 해당하는 view id들, 리스트 객체 id
        getTestMenu(root_str);

        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        listView.setDividerHeight(10);

        listView.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            HashMap<String,String> item = list.get(position);

            // Entries are checked in a fixed priority: a non-empty keystring wins, then action,
            // then name. getAttribute returns an empty string for a missing attribute, so each
            // test compares against "" rather than null.
            if(!"".equals(item.get("KeyString"))) {
                // case : the action is sending KeyString

                String keyString = list.get(position).get("KeyString");
                FTLUtil.log_i(CLASS_NAME, "onItemClick", "KeyString: " + keyString);

                // remove string to fit to broadcast format (*#123# ==> 123)
                keyString = keyString.replace("*#", "");
                // Example: "*#42#" loses "*#" and then "#", leaving "42".
                keyString = keyString.replace("#", "");

                sendBroadCast(keyString);

            } else if(!"".equals(item.get("Action"))) {
                // case : the action is sending Action

                Intent intent;

                String action_package = list.get(position).get("Action");
                String actName = list.get(position).get("ActName");
                String extra = list.get(position).get("Extra");

                // With an activity name, the intent targets that class explicitly in the package
                // given by the action attribute. Without one, the action attribute itself becomes
                // the intent action.
                if(!"".equals(actName)) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(action_package, actName);
                } else {
                    intent = new Intent(action_package);
                }

                if(!"".equals(extra)) {
                    String[] extraPairs;
                    String[] keyValue;

                    // Extras are written as pairs separated by "/", with key and value separated
                    // by ",". For example, "mode,1/lang,en" puts mode="1" and lang="en" as String
                    // extras. A piece without exactly one comma, such as "mode", is logged and
                    // skipped.
                    extraPairs = extra.split("/");

                    for(int i=0; i<extraPairs.length; i++) {
                        keyValue = extraPairs[i].split(",");
                        if(keyValue.length == 2) {
                            intent.putExtra(keyValue[0], keyValue[1]);
                        } else {
                            FTLUtil.log_e(CLASS_NAME, "onItemClick", "Error : extra value is wrong. plz check");
                        }
                    }
                }

                FTLUtil.log_i(CLASS_NAME, "onItemClick", "Action: " + action_package + ", ActName: " + actName);
                getActivity().startActivity(intent);

            } else if(!"".equals(item.get("Name"))) {
                // case : the action is processing some functions by itself
                String name = list.get(position).get("Name");
                FTLUtil.log_i(CLASS_NAME, "onItemClick", "Name: " + name);

                if(RESET_ALL_NV_TO_N.equals(name)) {
                    FTLUtil.log_i(CLASS_NAME, "onItemClick", "Reset all NV to N except SMD");

                    // run progress dialog
                    mProgressDialog = ProgressDialog.show(getActivity(), "", "Reset all NV to N now...", true);
                    // The writes run off the UI thread so the progress dialog keeps drawing. Under
                    // the "FTL" name, index 1 gets one value and indices 2 through 500, 499 writes
                    // in all, get another.
                    new Thread(new Runnable() {
                        public void run() {
                            NVAccessor.setNV("FTL", 1, (byte) 0x50);   // P (SMD)
                            for (int i = 2; i <= 500; i++) {
                                NVAccessor.setNV("FTL", i, (byte) 0x4E);   // N
                            }

                            if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                            // The toast must be shown on the handler's thread, so the worker only
                            // posts an empty message.
                            handler.sendEmptyMessage(0);
                        }
                    }).start();

                } else if("RESET_CABLE_DETECT_COUNT".equals(name)) {
                    FTLUtil.log_i(CLASS_NAME, "onItemClick", "Reset connector detect count");

                    if(resetCableDetectCount()) {
                        Toast.makeText(getActivity(), "Reset finished!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Reset FAIL", Toast.LENGTH_SHORT).show();
                    }

                } else if("WIRELESS_CHARGING_TX_ENABLE_DISABLE".equals(name)) {
                    FTLUtil.log_i(CLASS_NAME, "onItemClick", "Wireless Charging TX Enable/Disable");

                    if(Support.Kernel.isExistFile("/sys/class/power_supply/battery/wc_tx_en")) {
                        String enable = Support.Kernel.read("/sys/class/power_supply/battery/wc_tx_en");

                        // Toggle: "1" becomes "0", and "0" becomes "1" with "5" also written to
                        // wc_tx_vout. Any other content of the node changes nothing and shows no
                        // toast.
                        if("1".equals(enable)) {
                            Support.Kernel.writeNsync("/sys/class/power_supply/battery/wc_tx_en", "0");
                            Toast.makeText(getActivity(), "Wireless Charging TX : Disable", Toast.LENGTH_SHORT).show();
                        } else if("0".equals(enable)) {
                            Support.Kernel.writeNsync("/sys/class/power_supply/battery/wc_tx_en", "1");
                            Support.Kernel.writeNsync("/sys/class/power_supply/battery/wc_tx_vout", "5");
                            Toast.makeText(getActivity(), "Wireless Charging TX : Enable", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Wireless Charging TX : Not Supported", Toast.LENGTH_SHORT).show();
                    }

                } else if("NAD_20_TIMES_TEST".equals(name)) {
                    FTLUtil.log_i(CLASS_NAME, "onItemClick", "NAD 20 times");
                    getActivity().startActivity(new Intent(getActivity(), NAD20times.class));

                } else if("NAD5_20_TIMES_TEST".equals(name)) {
                    FTLUtil.log_i(CLASS_NAME, "onItemClick", "NAD 5.0 20 times");
                    getActivity().startActivity(new Intent(getActivity(), NAD5_20times.class));
                }
            }
        }
    };

    /**
     * Builds one map per child element of root_str and appends it to the shared list, numbering
     * entries from 1 as "1.", "2." and so on. Missing attributes are stored as empty strings,
     * which the click handler treats as absent. The XML must already be parsed, and this method
     * does not clear the list itself.
     */
    public static void getTestMenu(String root_str) {
        Element[] elements = XMLDataStorage.instance().getChildElementSet(root_str);

        if (elements != null && elements.length >= 1) {
            int cnt = 0;
            for (Element element : elements) {
                HashMap<String, String> itemMap = new HashMap<String, String>();

                cnt++;
                String action = element.getAttribute("action");
                FTLUtil.log_i(CLASS_NAME, "getTestMenu", "action: " + action);
                String keystring = element.getAttribute("keystring");
                FTLUtil.log_i(CLASS_NAME, "getTestMenu", "keystring: " + keystring);
                String name = element.getAttribute("name");
                FTLUtil.log_i(CLASS_NAME, "getTestMenu", "name: " + name);
                String title = element.getAttribute("title");
                String description = element.getAttribute("description");
                String actname = element.getAttribute("activity");
                String extra = element.getAttribute("extra");
                FTLUtil.log_i(CLASS_NAME, "getTestMenu", keystring + title + description);

                itemMap.put("Action", action);
                itemMap.put("Name", name);
                itemMap.put("Number", String.valueOf(cnt) + ".");
                itemMap.put("Title", title);
                itemMap.put("KeyString", keystring);
                itemMap.put("Description", description);
                itemMap.put("ActName", actname);
                itemMap.put("Extra", extra);

                list.add(itemMap);
            }
        }
    }

    public void sendBroadCast(String KeyString) {
        Intent intent;

        // Broadcast
        String actionStr = "android_secret_code://" + KeyString;
        intent = new Intent(SECRET_CODE_ACTION, Uri.parse(actionStr));

        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages in the stopped state get the
        // broadcast too.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(0x01000000);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Column indices into each CONNECTS row.
     */
    final private int CONNECTS_NAME = 0;
    final private int CONNECTS_NODE = 1;

    /**
     * Each row pairs a pin name with the file that holds its detect count. The name is matched
     * against the kernel's available_pins list or the names added for the display panels.
     */
    final private String[][] CONNECTS = {
            {"UB_CONNECT",              "/efs/FactoryApp/cable_detect_count_octa"},
            {"CAM_CONNECT",             "/efs/FactoryApp/cable_detect_count_camera"},
            {"SUB_CONNECT",             "/efs/FactoryApp/cable_detect_count_subpba"},
            {"TSP_CONNECT",             "/efs/FactoryApp/cable_detect_count_tsp"},
            {"UPPER_C2C_DETECT",        "/efs/FactoryApp/cable_detect_count_upperpba"},
            {"LOWER_C2C_DETECT",        "/efs/FactoryApp/cable_detect_count_lowerpba"},
            {"MAIN_BAT_DETECT",         "/efs/FactoryApp/cable_detect_count_mainbatt"},
            {"SUB_BAT_DETECT",          "/efs/FactoryApp/cable_detect_count_subbatt"},
            {"SUB_UB_DETECT",           "/efs/FactoryApp/cable_detect_count_subub"},
            {"TOF_CONNECT",             "/efs/FactoryApp/cable_detect_count_tofcam"},
            {"MAIN_DIGITIZER_DETECT",   "/efs/FactoryApp/cable_detect_count_maindigi"},
            {"SUB_LOWER_DETECT",        "/efs/FactoryApp/cable_detect_count_subdigi"},
    };

    /**
     * Writes "0" to the count file of every available pin that has a CONNECTS row, and returns
     * true only if each of those writes succeeded. It returns false when no pin string exists, and
     * true when pins exist but none match. Example: available_pins "CAM_CONNECT/TSP_CONNECT" with
     * the main panel's conn_det "0" gives "UB_CONNECT/CAM_CONNECT/TSP_CONNECT" and three writes.
     */
    public boolean resetCableDetectCount() {
        boolean result = false;
        String connect_available_pins = Support.Kernel.read("/sys/class/sec/sec_detect_conn/available_pins");
        String lcd_pin = Support.Kernel.read("/sys/class/lcd/panel/conn_det");

        // main display ub connector support
        if(lcd_pin != null && !"-1".equals(lcd_pin)) connect_available_pins = "UB_CONNECT" + "/" + connect_available_pins;

        // sub display ub connector support
        String sub_lcd_pin = Support.Kernel.read("/sys/class/lcd/panel1/conn_det");
        // Once either panel adds its name, the string is non-null even if available_pins read
        // null. Concatenation turns null into the text "null", which matches no row.
        if(sub_lcd_pin != null && !"-1".equals(sub_lcd_pin)) connect_available_pins = connect_available_pins + "/" + "SUB_UB_DETECT";

        if(connect_available_pins != null) {
            String[] pins = connect_available_pins.split("/");
            result = true;

            for(String pin : pins) {
                for(int i=0; i<CONNECTS.length; i++) {
                    if(pin.equals(CONNECTS[i][CONNECTS_NAME])) {

                        if(!Support.Kernel.writeNsync(CONNECTS[i][CONNECTS_NODE], "0")) {
                            result = false;
                        }
                        // Stops at the first matching row; the names in CONNECTS are distinct, so
                        // one pin writes at most one file.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes effect only when onCreateView runs next, because the list is built there.
     */
    public void setSelectedItem(String item) {
        FTLUtil.log_i(CLASS_NAME, "setSelectedItem", item);
        selectedItem = item;
    }

    /**
     * Bound to the looper of the thread that constructs this fragment, and used only to show the
     * NV reset toast after the worker finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getActivity(), "Reset finished!", Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    };

}
