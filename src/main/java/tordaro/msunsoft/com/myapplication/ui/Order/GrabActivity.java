/*
 * Shows one order's details, passed in through the launching Intent, and lets the worker bid for
 * it. onCreate inflates the layout and calls init, which binds the views, reads the orderId and
 * orderType extras, wires the grab button and copies text extras into the text views. Pressing the
 * button calls qiangdan, which posts the id and type as JSON through Utils.postTokenResult. Its
 * callback reads the response's success flag, shows a toast, and hides the button when the bid is
 * accepted.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabActivity extends BaseActivity{

    private TextView tv_zero,tv_first,tv_second,tv_third,tv_four,tv_sum,tv_discrpition;
    private Button btn_grab;
    private ImageView iv_back;
    /**
     * Kept so the anonymous click listener and HTTP callback can show toasts and send the request
     * with this activity.
     */
    private Context context;
    /**
     * Both come from Intent extras in init and are sent unchanged as the bid request's fields.
     */
    private String orderId,orderType;
    /**
     * Filled from the "zero" extra and checked against fixed category names when orderType matches
     * neither order type.
     */
    private String orderTypeName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before init, since the button listener created there uses it once clicked.
        context=this;
        setContentView(R.layout.activity_grabmessage);
        init();


    }
    /*
    * 控件初始化
    * */
    public void init(){
       tv_zero= findViewById(R.id.tv_zero);
        tv_first= findViewById(R.id.tv_first);
        tv_second= findViewById(R.id.tv_second);
        tv_third= findViewById(R.id.tv_third);
        tv_four= findViewById(R.id.tv_four);
        tv_sum= findViewById(R.id.tv_sum);
        btn_grab= findViewById(R.id.btn_grab);
        iv_back= findViewById(R.id.iv_back);
        tv_discrpition= findViewById(R.id.tv_discrpition);
        // orderType is compared with equals a few lines below, so the launching Intent has to
        // supply it.
        orderType=getIntent().getStringExtra("orderType");
        orderId=getIntent().getStringExtra("orderId");
        //抢单
        btn_grab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the fields as they were read from the Intent in init.
                qiangdan(orderId,orderType);
            }
        });



        // The "zero" extra serves both as the category name tested below and as the text of the
        // first view.
        orderTypeName=getIntent().getStringExtra("zero");
        // Every branch fills the same seven views from the same keys ("fourth" for tv_four,
        // "discription" for the description). An orderType and name that match no branch leave the
        // views with their layout text.
        if(orderType.equals("WAY_EXPRESS")){

            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("discription"));

        }else if(orderType.equals("WAY_BUY")){

            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("discription"));

        }else if(orderTypeName.equals("水")||orderTypeName.equals("电")||orderTypeName.equals("清洗家电")||orderTypeName.equals("传单")||orderTypeName.equals("打扫卫生")||orderTypeName.equals("服务员")||orderTypeName.equals("商演")){
            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("discription"));

        }else if( orderTypeName.equals("电工")||orderTypeName.equals("瓦工")||orderTypeName.equals("搬运工")||orderTypeName.equals("木工")||orderTypeName.equals("清理工")||orderTypeName.equals("水工")||orderTypeName.equals("小工")){

            tv_zero.setText(getIntent().getStringExtra("zero"));
            tv_first.setText(getIntent().getStringExtra("first"));
            tv_second.setText(getIntent().getStringExtra("second"));
            tv_third.setText(getIntent().getStringExtra("third"));
            tv_four.setText(getIntent().getStringExtra("fourth"));
            tv_sum.setText(getIntent().getStringExtra("sum"));
            tv_discrpition.setText(getIntent().getStringExtra("discription"));
        }

    }
    /*
    * 用户抢单
    * */
   public  void qiangdan(String orderId, String orderType){
       // The bid endpoint path is appended to the shared base URL.
       String url= GlobalVar.httpUrl+"order/common/worker/bid";
       JSONObject jsonObject=new JSONObject();
       try {
           jsonObject.put("orderId",orderId);
           jsonObject.put("orderType",orderType);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       Utils.postTokenResult(context, url, jsonObject.toString(), new HttpInterFace.HttpCallBack() {
           @Override
           public void onSuccess(String result) {
               // The raw response is logged under the tag "errors" whether the bid succeeded or
               // not.
               Log.e("errors",String.valueOf(result));
               if(result!=null){
                   try {
                       JSONObject jsonObject=new JSONObject(result);
                       // getBoolean throws JSONException when "success" is missing or not a
                       // boolean. The catch below then only prints it, so no toast appears.
                       if(jsonObject.getBoolean("success")){
                           Toast.makeText(context,"抢单成功", Toast.LENGTH_LONG).show();

                           // Hiding the button stops a second bid on the same order from this
                           // screen.
                           btn_grab.setVisibility(View.GONE);

                       }else{
                           Toast.makeText(context,"抢单失败", Toast.LENGTH_LONG).show();
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }

               }
           }

           // onFailure, onCancelled, onLoading and onStart are empty, so only a response delivered
           // to onSuccess changes the screen.
           @Override
           public void onFailure(HttpException e, String s) {

           }

           @Override
           public void onCancelled() {

           }

           @Override
           public void onLoading(long total, long current, boolean isUploading) {

           }

           @Override
           public void onStart() {

           }
       });

   }


}
