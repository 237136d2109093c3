/*
 * Stand-in for the device framework's SemSystemProperties (the device's framework is not rebuilt):
 * it hands on to android.os.SystemProperties, which the host backs with a real store.
 */
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
