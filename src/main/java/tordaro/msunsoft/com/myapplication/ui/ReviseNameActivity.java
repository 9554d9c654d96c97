/*
 * Edits the user's display name. The clear icon empties the field, and the finish button sends the
 * URL-encoded text as the name query parameter with the stored token. On a success response it
 * sets GlobalVar.SETTING, returns the new name to the caller as the "name" extra with RESULT_OK,
 * and closes.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviseNameActivity extends BaseActivity {

    private EditText ed_name;
    private ImageView iv_name__back;
    private ImageView clear;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        ed_name =findViewById(R.id.ed_name);

        // The back and finish views are wired by id and not kept in fields.
        findViewById(R.id.iv_name__back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.name_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });

        clear = findViewById(R.id.im_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_name.setText("");
            }
        });


    }

    public void changeName() {
        // The name travels in the query string and the request body is empty.
        // Utils.URLEncodingString escapes the text so spaces or non-ASCII characters survive in
        // the URL.
        String url = GlobalVar.httpUrl +"uc/users/changeName?name="+Utils.URLEncodingString(ed_name.getText().toString());
        Utils.postTokenResult(this, url, "", new HttpInterFace.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                if (response != null){
                    Log.e("errors",response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // A false success or a body that fails to parse leaves the screen open
                        // with no message.
                        if (object.getBoolean("success")) {
                            Toast.makeText(ReviseNameActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                            // The user centre reloads the profile when it resumes.
                            GlobalVar.SETTING = 1;
                            Intent intent = new Intent();
                            // The field is read again at success time, so the returned name is
                            // whatever the field holds when the response arrives.
                            intent.putExtra("name", ed_name.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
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

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }

}
