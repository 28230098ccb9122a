/*
 * Keeps a static cache of Typeface objects loaded from the app assets, indexed by the public int
 * constants. loadFonts must run with a Context before apply or getTypeFace do anything: until then
 * apply leaves the view unchanged and getTypeFace returns null. Each constant equals the position
 * of its asset path in fontPath, so reordering or inserting into the array silently changes which
 * font a constant selects.
 */
package qa.ooredoo.ooredootv.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {

    private static String[] fontPath = {
            "font/NotoSans-Black.ttf", "font/NotoSans-Bold.ttf", "font/NotoSans-BoldItalic.ttf", "font/NotoSans-Italic.ttf",
            "font/NotoSans-Light.ttf", "font/NotoSans-Regular.ttf", "font/Ooredoo-Heavy.otf", "font/ooredoo-Bold.ttf",
            "font/ooredoo-light.ttf", "font/ooredoo-Regular.ttf", "font/OoredooArabic-Bold.ttf", "font/OoredooArabic-Heavy.ttf",
            "font/OoredooArabic-Light.ttf", "font/OoredooArabic-Regular.ttf"
    };

    /**
     * Fixed when the class loads from the array length, 14 entries, and used to size the cache.
     */
    private static final int NUM_OF_CUSTOM_FONTS = fontPath.length;
    private static Typeface[] fonts; // all fonts
    private static boolean fontsLoaded;

    public static final int NOTO_BLACK = 0;
    public static final int NOTO_BOLD = 1;
    public static final int NOTO_BOLD_ITALIC = 2;
    public static final int NOTO_ITALIC = 3;
    public static final int NOTO_LIGHT = 4;
    public static final int NOTO_REGULAR = 5;
    public static final int OOREDOO_HEAVY = 6;
    public static final int OOREDOO_BOLD = 7;
    public static final int OOREDOO_LIGHT = 8;
    public static final int OOREDOO_REGULAR = 9;
    public static final int ARABIC_BOLD = 10;
    public static final int ARABIC_HEAVY = 11;
    public static final int ARABIC_LIGHT = 12;
    public static final int ARABIC_REGULAR = 13;

    /**
     * fontIndex must be 0 to 13; once fonts are loaded, a value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void apply(TextView textView, int fontIndex) {
        if (!fontsLoaded) return;
        textView.setTypeface(fonts[fontIndex]);
    }

    /**
     * Replaces the whole cache on every call, and fontsLoaded is set only after every path has
     * loaded without createFromAsset throwing.
     */
    public static void loadFonts(Context context) {
        fonts = new Typeface[NUM_OF_CUSTOM_FONTS];
        for (int i = 0; i < NUM_OF_CUSTOM_FONTS; i++) {
            fonts[i] = Typeface.createFromAsset(context.getAssets(), fontPath[i]);
        }
        fontsLoaded = true;
    }

    /**
     * Returns null before loadFonts, so callers must handle a null typeface.
     */
    public static Typeface getTypeFace(int fontIndex) {
        if (!fontsLoaded) return null;
        return fonts[fontIndex];
    }
}
