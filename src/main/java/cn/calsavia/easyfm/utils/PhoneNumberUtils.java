/*
 * Sorts a mobile number into an operator code from MobileOperationEnum. detectOperator reduces the
 * input to 11 bare digits, then tries caller-supplied prefix regexes in the fixed order CMCC,
 * Unicom, Telecom, and the first match wins. Each matchesX helper accepts a prefix followed by
 * either eight or seven more digits. getOperator calls detectOperator with built-in prefix
 * patterns.
 */
package cn.calsavia.easyfm.utils;

import cn.calsavia.easyfm.entity.MobileOperationEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {
    private static boolean isAllDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String detectOperator(String phone,
                                        String mainland_phone_prefix_for_preg_cmcc,
                                        String mainland_phone_prefix_for_preg_cucc,
                                        String mainland_phone_prefix_for_preg_ctcc) {
        // The length check runs before prefix stripping, so "+8613812345678" (14 characters)
        // passes here and becomes "13812345678" below.
        String p = phone.trim();
        if (p == null || p.length() < 11) {
            return MobileOperationEnum.UNKNOWN.getCode();
        }
        // strip common prefixes
        if (p.startsWith("+")) p = p.substring(1);
        // Only one leading "86" is removed, so an 11-digit number that itself begins with 86 drops
        // to 9 digits and is reported as unknown by the next check.
        if (p.startsWith("86")) p = p.substring(2);

        // After stripping, exactly 11 characters must remain, all digits, or the result is UNKNOWN
        // without any pattern being tried.
        if (p.length() != 11) return MobileOperationEnum.UNKNOWN.getCode();
        if (!isAllDigits(p)) return MobileOperationEnum.UNKNOWN.getCode();

        // Order matters: a prefix present in more than one pattern is reported as the first
        // operator checked.
        if (matchesCmcc(p, mainland_phone_prefix_for_preg_cmcc)) return MobileOperationEnum.CMCC.getCode();
        if (matchesUnicom(p, mainland_phone_prefix_for_preg_cucc)) return MobileOperationEnum.UNICOM.getCode();
        if (matchesTelecom(p, mainland_phone_prefix_for_preg_ctcc)) return MobileOperationEnum.TELECOM.getCode();
        return MobileOperationEnum.UNKNOWN.getCode();
    }

    /**
     * A 3-digit prefix plus 8 digits or a 4-digit prefix plus 7 digits each make 11, so both forms
     * are tried; the Boolean is autoboxed.
     */
    public static Boolean matchesCmcc(String numString, String mainland_phone_prefix_for_preg_cmcc) {
        if (matchesPrefixEight(numString, mainland_phone_prefix_for_preg_cmcc) || matchesPrefixSeven(numString, mainland_phone_prefix_for_preg_cmcc))
            return true;
        else
            return false;
    }

    public static Boolean matchesUnicom(String numString, String mainland_phone_prefix_for_preg_cucc) {
        if (matchesPrefixEight(numString, mainland_phone_prefix_for_preg_cucc) || matchesPrefixSeven(numString, mainland_phone_prefix_for_preg_cucc))
            return true;
        else
            return false;
    }

    public static Boolean matchesTelecom(String numString, String mainland_phone_prefix_for_preg_ctcc) {
        if (matchesPrefixEight(numString, mainland_phone_prefix_for_preg_ctcc) || matchesPrefixSeven(numString, mainland_phone_prefix_for_preg_ctcc))
            return true;
        else
            return false;
    }

    /**
     * The prefix is spliced in as raw regex, not quoted, so it must be a valid pattern; the ^ and
     * $ anchors make find() a whole-string match, and the pattern is compiled on every call.
     */
    public static Boolean matchesPrefixEight(String numString, String mainland_phone_prefix) {
        Pattern compile =
                Pattern.compile("^" + mainland_phone_prefix + "\\d{8}$");
        Matcher matcher = compile.matcher(numString);
        return matcher.find();
    }

    public static Boolean matchesPrefixSeven(String numString, String mainland_phone_prefix) {
        Pattern compile =
                Pattern.compile("^" + mainland_phone_prefix + "\\d{7}$");
        Matcher matcher = compile.matcher(numString);
        return matcher.find();
    }

    // Convenience wrapper with the built-in operator prefix patterns
    public static String getOperator(String phone) {
        // Example: "13812345678" matches 13[4-9] plus 8 digits and returns CMCC; "17031234567"
        // matches 1703 plus 7 digits, also CMCC.
        String cmccRegex = "((13[4-9])|(144)|(14[7-8])|(154)|(15[0-2,7-9])|(172)|(178)|(18[2-4,7-8])|(198)|(1703)|(1705)|(1706))";
        String unicomRegex = "((13[0-2])|(140)|(14[5-6])|(15[5-6])|(166)|(171)|(17[5-6])|(18[5-6])|(1704)|(1707)|(1708)|(1709))";
        String telecomRegex = "((133)|(141)|(149)|(153)|(173)|(177)|(18[0-1])|(189)|(199)|(1700)|(1701)|(1702))";
        return detectOperator(phone, cmccRegex, unicomRegex, telecomRegex);
    }
}
