/*
 * Builds a display name from first and last name, falling back to a given name and then to the
 * email, and writes CJK names with the last name first.
 */
package com.belrazo.binder.model.util;

import org.apache.commons.lang3.StringUtils;

public class NameFormatter {

    public static boolean isCjkCharacter(char ch) {
        // Tests only the Unicode block of this one char; the punctuation and width-form blocks
        // count as CJK too.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION);
    }

    public static String formatDisplayName(String firstName,String lastName, String email, String name){
        String ret;
        if(firstName == null) {
            firstName = "";
        }
        if(lastName == null) {
            lastName = "";
        }
        // Only the first char of the last name decides the order; the first name is never checked.
        boolean bCjk = false;
        if (!StringUtils.isEmpty(lastName)) {
            bCjk = isCjkCharacter(lastName.charAt(0));
        }
        if(StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            // CJK names are written last name first, without a space
            if (bCjk) {
                name = String.format("%s%s", lastName, firstName);
            } else {
                name = String.format("%s %s", firstName, lastName);
            }
        }

        if(StringUtils.isEmpty(name)) {
            // With no first, last or given name, the email is returned, or "" when the email is
            // empty too.
            ret = StringUtils.isNotEmpty(email) ? email : "";
        } else {
            // Trimming removes the space left when one part is empty; for example, first "Ana" and
            // last "" give "Ana " and then "Ana".
            ret = name.trim();
        }

        return ret;
    }
}
