/*
 * Keeps the supported language codes in a static list and derives, from that list and the device's
 * default Locale, the current language, a complementary language, native display names and Android
 * locale names. setSupportedLanguages must run before any method that reads supported, which stays
 * null until then.
 */
package com.garvinor.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class I18N {
    private static ArrayList<String> supported;

    public static void setSupportedLanguages(String languages) {
        supported = new ArrayList<>();
        // The split does no trimming, so "en, ko" stores " ko" with a leading space, and that
        // entry never matches "ko".
        Collections.addAll(supported, languages.split(","));
    }

    public static String getLanguageTileName() {
        // Strips hyphens and lowercases, e.g. "zh-Hant" becomes "zhhant".
        return getLanguage().replace("-","").toLowerCase(Locale.US);
    }

    public static String[] getNativeLanguageNames () {
        ArrayList<String> names = new ArrayList<>();
        for (String code : supported) {
            names.add(languageNameByCode(code));
        }

        // Names come out in the same order as supported, so a picker index here matches
        // getAndroidLocaleNameBySupportedLanguageAtIndex.
        return names.toArray(new String[0]);
    }

    public static String getAndroidLocaleNameBySupportedLanguageAtIndex (int index) {
        String lang = supported.get(index);

        // Plain codes pass through unchanged. Of the hyphenated codes, only the two Chinese
        // scripts map to Android locale names, and any other falls back to "en".
        if (!lang.contains("-")) {
            return lang;
        }

        if (lang.equals("zh-Hant")) {
            return "zh_TW";
        }
        else if (lang.equals("zh-Hans")) {
            return "zh_CN";
        }
        else {
            return "en";
        }
    }

    private static String languageNameByCode(String s) {

        if(s.equals("en")) {
            return "English";
        }

        if(s.equals("ko")) {
            return "한국어";
        }

        if(s.equals("zh-Hant")) {
            return "中文(繁體)";
        }

        if(s.equals("zh-Hans")) {
            return "中文(简体)";
        }

        if(s.equals("th")) {
            return "ไทย";
        }
        // Codes outside the five known ones are labeled "Unknown".
        return "Unknown";
    }

    /**
     * Returns "en" or a code that is present in supported. For Chinese, Korean and Thai devices it
     * returns that language only if it is listed; otherwise it reaches the final "en".
     */
    public static String getLanguage () {

        Locale myLocale = Locale.getDefault();


        if(myLocale.getLanguage().equals("en"))
        {
            return "en";
        }

        if(myLocale.getLanguage().equals(Locale.CHINESE.getLanguage()))
        {
            if (supported.contains("zh-Hant") && supported.contains("zh-Hans"))
            {
                // The country picks the script only when both are supported: zh_TW gives zh-Hant,
                // while zh_SG or zh_CN give zh-Hans.
                boolean isTraditional =
                        "hk".equalsIgnoreCase(myLocale.getCountry()) || //Hong Kong
                                "mo".equalsIgnoreCase(myLocale.getCountry()) || //Macau
                                "tw".equalsIgnoreCase(myLocale.getCountry())  //TaiWan
                        ;

                return isTraditional ? "zh-Hant" : "zh-Hans";
            }
            else if (supported.contains("zh-Hant"))
            {
                return "zh-Hant";
            }
            else if (supported.contains("zh-Hans"))
            {
                return "zh-Hans";
            }
        }

        if(myLocale.getLanguage().equals(Locale.KOREAN.getLanguage()))
        {
            if (supported.contains(Locale.KOREAN.getLanguage())) {
                return "ko";
            }
        }

        if(myLocale.getLanguage().equals("th"))
        {
            if (supported.contains("th")) {
                return "th";
            }
        }

        return "en";
    }

    /**
     * A non-English current language gets "en" as its complement. When English is current, the
     * first supported of zh-Hant, zh-Hans, ko and th is returned in that fixed order, or null if
     * none is listed.
     */
    public static String getLanguageComplement() {
        String main = I18N.getLanguage();

        if (!main.equals("en")) {
            return "en";
        } else {
            if (supported.contains("zh-Hant")) {
                return "zh-Hant";
            } else if (supported.contains("zh-Hans")) {
                return "zh-Hans";
            } else if (supported.contains("ko")) {
                return "ko";
            } else if (supported.contains("th")) {
                return "th";
            }
            else {
                return null;
            }
        }
    }


    public static int getSelectedIndex() {
        String current = getLanguage();

        // Returns -1 when the current language is not in the list, e.g. "en" when supported lacks
        // it.
        return supported.indexOf(current);
    }
}
