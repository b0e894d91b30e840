/*
 * Pairs each payment method with a numeric type code and a Chinese display label.
 */
package com.fentavo.hzxwremotevideo.utils;

public enum PayOrderTypeEnum
{
    Balan(0, "账号支付"), Weixn(1, "微信支付"), Alipay(2, "支付宝支付");

    public int type;

    public String name;

    PayOrderTypeEnum(int type, String name)
    {
        this.type = type;
        this.name = name;
    }
}
