/*
 * Builds a fragment's view in three steps. onCreateView takes a layout resource from
 * getLayoutResourceId; when that returns 0, it asks getLayoutView for a view instead. The result
 * then passes through behindCreateView, so subclasses can wrap or replace it. getLayoutView throws
 * unless overridden, so a subclass must supply one of the two. lazyInit is a hook run from
 * onActivityCreated, after the view exists. LoginPrompt shows a custom dialog whose confirm button
 * opens LoginActivity, with the result delivered back to this fragment.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.LoginActivity;

/**
 * function: Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResourceId(savedInstanceState);
        View rootView;
        // 0 is the default from getLayoutResourceId and means there is no resource, so the
        // subclass must build the view itself.
        if (layoutId == 0) {
            rootView = getLayoutView(inflater, container, savedInstanceState);
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(layoutId, container, false);
        }
        return behindCreateView(rootView, savedInstanceState);
    }

    /**
     * 弹出登录提示框
     * @param context
     */
        public void LoginPrompt(Context context) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        View dialogView= LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
        builder.setCancelable(true);
        TextView title = dialogView.findViewById(R.id.title);
        TextView content = dialogView.findViewById(R.id.dialog_edit);
        TextView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        TextView btn_comfirm = dialogView.findViewById(R.id.btn_comfirm);
        // Both button listeners capture this dialog instance so either one can dismiss it.
        final AlertDialog dialog = builder.create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录
                dialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                // Started through the fragment, so the result comes back to this fragment's
                // onActivityResult with request code 11.
                startActivityForResult(intent, 11);
            }
        });
        dialog.show();
        // The custom view is set on the dialog window after show(), so it replaces the layout the
        // AlertDialog installs when first shown.
        dialog.getWindow().setContentView(dialogView);
    }

    /**
     * 获得需要渲染的layout
     *
     * @param inflater 可以通过该参数new layout view
     * @return 返回值不能为空，否则Crash
     */
    @NonNull
    protected View getLayoutView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reached only when getLayoutResourceId returns 0 and the subclass has not overridden this
        // method.
        throw new IllegalStateException("un implements");
    }

    @LayoutRes
    protected int getLayoutResourceId(@Nullable Bundle savedInstanceState) {
        return 0;
    }

    protected View behindCreateView(@NonNull View root, @Nullable Bundle savedInstanceState) {
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and onViewCreated, so views looked up there are ready when
        // lazyInit runs.
        lazyInit();
    }

    protected void lazyInit() {
    }
}
