package com.selnenia.kace.common.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

/**
 * Allows the system wide default typefaces to be overridden with fonts loaded from the assets.
 */

@SuppressWarnings("UnusedDeclaration")
public final class TypefaceOverride {
    /**
     * The default typeface file name.
     */
    private static String s_defaultTypefaceName;

    /**
     * A collection of the loaded font files indexable by name.
     */
    private static final Map<String, Typeface> cache = new Hashtable<>();

    /**
     * Sets the system default typeface file to use. The name is used as the path for the
     * assets value. Fonts and other resources to be used must exist in the assets tree.
     */
    public static void setDefaultTypefaceName(String typefaceName) {
        s_defaultTypefaceName = typefaceName;
    }

    public static String getDefaultTypefaceName() {
        return s_defaultTypefaceName;
    }

    /**
     * Get a typeface for the user defined default typeface file.
     *
     * @param context The system context.
     * @return The default typeface.
     */
    public static Typeface getDefaultTypeface(Context context) {
        // Loads "fonts/<default>-Regular.ttf" from assets. If no default was set, the name
        // contains "null".
        return getTypeface(context, s_defaultTypefaceName + "-Regular");
    }

    /**
     * Replaces the static Typeface fields by reflection, so the change only affects views created
     * afterwards. Call it before inflating any UI.
     */
    public static void overrideEveryTypeface(final Context context) {
        overrideTypeface(context, "DEFAULT", s_defaultTypefaceName + "-Regular");
        overrideTypeface(context, "DEFAULT_BOLD", s_defaultTypefaceName + "-Bold");
        overrideTypeface(context, "SANS_SERIF", s_defaultTypefaceName + "-Regular");
        overrideTypeface(context, "SERIF", s_defaultTypefaceName + "-Regular");
    }

    /**
     * Override the system font type.
     *
     * @param context Current context.
     * @param typeface   The name of the font to override.
     */
    private static void overrideTypeface(Context context, String typeface) {
        overrideTypeface(context, typeface, s_defaultTypefaceName);
    }

    /**
     * Override a system font type.
     *
     * @param context      Current context.
     * @param typeface        The name of the font to override.
     * @param newTypefaceName The font file name to load.
     */
    public static void overrideTypeface(Context context, String typeface, String newTypefaceName) {
        Typeface newTypeface = getTypeface(context, newTypefaceName);

        // When the font fails to load, the system typeface is left as it is.
        if (newTypeface != null) {
            try {
                // The field names must match Typeface's static fields. A missing field or blocked
                // reflection is silently ignored.
                Field StaticField = Typeface.class.getDeclaredField(typeface);
                StaticField.setAccessible(true);
                StaticField.set(null, newTypeface);
            } catch (Exception e) {
                // IGNORE because the app will just fail to change if there's a problem.
            }
        }
    }

    /**
     * Get a typeface object for the specified font name if it exists.
     * The cache will be checked for the font using the name.
     *
     * @param context  Current context.
     * @param fontName The name of the font.
     * @return The desired font or null if it doesn't exist.
     */
    public static Typeface getTypeface(Context context, String fontName) {

        // The font name has to start with fonts
        if (!fontName.startsWith("fonts/")) {
            fontName = "fonts/" + fontName;
        }
        // The extension has to be ttf
        if (!fontName.endsWith(".ttf")) {
            fontName = fontName + ".ttf";
        }

        // If we have this font in our cache, return the cached version
        synchronized (cache) {
            if (!cache.containsKey(fontName)) {
                try {
                    // Load the file into a new typeface object and store it in the cache
                    Typeface newTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
                    // A failed load stores nothing, so a later call retries and returns null until
                    // it succeeds.
                    cache.put(fontName, newTypeface);
                } catch (Exception e) {
                    // IGNORE because the app will just fail to change if there's a problem.
                }
            }
            return cache.get(fontName);
        }
    }
}
