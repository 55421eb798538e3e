/*
 * Routes log lines by level: level 1 goes to logcat, level 2 is posted to a FileLogHandler as tag,
 * tab and message, level 3 does both, and any other level is dropped. log applies the static
 * logLevel, while logAt lets the caller choose the level for each call.
 */
package cn.telsarel.paipai.utils;

import android.os.Message;
import android.util.Log;

/**
 * Static logging utility class.<br>
 * Supports logging into both logcat and specified file.
 */
public class Logger
{

    private static byte logLevel = 1;

    private static FileLogHandler fileHandler;

    /*
     * Initialize the file handler when file logging is enabled.
     */
    static
    {
        if (logLevel > 1)
        {
            fileHandler = new FileLogHandler();
        }
    }

    /**
     * Creates the file handler on first use when the static block did not, so logAt with level 2
     * or 3 writes to the file even while logLevel is 1.
     */
    private static void postToFile(String text)
    {
        if (fileHandler == null)
        {
            fileHandler = new FileLogHandler();
        }
        Message msg = fileHandler.obtainMessage();
        msg.obj = text;
        fileHandler.sendMessage(msg);
    }

    public static void log(String tag, String msg)
    {
        logAt(tag, msg,
                logLevel);
    }

    public static void logAt(String tag, String msg, int level)
    {
        if (msg == null)
        {
            msg = "NULL MSG";
        }
        switch (level)
        {
            case 1:
                Log.d(tag, msg);
                break;
            case 2:
                postToFile(tag + "\t" + msg);
                break;
            case 3:
                Log.d(tag, msg);
                postToFile(tag + "\t" + msg);
                break;
            default:
                ;
        }
    }
}
