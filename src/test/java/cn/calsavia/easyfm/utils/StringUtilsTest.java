/*
 * Tests duration formatting and HTML paragraph parsing. Durations show H:MM:SS when there are
 * hours, MM:SS otherwise, and empty text for zero. Paragraph text is extracted with its markup
 * removed.
 */
package cn.calsavia.easyfm.utils;

import static org.junit.Assert.assertEquals;

import cn.calsavia.easyfm.entity.ParagraphEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void formatDurationShowsHoursOnlyWhenPresent() {
        // 3725000 ms is 1 h 2 min 5 s.
        assertEquals("1:02:05", StringUtils.formatDuration(3725000L));
        assertEquals("05:09", StringUtils.formatDuration(309000L));
        assertEquals("", StringUtils.formatDuration(0L));
    }

    @Test
    public void parseParagraphsKeepsTextOfEachParagraphAndSkipsBlankOnes() {
        String html = "<p style=\"color:red\">One\r\ntwo</p><p><br/></p><p class=\"x\">Three &amp; <b>four</b></p>";
        List<ParagraphEntity> paragraphs = StringUtils.parseParagraphs(html);
        assertEquals(2, paragraphs.size());
        // Tags and line breaks are removed, entities decoded, a five-space indent added, and the
        // paragraph holding only <br/> dropped.
        assertEquals("     Onetwo", paragraphs.get(0).getParagraph());
        assertEquals("     Three & four", paragraphs.get(1).getParagraph());
        assertEquals(0, StringUtils.parseParagraphs("").size());
    }
}
