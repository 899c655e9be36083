/*
 * Checks getOperator: an eleven-digit number maps to an operator code by its first three digits,
 * or four for 170. Surrounding spaces and a leading +86 or 86 are removed first. A wrong length, a
 * non-digit or an unknown prefix gives "unknown".
 */
package cn.calsavia.easyfm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhoneNumberUtilsTest {

    @Test
    public void detectsOperatorFromThreeAndFourDigitPrefixes() {
        assertEquals("cmcc", PhoneNumberUtils.getOperator("13912345678"));
        assertEquals("cucc", PhoneNumberUtils.getOperator("13012345678"));
        assertEquals("ctcc", PhoneNumberUtils.getOperator("18912345678"));
        // Numbers starting 1703, 1704 and 1700 share the 170 prefix but map differently, so the
        // fourth digit decides.
        assertEquals("cmcc", PhoneNumberUtils.getOperator("17031234567"));
        assertEquals("cucc", PhoneNumberUtils.getOperator("17041234567"));
        assertEquals("ctcc", PhoneNumberUtils.getOperator("17001234567"));
    }

    @Test
    public void stripsCountryCodeAndRejectsMalformedNumbers() {
        // Removing spaces and +86 leaves 13912345678, which then maps by its 139 prefix.
        assertEquals("cmcc", PhoneNumberUtils.getOperator(" +8613912345678 "));
        assertEquals("ctcc", PhoneNumberUtils.getOperator("8618912345678"));
        assertEquals("unknown", PhoneNumberUtils.getOperator("1391234567"));
        assertEquals("unknown", PhoneNumberUtils.getOperator("139123456789"));
        assertEquals("unknown", PhoneNumberUtils.getOperator("1391234567a"));
        assertEquals("unknown", PhoneNumberUtils.getOperator("12012345678"));
    }
}
