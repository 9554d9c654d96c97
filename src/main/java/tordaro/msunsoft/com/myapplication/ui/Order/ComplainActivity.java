/*
 * Passes creation on to BaseActivity and does nothing else, setting no layout or views here.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

public class ComplainActivity extends BaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
