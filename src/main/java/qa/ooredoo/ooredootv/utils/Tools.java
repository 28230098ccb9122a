package qa.ooredoo.ooredootv.utils;

import java.util.Arrays;
import java.util.Locale;

public class Tools {

    /**
     * True when the text holds at least one character of an Arabic Unicode block.
     */
    public static boolean isArabic(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.ARABIC
                    || block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
                    || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                    || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a two-letter ISO 639-1 language code such as "en" or "ar".
     */
    public static boolean isValidISOLanguage(String language) {
        return Arrays.asList(Locale.getISOLanguages()).contains(language);
    }
}
