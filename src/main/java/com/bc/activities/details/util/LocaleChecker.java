/*
 * Tells whether the default locale's language code is exactly "zh", whatever the region.
 */
package com.bc.activities.details.util;

import java.util.Locale;

public class LocaleChecker {

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
