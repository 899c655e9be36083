/*
 * Adds an onair object, read from the JSON key onair, to whatever DefaultResponse carries;
 * toString prints it followed by the parent's own toString.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnAirResponse<T> extends DefaultResponse<T> implements Serializable {
    @SerializedName("onair")
    private OnAirDetailBean onair;

    public OnAirDetailBean getOnair() {
        return onair;
    }

    public void setOnair(OnAirDetailBean onair) {
        this.onair = onair;
    }

    @Override
    public String toString() {
        return "OnAirResponse{" +
                "onair=" + onair +
                ",super=" + super.toString() +
                '}';
    }
}
