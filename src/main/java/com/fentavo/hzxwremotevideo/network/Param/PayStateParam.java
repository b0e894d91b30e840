/*
 * Parameter object that holds one order number, for a payment state request built through
 * BaseParam.
 */
package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

public class PayStateParam extends BaseParam {
    private String Order_number;


    public String getOrder_number() {
        return Order_number;
    }

    public void setOrder_number(String order_number) {
        Order_number = order_number;
    }
}
