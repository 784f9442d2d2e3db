package com.calvaza.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * Helpers for writing application logs and saving responses for debugging.
 */
public class LogUtils
{

    /** Whether logging is enabled. */
    public static boolean isLogEnable;

    /** Flag for the development version. */
    public static boolean isInDevelopment;

    /** Prints the error level log into log cat console... */
    public static void errorLog(final String tag, final String text)
    {
        if ((LogUtils.isLogEnable) && (null != text))
        {
            Log.e(tag, text);
        }
    }

    /** Get data from input stream and return stringer buffer... */
    public static StringBuffer getDataFromInputStream(final InputStream inputStream)
    {

        if (null != inputStream)
        {
            try
            {
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String receivedLine = "";
                final StringBuffer responseStringBuffer = new StringBuffer();

                while ((receivedLine = bufferedReader.readLine()) != null)
                {
                    responseStringBuffer.append(receivedLine);
                }
                bufferedReader.close();
                inputStream.close();
                return responseStringBuffer;
            }
            catch (final Exception e)
            {
                LogUtils.errorLog("LogUtils", "Exception occured in getDataFromInputStream(): " + e.toString());
                IOUtils.closeQuietly(inputStream);
            }
        }
        return null;
    }

    /** Debug level logging; currently does nothing. */
    public static void debugLog(final String tag, final String text)
    {
    }

    /** Information level logging; currently does nothing. */
    public static void infoLog(final String tag, final String text)
    {
    }

    /** Prints the message to standard output if logging is enabled. */
    public static void printMessage(final String message)
    {
        if (LogUtils.isLogEnable)
        {
            System.out.println(message);
        }
    }

    /** To enable or disable log... */
    public static void setLogEnable(final boolean logEnable)
    {
        LogUtils.isLogEnable = logEnable;
    }

    /** Saves the http response as an xml file on external storage.... */
    public static void convertResponseToFile(final InputStream inputStream, final String fileName) throws IOException
    {

        /** print the http response to sdCard by making file by given name... */
        if (LogUtils.isLogEnable)
        {
            final BufferedInputStream bufferedInpuStream = new BufferedInputStream(inputStream);

            final FileOutputStream fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".xml");

            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            int current = 0;

            final byte[] byteBuffer = new byte[1024];
            try
            {
                while ((current = bufferedInpuStream.read(byteBuffer)) != -1)
                {
                    bufferedOutputStream.write(byteBuffer, 0, current);
                }
                bufferedOutputStream.flush();
            }
            finally
            {
                bufferedInpuStream.close();
                bufferedOutputStream.close();
                fileOutputStream.close();
            }
        }
    }

    /** Saves the http response as a text file on external storage.... */
    public static void convertResponseToTextFile(final InputStream inputStream, final String fileName) throws IOException
    {

        /** print the http response to sdCard by making file by given name... */
        if (LogUtils.isLogEnable)
        {

            final BufferedInputStream bufferedInpuStream = new BufferedInputStream(inputStream);

            final FileOutputStream fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".txt");

            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            int current = 0;

            final byte[] byteBuffer = new byte[1024];
            try
            {
                while ((current = bufferedInpuStream.read(byteBuffer)) != -1)
                {
                    bufferedOutputStream.write(byteBuffer, 0, current);
                }
                bufferedOutputStream.flush();
            }
            finally
            {
                bufferedInpuStream.close();
                bufferedOutputStream.close();
                fileOutputStream.close();
            }
        }
    }

    /**
     * Returns the exception message followed by its stack trace
     */
    public static String getExceptionTrace(final Exception e)
    {
        if (null == e)
        {
            return "";
        }
        final StringBuffer msg = new StringBuffer(null != e.getMessage() ? e.getMessage() : e.toString());
        for (final StackTraceElement t : e.getStackTrace())
        {
            msg.append("\n" + t.toString());
        }
        return msg.toString();
    }

}
