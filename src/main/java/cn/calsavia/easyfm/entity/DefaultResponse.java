/*
 * Generic wrapper whose payload type is set by the declared response type.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply envelope that carries its payload under data. OnAirResponse adds onair to it.
 */
public class DefaultResponse<T> implements Serializable {
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints data through its own toString.
        return "DefaultResponse{" +
                "data=" + data +
                '}';
    }
}
