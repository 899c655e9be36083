/*
 * Read-only mission record, where reward is an int amount that is 0 unless the reply sets it.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One listening/check-in mission: its action name, id, reward and whether it is done.
 */
public class MissionDetailEntity implements Serializable {
    private String action;
    private String id;
    private int reward;
    /**
     * Read through isStatus as a boolean, so callers test it directly rather than compare a code.
     */
    private boolean status;

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public int getReward() {
        return reward;
    }

    public boolean isStatus() {
        return status;
    }
}
