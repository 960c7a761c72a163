/*
 * Reads device identity values. The product ID and name come from a vendor system class looked up
 * by name through ClassHelper: one class is used on API 24 (Android N) and later, another before
 * it. If the call gives a null or non-String result, a fixed default is returned instead. The IMEI
 * comes from TelephonyManager and is replaced by the caller's fakeID unless it is non-empty
 * printable ASCII.
 */
package com.torvilio.helper;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class ProductHelper
{
    /**
     * Returned by getProductID whenever no String product ID is obtained from the vendor class.
     */
    public final static String INVALID_PRODUCT_ID = "123456789";

    public static String getProductID()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Object o = ClassHelper.invokeStaticMethod("com.noahedu.fw.noahsys.util.NoahProduct", "getProductID");
            if (o != null && o instanceof String)
                return (String) o;
        }
        else
        {
            Object o = ClassHelper.invokeStaticMethod("com.noahedu.system.SystemLibrary", "getProductID");
            if (o != null && o instanceof String)
                return (String) o;
        }
        return INVALID_PRODUCT_ID;
    }

    public static String getProductName()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Object o = ClassHelper.invokeStaticMethod("com.noahedu.fw.noahsys.util.NoahProduct", "getProductName");
            if (o != null && o instanceof String)
                return (String) o;
        }
        else
        {
            Object o = ClassHelper.invokeStaticMethod("com.noahedu.system.SystemLibrary", "getProductName");
            if (o != null && o instanceof String)
                return (String) o;
        }
        return "UE6";
    }

    public static String getImei(Context context, String fakeID)
    {
        String imei = null;
        try
        {
            // Any exception here, such as a missing phone-state permission or a null service, is
            // logged and leaves imei null, which the check below turns into fakeID.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        catch (Exception e)
        {
            Log.e(ProductHelper.class.getSimpleName(), e.getMessage());
        }
        if (!isReadableASCII(imei))
        {
            imei = fakeID;
        }
        return imei;
    }

    private static boolean isReadableASCII(CharSequence string)
    {
        boolean isReadable = false;
        // Null or empty input skips the pattern and yields false.
        if (TextUtils.isEmpty(string) == false)
        {
            isReadable = true;
            try
            {
                // matches() requires the whole string to fall in the space-through-tilde range, so
                // "35 1234" passes while a value with a tab, a newline or a non-ASCII character
                // fails.
                Pattern p = Pattern.compile("[\\x20-\\x7E]+");
                isReadable = p.matcher(string).matches();
            }
            catch (Throwable e)
            {

            }
        }
        return isReadable;
    }
}
