/*
 * Wraps the platform logger behind a process-wide on/off switch and a minimum priority set by
 * Initialze. Each method writes only when logging is on and mPriority is at or below that method's
 * own level.
 */
package sdk.Common;

public class Log
{
    private static boolean bShowLog = true;
    /**
     * The VERBOSE default lets every level through; for example, Initialze(true,
     * android.util.Log.WARN) leaves only the w and e methods printing.
     */
    private static int mPriority = android.util.Log.VERBOSE;

    public Log()
    {
    }

    /**
     * Both values are static, so the change applies to every later call from anywhere in the
     * process.
     */
    public static void Initialze( boolean showLog, int priority )
    {
        bShowLog	= showLog;
        mPriority	= priority;
    }
    
    public static void d(String tag, String msg)
    {
        if (bShowLog && mPriority <= android.util.Log.DEBUG)
            android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr)
    {
        if (bShowLog && mPriority <= android.util.Log.DEBUG)
            android.util.Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg)
    {
        if (bShowLog && mPriority <= android.util.Log.ERROR)
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if (bShowLog && mPriority <= android.util.Log.ERROR)
            android.util.Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg)
    {
        if (bShowLog && mPriority <= android.util.Log.INFO)
            android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr)
    {
        if (bShowLog && mPriority <= android.util.Log.INFO)
            android.util.Log.i(tag, msg, tr);
    }

    public static void v(String tag, String msg)
    {
        if (bShowLog && mPriority <= android.util.Log.VERBOSE)
            android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr)
    {
        if (bShowLog && mPriority <= android.util.Log.VERBOSE)
            android.util.Log.v(tag, msg, tr);
    }

    public static void w(String tag, String msg)
    {
        if (bShowLog && mPriority <= android.util.Log.WARN)
            android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        if (bShowLog && mPriority <= android.util.Log.WARN)
            android.util.Log.w(tag, msg, tr);
    }

    /**
     * Passes only the throwable, so the platform logger prints its stack trace with no message
     * text.
     */
    public static void w(String tag, Throwable tr)
    {
        if (bShowLog && mPriority <= android.util.Log.WARN)
            android.util.Log.w(tag, tr);
    }
}
