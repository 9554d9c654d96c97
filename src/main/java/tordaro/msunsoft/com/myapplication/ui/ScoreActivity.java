/*
 * Shows the worker rating screen from GlobalVar.workerScore. The value is written into tv_score as
 * text and fed as the mark to four StarBars. All four bars are made non-clickable, so they only
 * display the score. The three per-category TextViews are looked up but given no text here, so
 * they show whatever the layout defines.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.View.StarBar;

/***
 * 评价界面
 */
public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_score;
    private TextView tv_quality_score;
    private TextView tv_attitude_score;
    private TextView tv_progress_score;
    private StarBar ratingBar_z;
    private StarBar ratingBar_t;
    private StarBar ratingBar_j;
    private float starMark;
    private StarBar ratingBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_score=findViewById(R.id.tv_score);
        // String.valueOf shows the score exactly as stored, while the star bars receive it as a
        // float.
        tv_score.setText(String.valueOf(GlobalVar.workerScore));
        tv_quality_score=findViewById(R.id.tv_quality_score);
        tv_attitude_score=findViewById(R.id.tv_attitude_score);
        tv_progress_score=findViewById(R.id.tv_progress_score);
        ratingBar=findViewById(R.id.ratingBar);
        ratingBar_z=findViewById(R.id.ratingBar_z);
        ratingBar_t=findViewById(R.id.ratingBar_t);
        ratingBar_j=findViewById(R.id.ratingBar_j);
        // Turning off clicks on every bar stops touch input from changing the mark shown. It also
        // keeps all four bars equal to the stored score.
        ratingBar.setClickAble(false);//设置不能点击
        // starMark is a float. The same value feeds ratingBar, ratingBar_z, ratingBar_t and
        // ratingBar_j alike.
        starMark = GlobalVar.workerScore;
        ratingBar.setStarMark(starMark);//设置StarBar分·数
        ratingBar_z.setClickAble(false);//设置不能点击
        ratingBar_z.setStarMark(starMark);//设置StarBar分·数
        ratingBar_t.setClickAble(false);//设置不能点击
        ratingBar_t.setStarMark(starMark);//设置StarBar分·数
        ratingBar_j.setClickAble(false);//设置不能点击
        ratingBar_j.setStarMark(starMark);//设置StarBar分·数

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
