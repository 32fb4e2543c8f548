/*
 * Wraps android.util.Log with a per-instance tag and an optional suffix. The static combinedTags
 * setting picks where the suffix goes: joined to the tag as "tag-suffix", or put before the
 * message as "[suffix] ". Each level method writes to Log only while logging is enabled. The
 * static callback, if set, gets every message regardless of that setting.
 */
package com.evrivel.ue4;

import android.text.TextUtils;
import android.util.Log;

public class Logger
{
    private final String tag;
    private String cachedTag;
    private String cachedPrefix;
    private final String suffix;
    private static boolean combinedTags = false;
    private static boolean enabled = true;
    /**
     * Shared by all instances; the first withPrefix or getTag call that finds it set clears it,
     * whichever instance that is.
     */
    private static boolean cacheDirty = false;
    private boolean hasSuffix;

    private static LogCallback callback = null;


    public interface LogCallback
    {
        void LoggerCallback(String type, String tag, String message);
    }

    public static void setCallback(LogCallback cb)
    {
        callback = cb;
    }


    public static void disableLogging()
    {
        enabled = false;
    }

    public Logger(String tag, String suffix)
    {
        this.tag = tag;

        // A null suffix becomes "" so hasSuffix is false; Logger("UE4", "Web") logs "hi" as "[Web]
        // hi" under tag "UE4" while combinedTags is false.
        if(suffix == null)
        {
            this.suffix = "";
        }
        else
        {
            this.suffix = suffix;
        }
        hasSuffix = !TextUtils.isEmpty(this.suffix);

    }

    private String withPrefix(String message)
    {
        if(hasSuffix && !combinedTags)
        {
            if(cachedPrefix == null || cacheDirty)
            {
                cacheDirty = false;
                cachedPrefix = "[" + suffix + "] ";
            }
            message = cachedPrefix + message;
        }
        return message;
    }

    private String getTag()
    {
        if (cachedTag == null || cacheDirty)
        {
            cacheDirty = false;
            // Tags are combined only when there is a suffix; otherwise the bare tag is used.
            if (hasSuffix && combinedTags)
            {
                cachedTag = tag + "-" + suffix;
            } else
            {
                cachedTag = tag;
            }
        }
        return cachedTag;
    }

    public void error(String message)
    {
        if(enabled)
        {
            Log.e(getTag(), withPrefix(message));
        }
        // The callback still fires after disableLogging, getting the level marker "E/" with the
        // same tag and message.
        if(callback != null)
        {
            callback.LoggerCallback("E/", getTag(), withPrefix(message));
        }
    }

    public void warn(String message)
    {
        if(enabled)
        {
            Log.w(getTag(), withPrefix(message));
        }
        if(callback != null)
        {
            callback.LoggerCallback("W/", getTag(), withPrefix(message));
        }
    }


    public void debug(String message)
    {
        if(enabled)
        {
        Log.d(getTag(), withPrefix(message));
        }
        if(callback != null)
        {
            callback.LoggerCallback("D/", getTag(), withPrefix(message));
        }
    }


    public void verbose(String message)
    {
        if(enabled) {
            Log.v(getTag(), withPrefix(message));
        }
        if(callback != null)
        {
            callback.LoggerCallback("V/", getTag(), withPrefix(message));
        }
    }

}
