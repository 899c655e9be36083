/*
 * Gives each operator constant a lowercase short code, held in a final field and returned by
 * getCode. UNKNOWN carries its own code like the others.
 */
package cn.calsavia.easyfm.entity;

/**
 * Mainland mobile operators, each with the short code PhoneNumberUtils returns for it.
 */
public enum MobileOperationEnum {
    CMCC("cmcc"),
    UNICOM("cucc"),
    TELECOM("ctcc"),
    UNKNOWN("unknown");

    private final String code;

    MobileOperationEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
