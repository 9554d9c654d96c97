/*
 * Launch screen that always ends by opening MainActivity and closing itself. With no saved token
 * it waits two seconds on a worker thread first. With a token, it copies the token and its type
 * into GlobalVar and moves on at once. Each window focus change also asks GDLocationHelper for a
 * single location fix.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.SharedPreferencesUtils;
import tordaro.msunsoft.com.myapplication.ui.home.MainActivity;
import tordaro.msunsoft.com.myapplication.ui.home.map.GDLocationHelper;

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */


public class StartActivitty extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        String token = SharedPreferencesUtils.getToken(this);
        if (TextUtils.isEmpty(token) || token.equals("")) {
            // Sleeping on a worker thread keeps the main thread free, so the start layout is drawn
            // during the wait. GlobalVar's token fields are not touched on this path.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(2000);
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mainIntent);
                        StartActivitty.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();

        } else {
            // Set before MainActivity starts, so that screen and later requests can read them.
            GlobalVar.access_token = SharedPreferencesUtils.getToken(this);
            GlobalVar.token_type = SharedPreferencesUtils.getType(this);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on every focus change, both gaining and losing focus, so more than one fix may be
        // requested.
        GDLocationHelper.get().getOnceLocation(null,true);
    }
}
