/*
 * Gives the factory test screens a single shared object that reports telephony facts. The 5G RF
 * mode and SIM slot count come from system properties, SIM readiness and eUICC eIDs come from
 * TelephonyManager, and eSIM support and slot switching come from floating features.
 * instance(Context) has to run before instance() returns anything other than null. The constructor
 * stores the TelephonyManager in a static field and settles the eSIM fields once, so later changes
 * to those features are not seen.
 */
package com.samsung.android.FactoryTestLauncher.modules;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.util.Iterator;
import java.util.List;

public class ModuleCommunication {

    private final String CLASS_NAME = "ModuleCommunication";

    /**
     * Only instance(Context) sets this, and only on its first call.
     */
    private static ModuleCommunication mInstance = null;
    private Context mContext = null;
    /**
     * Static, but assigned only in the constructor, and every SIM state, phone type and eUICC
     * query reads it.
     */
    private static TelephonyManager mTelephonyManager = null;
    private boolean mIsHwSupporteSIM;
    /**
     * initESIM writes this only when eSIM hardware is supported, so without that hardware it keeps
     * its initial -1, which equals CANT_BE_SWITCH_WITH_ESIM.
     */
    private int EMBEDDED_SIM_SLOTSWITCH = -1;
    static public final int CANT_BE_SWITCH_WITH_ESIM = -1;
    static public final int SIM1_CAN_BE_SWITCHED_WITH_ESIM = 1;
    static public final int SIM2_CAN_BE_SWITCHED_WITH_ESIM = 2;

    /**
     * These four values match the digits "0" to "3" of the ril.5g_rf property as getType5G maps
     * them.
     */
    public static final int TYPE_4G = 0;
    public static final int TYPE_5G_SUB6 = 1;
    public static final int TYPE_5G_MMWAVE = 2;
    public static final int TYPE_5G_SUB6_AND_MMWAVE = 3;

