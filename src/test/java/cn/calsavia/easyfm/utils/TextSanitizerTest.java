package cn.calsavia.easyfm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TextSanitizerTest {

    @Test
    public void dropsControlCharactersAndEmojiSurrogates() {
        assertEquals("a\tb\nc", TextSanitizer.stripInvalidChars("a\u0001\tb\n\uFFFEc\uD83D\uDE00"));
        assertNull(TextSanitizer.stripInvalidChars("\u0001\u0008"));
        assertNull(TextSanitizer.stripInvalidChars(null));
    }
}
