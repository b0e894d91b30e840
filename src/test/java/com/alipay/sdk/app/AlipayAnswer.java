package com.alipay.sdk.app;

/**
 * Lets a test make the Alipay stand-in answer paid; nothing outside the tests can.
 */
public final class AlipayAnswer {
    private AlipayAnswer() {
    }

    public static void paid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
