package model;

import errors.ConfigException;

/**
 * Stand-in for the app's own string cipher, which hides its URLs, ad ids and keys: it decodes
 * nothing and hands every text back unchanged, so a value built from a hidden constant does not
 * work here and the code's own fallbacks take over.
 */
public class StringCipher {
    public static String decrypt(String text, String key) throws ConfigException {
        return text;
    }

    /**
     * Returns text unchanged, like decrypt; key is never read, and a null text comes back as null.
     */
    public static String transform(String text, String key) {
        return text;
    }
}
