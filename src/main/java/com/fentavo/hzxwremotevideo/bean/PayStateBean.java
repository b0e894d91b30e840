/*
 * Logan Square bean for a payment-state reply carrying an amount, a success flag and an error
 * code; its mapper uses the exact field names as JSON keys.
 */
package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PayStateBean {

    /**
     * isSuccess : true
     * Total_money : 12.2
     * errorCode :
     */

    @JsonField
    private double Total_money;
    /**
     * Stays null when the key is absent, so the mapper then leaves it out of its output.
     */
    @JsonField
    private String errorCode;
    @JsonField
    private boolean isSuccess;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public double getTotal_money() {
        return Total_money;
    }

    public void setTotal_money(double Total_money) {
        this.Total_money = Total_money;
    }

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }


}
