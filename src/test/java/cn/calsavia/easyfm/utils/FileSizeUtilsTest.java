/*
 * Checks that formatSize moves up a unit every factor of 1024 and shows two decimals, while zero
 * stays "0B". For example, 1536 / 1024 = 1.5 gives "1.50K".
 */
package cn.calsavia.easyfm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizeUtilsTest {

    @Test
    public void formatSizePicksUnitBy1024Steps() {
        assertEquals("0B", FileSizeUtils.formatSize(0));
        assertEquals("512.00B", FileSizeUtils.formatSize(512));
        assertEquals("1.50K", FileSizeUtils.formatSize(1536));
        assertEquals("2.50M", FileSizeUtils.formatSize(2621440));
        assertEquals("1.00G", FileSizeUtils.formatSize(1073741824L));
    }
}
