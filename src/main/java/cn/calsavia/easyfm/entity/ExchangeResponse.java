/*
 * Gson model of a response holding a numeric code, msg, description and a data object whose
 * purchases list carries the ExchangeEntity items. toString nests the data's own toString, so
 * printing the response shows the whole purchase list.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExchangeResponse implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("description")
    private String description;
    @SerializedName("data")
    private ExchangeData data;

    /**
     * code is an int, so a response without a code key leaves it at 0.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ExchangeData getData() {
        return data;
    }

    public void setData(ExchangeData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ExchangeResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", description='" + description + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ExchangeResponse. It
     * wraps just the purchases array.
     */
    public class ExchangeData {
        @SerializedName("purchases")
        private List<ExchangeEntity> purchases;

        public List<ExchangeEntity> getPurchases() {
            return purchases;
        }

        public void setPurchases(List<ExchangeEntity> purchases) {
            this.purchases = purchases;
        }

        @Override
        public String toString() {
            // Labels itself Data rather than ExchangeData in the printed text.
            return "Data{" +
                    "purchases=" + purchases +
                    '}';
        }
    }
}
