/*
 * Decides which logcat lines to keep and trims the kept lines for display. isMatched rejects a
 * line matching notPattern, and otherwise accepts only a line matching one of mPattern's
 * alternatives. modifyLog cuts leading fields from FactoryTestApp and factory client lines, and
 * returns other lines unchanged.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.regex.Pattern;

public class LogFilter {
    private static final String CLASSNAME = "LogFilter";
    /**
     * matches() must cover the whole line, so each alternative is wrapped in .* to let its text
     * appear anywhere.
     */
    private static Pattern mPattern =
            Pattern.compile(".*\\$onCreate\\].*Create.*|" +
                    ".*\\$onResume\\].*Resume.*|" +
                    ".*\\$onPause\\].*Pause.*|" +
                    ".*\\$onDestroy\\].*Destroy.*|" +
                    ".*AtParser\\$runCmd:.*|" +
                    ".*FactoryClientRecv.*|" +
                    ".*FactoryClientSend.*|" +
                    ".*\\[MSP\\_SEQ\\].*|" +
                    ".*muicStatusUpdate.*Jig .*");

    private static Pattern notPattern =
            Pattern.compile(".*is not registered in the atHandler.*|" +
                    ".*Broadcast unregistered command:.*");


    private static String result;
    private static StringBuffer sb;
    public static boolean isMatched(String log) {

        boolean bResult = false;
        // The exclusion is checked first, so a line matching both patterns is dropped.
        if (notPattern.matcher(log).matches())
            return false;
        else
            bResult = mPattern.matcher(log).matches();

        return bResult;
    }

    public static String modifyLog(String log) {
        result = "";
        // A null line yields an empty string.
        if (log == null)
            return result;
        else {
            sb = new StringBuffer(log);
            try {
                // Removes everything through the first space, then everything from the next space
                // through the first ")".
                if (log.contains("FactoryTestApp:")) {
                    sb.delete(0, log.indexOf(" ")+1);
                    sb.delete(sb.toString().indexOf(" "), sb.toString().indexOf(")")+1);
                } else if (log.contains("FactoryClientRecv")) {
                    sb.delete(0, log.indexOf(" ")+1);
                    sb.delete(sb.toString().indexOf(" ")+1, sb.toString().indexOf("<")+1);
                    sb.delete(sb.toString().indexOf("("), sb.toString().length());
                } else if (log.contains("FactoryClientSend")) {
                    sb.delete(0, log.indexOf(" ")+1);
                    sb.delete(sb.toString().indexOf(" ")+1, sb.indexOf("+"));
                    sb.delete(sb.toString().indexOf("("), sb.toString().length());
                }
            } catch (Exception e) {
                FTLUtil.log_i(CLASSNAME, "modifyLog", e.getMessage());
            }
            result = sb.toString();
        }
        return result;
    }

}
