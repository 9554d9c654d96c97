/*
 * Shows the enterprise verification screen, with one button that opens the business-licence upload
 * and one that opens the corporation identity step, and colours each row once the server reports
 * it verified. onCreateView binds the buttons and rows. onResume calls getuserInfoInter on every
 * resume; it asks the current-user endpoint through Utils.getTokenresult and, on success, rewrites
 * the button labels. onClick then reads those labels back, so the button text is the only state
 * that gates navigation: the identity step opens only after the business-licence button shows 已认证.
 */
package tordaro.msunsoft.com.myapplication.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.ui.BusinessLicenceActivity;
import tordaro.msunsoft.com.myapplication.ui.CorporationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MusnsoftAuthenFragment extends Fragment implements View.OnClickListener {


    /**
     * Last idcardStatus received from the server, or "" when the response lacks the key, because
     * optString is used; it is rewritten on each successful fetch.
     */
    private String idcardStatus;
    private Button btn_identity_auth;
    /**
     * Despite its id, this button leads to BusinessLicenceActivity, and its label also serves as
     * the business-licence status that onClick checks.
     */
    private Button btn_face_auth;


    private LinearLayout ll_authen;
    private LinearLayout ll_msunsoft;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musnsoft_auth, container, false);


        btn_identity_auth = view.findViewById(R.id.btn_identity_auth);
        btn_identity_auth.setOnClickListener(this);
        btn_face_auth = view.findViewById(R.id.btn_face_auth);// 营业执照
        btn_face_auth.setOnClickListener(this);

        ll_authen = view.findViewById(R.id.ll_authen);
        ll_msunsoft = view.findViewById(R.id.ll_msunsoft);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btn_face_auth: // 营业执照

                startActivity(new Intent(getContext(), BusinessLicenceActivity.class));


                break;
            case R.id.btn_identity_auth: // 身份信息

                // Gates on the label that onSuccess sets when entStatus is "1"; until a fetch
                // succeeds the button still holds its layout text, so the toast is shown instead.
                if (btn_face_auth.getText().toString().equals("已认证")) {
                    startActivity(new Intent(getContext(), CorporationActivity.class));
                } else {
                    Toast.makeText(getContext(), "请先上传营业执照", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here rather than in onCreateView means that returning from
        // BusinessLicenceActivity or CorporationActivity refreshes the labels.
        getuserInfoInter();
    }

    public void getuserInfoInter() {


        String httpUrl = GlobalVar.httpUrl;
        String httpArg = "uc/users/current";
        String url = httpUrl + httpArg;

        Utils.getTokenresult(getContext(), url, new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String str) {

                if (str != null) {
                    Log.e("errors", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // The data field may be a nested object or a JSON string; Android's
                        // getString returns text in both cases, and that text is parsed again. A
                        // missing data key throws and lands in the catch.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        idcardStatus = jsonObject1.optString("idcardStatus");


                        // Only the value "1" changes the UI; any other value leaves the label and
                        // colour as they were, so this fragment never resets a row already marked
                        // verified.
                        if (jsonObject1.has("idcardStatus")) {
                            String idstatus = jsonObject1.getString("idcardStatus");
                            if (idstatus.equals("1")) {
                                btn_identity_auth.setText("已认证");
                                ll_authen.setBackgroundColor(getResources().getColor(R.color.orange_wallet));
                            }
                        }

                        if (jsonObject1.has("entStatus")) {
                            String entStatus = jsonObject1.getString("entStatus");
                            if (entStatus.equals("1")) {
                                btn_face_auth.setText("已认证");
                                ll_msunsoft.setBackgroundColor(getResources().getColor(R.color.orange_wallet));

                            }
                        }


                    } catch (JSONException e) {
                        // A malformed body is only logged, and the labels from the previous fetch
                        // stay.
                        e.printStackTrace();
                    }


                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("errors", error + "信息：" + msg);
                // Only a refused token (401, as for an expired one) clears the shared access token.
                if (error.getExceptionCode() == 401) {
                    GlobalVar.access_token = "";
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {

            }
        });
    }
}
