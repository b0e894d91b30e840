package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service; the SDK is not served). It opens no
 * cashier and takes no money: every order is answered unpaid, as when the user leaves the
 * cashier ("6001"). Only a test may make it answer paid, by setting {@link #resultStatus} from the
 * tests of this package.
 */
public class PayTask {

    /** The status every payV2 call answers with. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result form: resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "用户中途取消");
        return result;
    }
}
