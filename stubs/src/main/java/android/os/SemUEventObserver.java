/*
 * Stand-in for the device framework's SemUEventObserver (the device's framework is not rebuilt).
 * An observer registers match strings until it stops observing; deliverUEvent is the kernel's
 * part: it hands one uevent message to every observer whose match string the message contains, on
 * the caller's thread.
 */
package android.os;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SemUEventObserver {
    private static final List<Object[]> sMatches = new ArrayList<>();

    public abstract void onSemUEvent(SemUEvent event);

    public final void startObserving(String match) {
        synchronized (sMatches) {
            sMatches.add(new Object[] {match, this});
        }
    }

    public final void stopObserving() {
        synchronized (sMatches) {
            sMatches.removeIf(match -> match[1] == this);
        }
    }

    /** Delivers a uevent message, its KEY=value fields separated by '\0' or new lines. */
    public static void deliverUEvent(String message) {
        List<Object[]> matches;
        synchronized (sMatches) {
            matches = new ArrayList<>(sMatches);
        }
        for (Object[] match : matches) {
            if (message.contains((String) match[0])) {
                ((SemUEventObserver) match[1]).onSemUEvent(new SemUEvent(message));
            }
        }
    }

    public static final class SemUEvent {
        private final Map<String, String> mMap = new HashMap<>();

        public SemUEvent(String message) {
            for (String field : message.split("[\\x00\\n]")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    mMap.put(field.substring(0, equals), field.substring(equals + 1));
                }
            }
        }

        public String get(String key) {
            return mMap.get(key);
        }
    }
}
