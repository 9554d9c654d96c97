/*
 * Shows the personal verification screen, with an identity-information step and a face-recognition
 * step that must be done in that order. initView paints both rows from the shared GlobalVar status
 * cache as soon as the view exists. onResume then calls getuserInfoInter, which fetches the
 * current user and, for each status equal to "1", writes it back into GlobalVar and marks the row
 * verified. onClick reads the button labels set by those two paths to decide whether to open
 * PersonActivity, open FaceDetectActivity or show a toast.
 */
package tordaro.msunsoft.com.myapplication.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import tordaro.msunsoft.com.myapplication.baiduai.FaceDetectActivity;
import tordaro.msunsoft.com.myapplication.ui.PersonActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAuthenFragment extends Fragment implements View.OnClickListener {

    private Button btn_identity_auth;// 身份信息
    private Button btn_face_auth;// 人脸识别
    private LinearLayout ll_card;
    private LinearLayout ll_face;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_auth, container, false);
        initView(v);
        return v;
    }

    /**
     * Needs the freshly inflated root; it looks up the views, then applies the cached statuses
     * before any network result arrives.
     */
    public void initView(View v) {
        btn_identity_auth = v.findViewById(R.id.btn_identity_auth);
        btn_identity_auth.setOnClickListener(this);
        btn_face_auth = v.findViewById(R.id.btn_face_auth);// 人脸识别
        btn_face_auth.setOnClickListener(this);

        ll_card = v.findViewById(R.id.ll_card);
        ll_face = v.findViewById(R.id.ll_face);

        // The cache check is looser than the server check below: any non-empty value other than
        // "0", such as "2", shows the row as verified, while an empty or null cache leaves the
        // layout text in place.
        if (!TextUtils.isEmpty(GlobalVar.idcardStatus)) {
            if (!GlobalVar.idcardStatus.equals("0")) {
                btn_identity_auth.setText("已认证");
                ll_card.setBackgroundColor(getResources().getColor(R.color.orange_wallet));
            }
        }

        if (!TextUtils.isEmpty(GlobalVar.faceStatus)) {
            if (!GlobalVar.faceStatus.equals("0")) {
                btn_face_auth.setText("已认证");
                ll_face.setBackgroundColor(getResources().getColor(R.color.orange_wallet));
            }
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs after initView, so the cached state appears first and the server answer can upgrade
        // it when the response arrives.
        getuserInfoInter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identity_auth:// 身份信息
                // Once identity is verified this button does nothing, so PersonActivity cannot be
                // reopened from here.
                if (!btn_identity_auth.getText().toString().equals("已认证")) {
                    Intent intent = new Intent(getContext(), PersonActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.btn_face_auth:// 人脸识别

                // Face detection is allowed only after identity shows 已认证, and is skipped once
                // face itself is verified; a verified face with unverified identity still gets the
                // toast.
                if (btn_identity_auth.getText().toString().equals("已认证")) {
                    if (!btn_face_auth.getText().toString().equals("已认证")) {
                        Intent intent = new Intent(getContext(), FaceDetectActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(), "请先完成身份认证", Toast.LENGTH_LONG).show();
                }


                break;
        }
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
                        // A missing or non-object data field throws JSONException, which is caught
                        // below with no UI change.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                        if (jsonObject1.has("idcardStatus")) {
                            String idcardStatus = jsonObject1.getString("idcardStatus");
                            if (idcardStatus.equals("1")) {
                                // GlobalVar is written only when a status is "1", so a "0" from
                                // the server leaves an earlier cached value in place; the same
                                // holds for faceStatus below.
                                GlobalVar.idcardStatus = jsonObject1.getString("idcardStatus");
                                btn_identity_auth.setText("已认证");
                                ll_card.setBackgroundColor(getResources().getColor(R.color.orange_wallet));
                            }
                        }

                        if (jsonObject1.has("faceStatus")) {
                            String faceStatus = jsonObject1.getString("faceStatus");
                            if (faceStatus.equals("1")) {
                                GlobalVar.faceStatus = jsonObject1.getString("faceStatus");
                                btn_face_auth.setText("已认证");
                                ll_face.setBackgroundColor(getResources().getColor(R.color.orange_wallet));
                            }

                        }

                    } catch (JSONException e) {
                        // Parse failures are only logged.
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
