package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

/**
 * A recharge order (type 1 WeChat, 2 Alipay). BaseParam.getParams sends the fields under their own names.
 */
public class PayInfoParam extends BaseParam {
    private String money;
    private String userNo;
    private int type;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
