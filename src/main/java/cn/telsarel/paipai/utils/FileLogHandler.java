/*
 * Appends log lines to a file on external storage from a Handler, so each message's String obj is
 * written on the Looper thread that the handler is bound to. The constructor decides once whether
 * writing is enabled and creates the file when it is missing. The output stream opens lazily in
 * append mode on the first message and is then reused for every later one. Exceptions are caught
 * and ignored, so logging never throws to callers.
 */
package cn.telsarel.paipai.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class FileLogHandler extends Handler
{

    private FileOutputStream fileStream;

    /**
     * Set only in the constructor; while false, handleMessage drops every message.
     */
    private boolean enabled = true;

    private File logFile;

    FileLogHandler()
    {
        // If external storage is not mounted, disable writing log.
        enabled = FileUtils.isExternalStorageMounted();

        if (enabled)
            try
            {
                logFile = FileUtils.getLogFile();
                if (!logFile.exists())
                {
                    logFile.createNewFile();
                }
            }
            catch (IOException e)
            {
            }
    }

    FileOutputStream getOutputStream() throws FileNotFoundException
    {
        if (fileStream == null)
        {
            fileStream = new FileOutputStream(logFile, true);
        }
        return fileStream;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (!enabled)
        {
            return;
        }
        try
        {
            String text = (String) msg.obj + '\n';
            if (text != null)
            {
                byte[] bytes = text.getBytes();
                // Write text with a newline character.
                getOutputStream().write(bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
        }
    }
}
