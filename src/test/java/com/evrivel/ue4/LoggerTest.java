/*
 * Checks Logger's output against Robolectric's captured system log and against the static
 * callback. Logger keeps its switches and callback in statics, so the tests set its fields by
 * reflection and put them back after each test.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final List<String> heard = new ArrayList<>();

    @After
    public void restore() throws Exception {
        // Restores logging on, separate tags and no callback, the state the other tests begin
        // from.
        setStatic("enabled", true);
        setStatic("combinedTags", false);
        Logger.setCallback(null);
    }

    private static void setStatic(String name, boolean value) throws Exception {
        Field field = Logger.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    /**
     * Formats the newest captured entry as priority, tag and message; it throws when nothing was
     * logged.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        return item.type + " " + item.tag + " " + item.msg;
    }

    @Test
    public void suffixGoesBeforeTheMessageAndEveryLevelReachesLogAndCallback() {
        // The callback gets the level as a letter before the tag (E, W, D or V), while the system
        // log gets the numeric priority. Both see the suffix in brackets at the start of the
        // message.
        Logger.setCallback((type, tag, message) -> heard.add(type + tag + " " + message));
        Logger logger = new Logger("UE4", "Net");

        logger.error("e");
        assertEquals(Log.ERROR + " UE4 [Net] e", lastLog());
        logger.warn("w");
        assertEquals(Log.WARN + " UE4 [Net] w", lastLog());
        logger.debug("d");
        assertEquals(Log.DEBUG + " UE4 [Net] d", lastLog());
        logger.verbose("v");
        assertEquals(Log.VERBOSE + " UE4 [Net] v", lastLog());
        assertEquals(List.of("E/UE4 [Net] e", "W/UE4 [Net] w", "D/UE4 [Net] d", "V/UE4 [Net] v"), heard);

        // With a null suffix the message stays bare.
        new Logger("UE4", null).debug("plain");
        assertEquals(Log.DEBUG + " UE4 plain", lastLog());
    }

    @Test
    public void combinedTagsJoinTheSuffixToTheTag() throws Exception {
        // With combinedTags the suffix joins the tag with a dash, giving UE4-Net, and the message
        // carries no brackets.
        setStatic("combinedTags", true);
        new Logger("UE4", "Net").debug("hello");
        assertEquals(Log.DEBUG + " UE4-Net hello", lastLog());
    }

    @Test
    public void disableLoggingStopsOnlyTheSystemLog() {
        Logger.setCallback((type, tag, message) -> heard.add(type + tag + " " + message));
        // Comparing the log size before and after shows that nothing new reached the system log,
        // while the callback still heard the warning.
        Logger.disableLogging();
        int before = ShadowLog.getLogs().size();

        new Logger("UE4", "Net").warn("quiet");

        assertEquals(before, ShadowLog.getLogs().size());
        assertTrue(heard.contains("W/UE4 [Net] quiet"));
    }
}
