/*
 * Activity whose onCreate only runs the base setup and sets no layout, so it shows no content of
 * its own.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

public class BillComplantActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
