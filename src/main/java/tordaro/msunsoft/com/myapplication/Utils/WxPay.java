/*
 * Starts an in-app WeChat payment in two steps. The order JSON is posted to the server through
 * Utils.postTokenResult, and the payment fields of a successful answer are copied into a PayReq
 * sent to the WeChat app. Only onSuccess does work: a failed request is only logged and the user
 * sees nothing. activity shows the toasts, and context builds the API object.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;

/**
 * 微信支付: the server creates the order, WeChat takes the payment on its own screens.
 */
public class WxPay {

    /**
     * Posts the order JSON to url (pay/wxpay/createOrder) and hands the payment fields of the
     * answer's data (appid, partnerid, prepayid, package, noncestr, timestamp, sign) to WeChat.
     * Without WeChat on the device nothing can be paid: the user is told so.
     */
    public static void wxPay(final Activity activity, final Context context, String url, String jsonBody) {
        Utils.postTokenResult(context, url, jsonBody, new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // The answer carries the server's own success flag. When it is false, msg is
                    // shown to the user as given and no payment starts.
                    if (!answer.getBoolean("success")) {
                        Toast.makeText(activity, answer.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // data may arrive nested or as a JSON-encoded string.
                    JSONObject data = new JSONObject(answer.getString("data"));
                    String appId = data.getString("appid");
                    IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                    // Checked before registering, so nothing is registered or sent on a device
                    // without WeChat.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(activity, "未安装微信，无法支付", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Registered with the app id from this answer, so the registration and the
                    // request use the same id.
                    api.registerApp(appId);
                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    // sendReq only hands the request to WeChat; the payment result does not come
                    // back through this callback.
                    api.sendReq(req);
                } catch (JSONException e) {
                    // A missing field or malformed JSON stops the payment with only a stack trace
                    // and no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("errors", String.valueOf(msg));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }
}
