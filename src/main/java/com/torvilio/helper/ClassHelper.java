package com.torvilio.helper;

/**
 * Calls vendor system classes by reflection, so the app runs where they are absent.
 */
public class ClassHelper
{
    /**
     * The result of the public static no-argument method, or null when the class or the method is
     * absent or the call fails.
     */
    public static Object invokeStaticMethod(String className, String methodName)
    {
        try
        {
            // Any exception, one thrown by the method included, gives null, so null does not tell
            // an absent method from a null result.
            return Class.forName(className).getMethod(methodName).invoke(null);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
