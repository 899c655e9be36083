/*
 * Builds a copy of a string with the characters outside the XML character ranges removed.
 */
package cn.calsavia.easyfm.utils;

/**
 * 用于清除非法字符
 */
public class TextSanitizer {
    public static String stripInvalidChars(String text) {
        // Starting from null means the result is null when no character is kept, which includes an
        // empty input. A null input fails inside the try, is logged, and also gives null.
        String s = null;
        try {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!isInvalidXmlChar(c)) {
                    if (s == null) s = "";
                    s += c;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return s;
    }

    // 返回true表示该字符不是合法的XML字符
    private static boolean isInvalidXmlChar(char c) {
        // The accepted set is 0, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Since this
        // works per char, surrogate halves fall in neither range and are stripped.
        return !(c == 0x0
                || c == 0x9
                || c == 0xa
                || c == 0xd
                || (c >= 0x20 && c <= 0xd7ff)
                || (c >= 0xe000 && c <= 0xfffd));
    }
}
