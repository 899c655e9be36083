package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/**
 * Stand-in for MagicIndicator's BadgeAnchor (the MagicIndicator library is not served): the edge
 * of the title's content a badge is placed from.
 */
public enum BadgeAnchor {
    /**
     * MagicIndicator defines more anchors, such as LEFT and CENTER_X.
     */
    CONTENT_RIGHT,
    CONTENT_TOP
}