    /**
     * The first call creates the object, and later calls return it unchanged, so a context passed
     * after the first call is never used.
     */
    static public synchronized ModuleCommunication instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleCommunication(context);
        }
        return mInstance;
    }

    /**
     * Returns null and only logs when instance(Context) has not run yet.
     */
    static public synchronized ModuleCommunication instance() {
        if (mInstance == null) {
            FTLUtil.log_i("ModuleCommunication", "instance", "not initialize yet");
        }
        return mInstance;
    }

    /*private constructor */
    private ModuleCommunication(Context context) {
        FTLUtil.log_i("ModuleCommunication", "ModuleCommunication", "Create ModuleCommunication");

        mContext = context;
        mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        initESIM();
    }

    private void initESIM() {
        mIsHwSupporteSIM = Support.Feature.getSemFloatingFeatureBooleanValue("SEC_FLOATING_FEATURE_COMMON_SUPPORT_EMBEDDED_SIM");
        FTLUtil.log_i(CLASS_NAME, "initESIM", "eSIM supported : " + mIsHwSupporteSIM);

        if(mIsHwSupporteSIM) {
            String eSimType = Support.Feature.getSemFloatingFeatureStringValue("SEC_FLOATING_FEATURE_COMMON_CONFIG_EMBEDDED_SIM_SLOTSWITCH");
            // The match ignores case, so "TSDS1" also selects SIM1, and a null eSimType falls
            // through to the final else.
            if ("tsds1".equalsIgnoreCase(eSimType)) {
                FTLUtil.log_i(CLASS_NAME, "initESIM", "SIM1 can be switched with eSIM");
                EMBEDDED_SIM_SLOTSWITCH = SIM1_CAN_BE_SWITCHED_WITH_ESIM;
            } else if ("tsds2".equalsIgnoreCase(eSimType)) {
                FTLUtil.log_i(CLASS_NAME, "initESIM", "SIM2 can be switched with eSIM");
                EMBEDDED_SIM_SLOTSWITCH = SIM2_CAN_BE_SWITCHED_WITH_ESIM;
            } else {
                FTLUtil.log_i(CLASS_NAME, "initESIM", "switching is not supported");
                EMBEDDED_SIM_SLOTSWITCH = CANT_BE_SWITCH_WITH_ESIM;
            }
        }

    }

    /**
     * A null, empty or unrecognised property value leaves nType at TYPE_4G, so a caller cannot
     * tell an unknown mode from 4G; for example "5" is logged and gives TYPE_4G.
     */
    public int getType5G() {
        int nType = TYPE_4G;
        String rfMode = Support.Properties.get("ril.5g_rf", false);

        if(rfMode == null || "".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "getType5G", "Unknown RF Mode");
        }
        else if("0".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "getType5G", "4G");
            nType = TYPE_4G;
        }
        else if("1".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "getType5G", "Sub6");
            nType = TYPE_5G_SUB6;
        }
        else if("2".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "getType5G", "mmWave");
            nType = TYPE_5G_MMWAVE;
        }
        else if("3".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "getType5G", "Sub6 and mmWave");
            nType = TYPE_5G_SUB6_AND_MMWAVE;
        }
        else {
            FTLUtil.log_d(CLASS_NAME, "getType5G", "RF Mode : " + rfMode);
        }

        return nType;
    }

    /**
     * Returns true only for "2" or "3", the modes that include mmWave; "1" (Sub6 only) returns
     * false here although getType5G reports it as TYPE_5G_SUB6.
     */
    public boolean isSupport5G() {
        boolean bSupport5G = true;
        String rfMode = Support.Properties.get("ril.5g_rf", false);

        if(rfMode == null || "".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "isSupport5G", "Unknown RF Mode");
            bSupport5G = false;
        }
        else if("0".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "isSupport5G", "4G");
            bSupport5G = false;
        }
        else if("1".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "isSupport5G", "Sub6");
            bSupport5G = false;
        }
        else if("2".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "isSupport5G", "mmWave");
        }
        else if("3".equals(rfMode)) {
            FTLUtil.log_d(CLASS_NAME, "isSupport5G", "Sub6 and mmWave");
        }
        else {
            FTLUtil.log_d(CLASS_NAME, "isSupport5G", "RF Mode : " + rfMode);
            bSupport5G = false;
        }

        return bSupport5G;
    }

    public boolean isWifiorLDUModel() {
        // "yes" matches in any case, but "ldu" has to appear in lower case in the product name.
        return "yes".equalsIgnoreCase(Support.Properties.get("ro.radio.noril")) ||
                Support.Properties.get("ro.product.name").contains("ldu");
    }

    public synchronized int getSimSlotCount() {
        String nSlotCount = Support.Properties.get("ro.multisim.simslotcount");
        String multisimConfig = Support.Properties.get("persist.radio.multisim.config");

        int simSlotNum = 1;
        // Either property is enough; for example simslotcount "1" with multisim config "dsds"
        // still gives 2, and missing or other values give 1.
        if( "2".equals(nSlotCount) || "dsds".equals(multisimConfig)) {
            simSlotNum = 2;
        }

        return simSlotNum;
    }

    /**
     * Return the state for Single SIM model(SIM 1).
     * can be used for both Single SIM and Dual SIM model.
     */
    public boolean getSSState() {
        boolean bIsReady = false;
        // The no-argument getSimState describes the default SIM; only SIM_STATE_READY counts, so
        // absent, locked or unknown SIMs all give false.
        int simState = mTelephonyManager.getSimState();

        if(simState == TelephonyManager.SIM_STATE_READY) {
            bIsReady = true;
        } else {
            bIsReady = false;
        }

        return bIsReady;
    }

    /**
     * Return the state for Dual SIM model.
     * can't be used for Single SIM model
     */
    public boolean[] getDSState() {
        // Index 0 holds slot 0 (SIM1) and index 1 holds slot 1 (SIM2); both slots are queried
        // whatever the slot count.
        boolean[] bIsReady = new boolean[]{false, false};

        int simStateSlot1 = mTelephonyManager.getSimState(0);
        int simStateSlot2 = mTelephonyManager.getSimState(1);

        FTLUtil.log_d(CLASS_NAME, "getDSState", "SIM1 state is " + simStateSlot1);
        if(simStateSlot1 == TelephonyManager.SIM_STATE_READY) {
            bIsReady[0] = true;
        } else {
            bIsReady[0] = false;
        }

        FTLUtil.log_d(CLASS_NAME, "getDSState", "SIM2 state is " + simStateSlot2);
        if(simStateSlot2 == TelephonyManager.SIM_STATE_READY) {
            bIsReady[1] = true;
        } else {
            bIsReady[1] = false;
        }

        return bIsReady;
    }

    public int getPhoneType() {
        return mTelephonyManager.getPhoneType();
    }

    public boolean isESIMExist(){
        return mIsHwSupporteSIM;
    }

    public int getEmbeddedSimSlotswitch() {
        return EMBEDDED_SIM_SLOTSWITCH;
    }

    /**
     * slotNum is zero-based: 0 reads ril.simslottype1 and 1 reads ril.simslottype2. Any other
     * value keeps the empty string and returns false.
     */
    public boolean isSimSwitchedToESim(int slotNum) {

        String isSimSwitchedToESim = "";
        if (slotNum == 0) {
            isSimSwitchedToESim = Support.Properties.get("ril.simslottype1");
            FTLUtil.log_d(CLASS_NAME, "isSimSwitchedToESim", "sim 1 is switched to esim : " + "1".equalsIgnoreCase(isSimSwitchedToESim));
        } else if (slotNum == 1) {
            isSimSwitchedToESim = Support.Properties.get("ril.simslottype2");
            FTLUtil.log_d(CLASS_NAME, "isSimSwitchedToESim", "sim 2 is switched to esim : " + "1".equalsIgnoreCase(isSimSwitchedToESim));
        } else {
            FTLUtil.log_d(CLASS_NAME, "isSimSwitchedToESim", "unknown sim slot");
        }

        // True only when the property is exactly "1"; an absent or other value gives false.
        return "1".equals(isSimSwitchedToESim);
    }

    /**
     * Returns whether the last eUICC card found in the given slot reports a valid eID.
     */
    public boolean isEsimReady(int slotId) {
        boolean isEsimready = false;
        int slotIndex = slotId;

        try {
            List<UiccCardInfo> uiccCards = mTelephonyManager.getUiccCardsInfo();

            Iterator<UiccCardInfo> iterator = uiccCards.iterator();
            // Every card is checked and each match overwrites the result, so a card in another
            // slot or one that is not an eUICC never changes it, and no match leaves false.
            while (iterator.hasNext()) {
                UiccCardInfo card = iterator.next();
                    if (card.getSlotIndex() == slotIndex && card.isEuicc()) {
                        String eID = card.getEid();
                        if (eID != null) {
                            FTLUtil.log_d(CLASS_NAME, "isEsimReady", "eID - " + eID);
                        }
                        //EID is a 32-character string
                        if (eID != null && eID.length() == 32) {
                            isEsimready = true;
                        } else {
                            isEsimready = false;
                        }
                    }
                }

        } catch (NoSuchMethodError e) {
            FTLUtil.log_e(e);
        }

        return isEsimready;
    }

}
