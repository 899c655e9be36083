/*
 * Gson reads the JSON "data" array into a list of FavoriteEntity items, alongside whatever
 * ApiResponse holds; toString prints only this list.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSongFavoriteResponse extends ApiResponse {
    @SerializedName("data")
    private List<FavoriteEntity> data;

    public List<FavoriteEntity> getData() {
        return data;
    }

    public void setData(List<FavoriteEntity> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetSongFavoriteResponse{" +
                "data=" + data +
                '}';
    }
}
