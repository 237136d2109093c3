package com.samsung.android.FactoryTestLauncher.modules;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

/**
 * Asks the touch screen panel's firmware versions through its command nodes: the command is
 * written to TSP_CMD_NODE, TSP_STATUS_NODE tells whether it ran, and TSP_RESULT_NODE holds the
 * answer as "command:value". Any failure gives "NA".
 */
public class TouchScreenPanel {
    private static final String CLASS_NAME = "TouchScreenPanel";
    private static final String NA_STRING = "NA";

    public String getTSPFirmwareVersionIC() {
        return runCommand("get_fw_ver_ic");
    }

    public String getTSPFirmwareVersionBinary() {
        return runCommand("get_fw_ver_bin");
    }

    private String runCommand(String command) {
        if (!Support.Kernel.write(Support.Kernel.TSP_CMD_NODE, command)) {
            return NA_STRING;
        }

        String status = Support.Kernel.read(Support.Kernel.TSP_STATUS_NODE);
        String result = Support.Kernel.read(Support.Kernel.TSP_RESULT_NODE);
        FTLUtil.log_d(CLASS_NAME, "runCommand", command + " : " + status + " / " + result);
        if (!"OK".equals(status) || result == null) {
            return NA_STRING;
        }
        return result.substring(result.indexOf(':') + 1);
    }
}
