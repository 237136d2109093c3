package com.samsung.android.jomission_avoidance;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Test NV items: each item is one byte ('P', 'N', 'E', 'F') at the item's number in the test NV
 * file. An item that can't be read is 0.
 */
public final class NVAccessor {
    private static final String CLASS_NAME = "NVAccessor";

    private NVAccessor() {
    }

    public static synchronized byte getNV(int nv) {
        try (RandomAccessFile file = new RandomAccessFile(Support.Kernel.TEST_NV, "r")) {
            file.seek(nv);
            int value = file.read();
            return value == -1 ? 0 : (byte) value;
        } catch (IOException e) {
            FTLUtil.log_d(CLASS_NAME, "getNV", "nv " + nv + " : " + e.getMessage());
            return 0;
        }
    }

    public static synchronized boolean setNV(String owner, int nv, byte value) {
        FTLUtil.log_d(CLASS_NAME, "setNV", owner + " sets nv " + nv + " to " + (char) value);
        return Support.Kernel.writeToFile(Support.Kernel.TEST_NV, nv, String.valueOf((char) value));
    }
}
