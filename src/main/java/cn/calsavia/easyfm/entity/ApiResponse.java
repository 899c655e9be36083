package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply envelope with a String status ("1" or "100200" is success) and a message.
 */
public class ApiResponse implements Serializable {
    /**
     * Status is a String, so success must be compared as text ("1" or "100200"), not as a number.
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null".
        return "ApiResponse{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
