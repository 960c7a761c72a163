/*
 * Resolves storage directories and storage states. Each method first calls the same-named static
 * method on a vendor environment class through ClassHelper. The result is used only when it is a
 * File or String as expected; otherwise the method falls back to the standard Environment
 * external-storage value. All four public methods go through invokeMethod, which supplies the
 * class name.
 */
package com.torvilio.helper;

import android.os.Environment;

import java.io.File;

public class StorageHelper
{
    public static File getExternalStorageDirectory()
    {
        Object result = invokeMethod("getExternalStorageDirectory");
        if (result != null && result instanceof File)
        {
            return (File) result;
        }
        else
        {
            return Environment.getExternalStorageDirectory();
        }
    }

    public static File getInternalStorageDirectory()
    {
        Object result = invokeMethod("getInternalStorageDirectory");
        if (result != null && result instanceof File)
        {
            return (File) result;
        }
        else
        {
            return Environment.getExternalStorageDirectory();
        }
    }

    public static String getExternalStorageState()
    {
        Object result = invokeMethod("getExternalStorageState");
        if (result != null && result instanceof String)
        {
            return (String) result;
        }
        else
        {
            return Environment.getExternalStorageState();
        }
    }

    public static String getInternalStorageState()
    {
        Object result = invokeMethod("getInternalStorageState");
        if (result != null && result instanceof String)
        {
            return (String) result;
        }
        else
        {
            return Environment.getExternalStorageState();
        }
    }

    /**
     * methodName is passed through unchanged, so each public method's string must match a static
     * method of that class for a vendor value to be returned.
     */
    private static Object invokeMethod(String methodName)
    {
        Object nEnvironment = ClassHelper.invokeStaticMethod("com.noahedu.system.NEnvironment", methodName);
        return nEnvironment;
    }
}
