/*
 * Node in a recursive tag tree, where children holds nested Tag objects and depth records the
 * level. For a leaf, children is null or empty.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A tag in the tag tree, with its icon, colour ("#RRGGBB"), depth and children.
 */
public class Tag implements Serializable {
    private String name;
    private String icon;
    /**
     * Kept as text, so it must be parsed before use; in #336699 the red part is 0x33.
     */
    private String color;
    private int depth;
    private List<Tag> children;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getDepth() {
        return depth;
    }

    public List<Tag> getChildren() {
        return children;
    }
}
