package app.util;

import java.text.Normalizer;

/**
 * Helpers shared by the social screens.
 */
public class SocialUtils {

    /**
     * Drops the accents of a text ("Ação" gives "Acao"), so that searches match with or without
     * them. Null stays null.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
