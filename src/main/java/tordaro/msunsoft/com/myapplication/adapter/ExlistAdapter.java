/*
 * Lists exchange records from MyMarket items as item_exlist rows. Each row shows creation time,
 * goods name, quantity, points total and an image loaded from the head URL. Tapping a row's
 * ll_message container opens DingdanMessageActivity directly, passing the record's details as
 * intent extras.
 */
package tordaro.msunsoft.com.myapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.Utils;
import tordaro.msunsoft.com.myapplication.model.MyMarket;
import tordaro.msunsoft.com.myapplication.ui.DingdanMessageActivity;

import java.util.List;

public class ExlistAdapter extends RecyclerView.Adapter<ExlistAdapter.MyViewHolder>{
    private Context mContext;
    private List<MyMarket> mDatas;
    private ClickInterface clickInterface;
    private LayoutInflater inflater;


    public ExlistAdapter(Context mContext, List<MyMarket> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    public interface ClickInterface {
        void onItemClick(View view, int position);
    }

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        if (mDatas!=null){
        myViewHolder.ex_time.setText(mDatas.get(position).getCreateTime());
            myViewHolder.ex_goodsName.setText(mDatas.get(position).getGoodsname());
            // The quantity and points total are cut at the first '.', so their text must contain
            // one: a value printed as 3.0 becomes x3, and 120.0 becomes 120.
            String nums=String.valueOf(mDatas.get(position).getGoodsNumber());
            myViewHolder.ex_amount.setText("x"+nums.substring(0,nums.indexOf(".")));
            String integralSum=String.valueOf(mDatas.get(position).getIntegralSum());
            myViewHolder.ex_heji_amount.setText(integralSum.substring(0,integralSum.indexOf(".")));
            // Utils.makePictures is handed the head URL and the image view to fill.
            Utils.makePictures(mDatas.get(position).getHeadurl(),myViewHolder.ex_headurl);
            // The extras are read from the list when the row is tapped, not at bind time. They
            // reflect the list's contents at that moment, at the position captured when binding.
            myViewHolder.ll_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mContext,DingdanMessageActivity.class);
                    intent.putExtra("name",mDatas.get(position).getLinkman());
                    intent.putExtra("phone",mDatas.get(position).getPhone());
                    intent.putExtra("address",mDatas.get(position).getAddress());
                    intent.putExtra("headurl",mDatas.get(position).getHeadurl());
                    intent.putExtra("goodsname",mDatas.get(position).getGoodsname());
                    // zonge and shijizhifu both carry the points total, and dingdanqudao carries
                    // the modifyBy value; the receiving side must use these same keys.
                    intent.putExtra("number",mDatas.get(position).getGoodsNumber());
                    intent.putExtra("zonge",mDatas.get(position).getIntegralSum());
                    intent.putExtra("shijizhifu",mDatas.get(position).getIntegralSum());
                    intent.putExtra("dingdanqudao",mDatas.get(position).getModifyBy());
                    intent.putExtra("dingdancode",mDatas.get(position).getCode());
                    intent.putExtra("time",mDatas.get(position).getCreateTime());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list must not be null even though binding checks
        // it.
        return mDatas.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view=inflater.inflate(R.layout.item_exlist,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // Each position is its own view type, so holders are reused only at their own index.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView ex_time,ex_goodsName,ex_codes,ex_amount,ex_heji_amount;
        private ImageView ex_headurl;
        private LinearLayout ll_message;

        public MyViewHolder(View itemView) {
            super(itemView);
            ex_time=itemView.findViewById(R.id.ex_time);
            ex_goodsName=itemView.findViewById(R.id.ex_goodsName);
            ex_codes=itemView.findViewById(R.id.ex_codes);
            ex_headurl=itemView.findViewById(R.id.ex_headurl);
            ex_amount=itemView.findViewById(R.id.ex_amount);
            ex_heji_amount=itemView.findViewById(R.id.ex_heji_amount);
            ll_message=itemView.findViewById(R.id.ll_message);
        }
    }
}
