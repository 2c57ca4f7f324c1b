/*
 * Pairs a resource name with its upload token in a serializable value object with plain accessors.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

public class UPToken implements Serializable {
    private String res_name;
    private String uptoken;

    /**
     * Includes the token value itself, so any log of this object exposes it.
     */
    @Override
    public String toString() {
        return "UPToken{" +
                "res_name='" + res_name + '\'' +
                ", uptoken='" + uptoken + '\'' +
                '}';
    }

    public String getRes_name() {
        return res_name;
    }

    public void setRes_name(String res_name) {
        this.res_name = res_name;
    }

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }
}
