/*
 * Each category keeps a stock separate from the reward's total stock.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One selectable category (size, colour...) of an exchange reward, with its own stock.
 */
public class GoodsCategoryEntity implements Serializable {
    private int id;
    private int stock;
    private String name;

    public int getId() {
        return id;
    }

    public int getStock() {
        return stock;
    }

    public String getName() {
        return name;
    }
}
