/*
 * Resolves the app's locations on external storage: a fixed app folder, a Download subfolder
 * inside it, and a log file path inside the app folder. The two folder getters try to create a
 * missing directory on every call before returning it. getLogFile only builds the path and leaves
 * creating the file to its caller.
 */
package cn.telsarel.paipai.utils;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

public class FileUtils
{
    private static Pattern illegalCharPattern = Pattern.compile(
            "[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]", Pattern.CASE_INSENSITIVE);

    private static Pattern duplicateSuffixPattern = Pattern.compile(
            "^(.*)\\((\\d+)\\)$", Pattern.CASE_INSENSITIVE);

    public static boolean isExternalStorageMounted()
    {
        String externalStorageState = Environment.getExternalStorageState();
        return android.os.Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    public static File getAppDir()
    {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Kids Beat");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDownloadDir()
    {
        File file = new File(getAppDir(), "Download");
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file;
    }

    public static File getLogFile()
    {
        return new File(getAppDir(), "log.dat");
    }
}
