package com.lanvenor.stroke.common.util;

import java.lang.reflect.Method;

public class SystemPropertyUtil {

    /**
     * 是否代开 日志打印
     */
    public static boolean isLogEnabled() {
        return getBooleanProperty("debug.hs.log.enabled", false);
    }

    public static boolean isDebugTest() {
        return getBooleanProperty("debug.hs.test", false);
    }

    private static boolean getBooleanProperty(String propName, boolean defValue) {
        try {
            String value = getStringProperty(propName, "");
            if (!isEmpty(value)) {
                defValue = isEqual(value, "1");
            }
        } catch (Throwable ignored) {
        }
        return defValue;
    }

    private static String getStringProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            value = (String) method.invoke(null, key);
        } catch (Throwable ignored) {
        }
        return value;
    }

    private static boolean isEmpty(String src) {
        if (src == null || src.length() <= 0)
            return true;
        else
            return false;
    }

    private static boolean isEqual(String src1, String src2) {
        if (src1 == null && src2 == null)
            return true;
        if (src1 != null && src2 != null)
            return src1.equalsIgnoreCase(src2);
        return false;
    }
}
