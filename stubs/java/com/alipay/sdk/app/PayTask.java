// Stand-in for the Alipay SDK's PayTask: billing, which cannot be had here. It takes no payment
// and answers unpaid, resultStatus "6001" (the user left the payment), and tells the merchant
// server nothing. Only a test's own call to answerPaidForTest(true) makes it answer paid, "9000",
// with the amount and order number read from the order string it is given, after it has sent the
// merchant server's notify_url the asynchronous notification, as Alipay's server would.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pays an order string the merchant server signed (URL-encoded fields, total_amount and
 * out_trade_no either among them or in the JSON field biz_content).
 */
public class PayTask {

    private static volatile boolean answerPaid;
    private static final AtomicInteger TRADES = new AtomicInteger();

    /**
     * The activity is ignored: no payment screen appears, unlike the SDK, which opens Alipay's
     * checkout over it.
     */
    public PayTask(Activity activity) {
    }

    /** Test hook, for tests only: true makes payV2 answer paid, false (the start) unpaid. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Returns resultStatus, result (the JSON alipay_trade_app_pay_response when paid, else "")
     * and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("result", "");
        // showLoading is ignored, and orderInfo is not even read when unpaid, so an unsigned or
        // malformed order also gets 6001, where Alipay would check the order and its sign.
        if (!answerPaid) {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户中途取消");
            return answer;
        }
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject biz = order.containsKey("biz_content")
                    ? new JSONObject(order.get("biz_content")) : new JSONObject(order);
            JSONObject response = new JSONObject();
            response.put("out_trade_no", biz.optString("out_trade_no", null));
            response.put("total_amount", biz.optString("total_amount", null));
            // Alipay's own number for the trade: time and a sequence number.
            response.put("trade_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + String.format(Locale.US, "%06d", TRADES.incrementAndGet()));
            notifyMerchant(order.get("notify_url"), response);
            answer.put("resultStatus", "9000");
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
            answer.put("memo", "");
        } catch (JSONException | IOException e) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "订单支付失败");
        }
        return answer;
    }

    /**
     * POSTs the form out_trade_no, trade_no, total_amount, trade_status=TRADE_SUCCESS to the
     * notify_url, if the order string has one. A merchant server that can't be reached doesn't
     * undo the payment (Alipay would try again later).
     */
    private static void notifyMerchant(String notifyUrl, JSONObject response) throws IOException {
        if (notifyUrl == null) {
            return;
        }
        // Only these four fields are posted, without the sign, sign_type and app_id that Alipay's
        // notification carries for the merchant to verify.
        String form = "out_trade_no=" + URLEncoder.encode(response.optString("out_trade_no"), "UTF-8")
                + "&trade_no=" + URLEncoder.encode(response.optString("trade_no"), "UTF-8")
                + "&total_amount=" + URLEncoder.encode(response.optString("total_amount"), "UTF-8")
                + "&trade_status=TRADE_SUCCESS";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            System.out.println("[alipay] notification to " + notifyUrl + " failed: " + e);
        }
    }
}
