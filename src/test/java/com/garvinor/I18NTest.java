/*
 * Checks how I18N picks a display language and its complement from a comma-separated supported
 * list and the default locale. It also checks how language dialog rows map to Android locale
 * names. Tests change the JVM default locale, so restoreLocale puts back the locale captured when
 * the instance was made.
 */
package com.garvinor;

import static org.junit.Assert.assertEquals;

import com.garvinor.utils.I18N;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class I18NTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static String languageAndComplement(String supported, Locale locale) {
        I18N.setSupportedLanguages(supported);
        Locale.setDefault(locale);
        return I18N.getLanguage() + "/" + I18N.getLanguageComplement();
    }

    @Test
    public void languageFollowsLocaleWithinSupportedOnes() {
        assertEquals("en/zh-Hans", languageAndComplement("en,zh-Hans", Locale.US));
        // Taiwan falls back to zh-Hans when zh-Hant is not offered, and the complement is then en.
        assertEquals("zh-Hans/en", languageAndComplement("en,zh-Hans", Locale.TAIWAN));
        assertEquals("zh-Hant/en", languageAndComplement("en,zh-Hant,zh-Hans", Locale.TAIWAN));
        assertEquals("zh-Hans/en", languageAndComplement("en,zh-Hant,zh-Hans", Locale.CHINA));
        // French is not offered, so en is picked, with ko as its complement.
        assertEquals("en/ko", languageAndComplement("en,ko", Locale.FRANCE));
        assertEquals("th/en", languageAndComplement("en,th,ko", new Locale("th")));
        assertEquals("ko/en", languageAndComplement("en,ko,zh-Hant", Locale.KOREA));
        // With en picked, the complement here is zh-Hant, the last entry, not ko.
        assertEquals("en/zh-Hant", languageAndComplement("en,ko,zh-Hant", Locale.US));
    }

    @Test
    public void dialogRowsMapToAndroidLocales() {
        I18N.setSupportedLanguages("en,zh-Hant,zh-Hans,th");
        assertEquals("en", I18N.getAndroidLocaleNameBySupportedLanguageAtIndex(0));
        assertEquals("zh_TW", I18N.getAndroidLocaleNameBySupportedLanguageAtIndex(1));
        assertEquals("zh_CN", I18N.getAndroidLocaleNameBySupportedLanguageAtIndex(2));
        assertEquals("th", I18N.getAndroidLocaleNameBySupportedLanguageAtIndex(3));
        Locale.setDefault(new Locale("zh", "TW"));
        assertEquals(1, I18N.getSelectedIndex());
    }
}
