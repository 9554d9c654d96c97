/*
 * Wraps the key/value map returned by the payment call, copying out its resultStatus and result
 * entries once, in the constructor.
 */
package tordaro.msunsoft.com.myapplication.ui.home.data;

import java.util.Map;

/**
 * 支付宝支付结果: the map PayTask.payV2 returns, read by its keys.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so both getters return null rather than throwing.
        if (rawResult == null) {
            return;
        }
        // A key missing from the map also gives null here.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /** "9000" when the payment went through. */
    public String getResultStatus() {
        return resultStatus;
    }

    /** The signed answer, a JSON text with alipay_trade_app_pay_response. */
    public String getResult() {
        return result;
    }
}
