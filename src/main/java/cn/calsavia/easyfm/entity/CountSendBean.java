/*
 * Request body for reporting usage. Gson writes the user under user, the device under phone and
 * the collected CountBean records as the journaling array. With a default Gson any field left null
 * is left out of the JSON.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CountSendBean implements Serializable {
    @SerializedName("user")
    private UserInfoBean user;
    @SerializedName("phone")
    private DevicesInfoBean phone;
    @SerializedName("journaling")
    private List<CountBean> journaling;

    public List<CountBean> getJournaling() {
        return journaling;
    }

    public void setJournaling(List<CountBean> journaling) {
        this.journaling = journaling;
    }

    public DevicesInfoBean getPhone() {
        return phone;
    }

    public void setPhone(DevicesInfoBean phone) {
        this.phone = phone;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }
}
