package com.pridanex.utils;

public class StringUtils {

    /**
     * False for null, "" and whitespace only.
     */
    public static boolean isNotBlank(String s) {
        // trim removes only chars up to U+0020, so other Unicode spaces count as text.
        return s != null && s.trim().length() > 0;
    }
}
