/*
 * Read-only reward parsed from a reply. Its stock and category list are what the shop shows and
 * checks before an exchange.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One reward in the exchange shop: scores, stock, status, type and its selectable categories.
 */
public class ExchangeEntity implements Serializable {
    private int id;
    private String name;
    private String picUrl;
    private String detail;
    private String content;
    /**
     * Two separate scores, and which one applies isn't decided in this class.
     */
    private int needScore;
    private int discountScore;
    /**
     * Stock of the whole reward. Each category in the list also carries its own stock.
     */
    private int stock;
    private int status;
    private int type;
    /**
     * May be null or empty for a reward with no choices.
     */
    private List<GoodsCategoryEntity> category;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDetail() {
        return detail;
    }

    public String getContent() {
        return content;
    }

    public int getNeedScore() {
        return needScore;
    }

    public int getDiscountScore() {
        return discountScore;
    }

    public int getStock() {
        return stock;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public List<GoodsCategoryEntity> getCategory() {
        return category;
    }
}
