// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor (library not served).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    CONTENT_TOP,
    CONTENT_RIGHT
}
