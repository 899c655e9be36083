/*
 * Read-only entry of the check-in bonus list, filled from a reply. Nothing here changes got after
 * parsing.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One day of the check-in bonus table: the day, its score and whether it was got.
 */
public class BonusInfo implements Serializable {
    private int day;
    private int score;
    private boolean got;

    public int getDay() {
        return day;
    }

    public int getScore() {
        return score;
    }

    public boolean isGot() {
        return got;
    }
}
