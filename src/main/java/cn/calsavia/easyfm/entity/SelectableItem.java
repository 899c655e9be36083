/*
 * Mutable list choice. quantity can only be written, since no getter exists, while label and
 * select are both read and written.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * A labelled choice in a list, with a quantity and whether it is selected.
 */
public class SelectableItem implements Serializable {
    private int quantity;
    private String label;
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
