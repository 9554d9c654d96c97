/*
 * Shows address records in a RecyclerView, one item_address row each, with name, phone and one
 * address line. The caller passes the list to the constructor and may register a ClickInterface
 * through setOnclick. onBindViewHolder fills a holder and wires the row's ll_address container to
 * that callback with the bound position. The adapter keeps the caller's list reference, so changes
 * to the list show only after the adapter is notified.
 */
package tordaro.msunsoft.com.myapplication.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;

import java.util.List;

public class AdressAdapter extends RecyclerView.Adapter<AdressAdapter.MyViewHolder>{
     private Context mContext;
     private List<OrderInfor> mDatas;
     private ClickInterface clickInterface;
     private LayoutInflater inflater;
     public AdressAdapter(Context mContext,List<OrderInfor> mDatas)
     {
         this.mContext=mContext;
         this.mDatas=mDatas;
         inflater = LayoutInflater.from(mContext);
     }

    /**
     * Callback for row taps; it receives the tapped view and the position captured when the row
     * was bound.
     */
    public interface ClickInterface{
        void onItemClick(View view, int position);
    }
    /**
     * Each listener reads this field when clicked, so rows already bound pick up a new callback;
     * null makes taps do nothing.
     */
    public void setOnclick(ClickInterface clickInterface){
        this.clickInterface=clickInterface;
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        if (mDatas!=null){
            myViewHolder.ad_name.setText(mDatas.get(position).getUserName());
            myViewHolder.ad_phone.setText(mDatas.get(position).getTelNumber());
            // The four parts are joined with no separator: Zhejiang, Hangzhou, Xihu and No. 1 Road
            // give ZhejiangHangzhouXihuNo. 1 Road.
            myViewHolder.address.setText(mDatas.get(position).getProvinceName()+mDatas.get(position).getCityName()+mDatas.get(position).getCountyName()+mDatas.get(position).getDetailInfo());
           myViewHolder.ll_address.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if (clickInterface!=null) {
                       clickInterface.onItemClick(view, position);
                   }
               }
           });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view=inflater.inflate(R.layout.item_address,viewGroup,false);
        return  new MyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        private  TextView ad_name,ad_phone,address;
        private LinearLayout ll_address;
        public MyViewHolder(View itemView) {
            super(itemView);
            ad_name=itemView.findViewById(R.id.ad_name);
            ad_phone=itemView.findViewById(R.id.ad_phone);
            address=itemView.findViewById(R.id.address);
            ll_address=itemView.findViewById(R.id.ll_address);
        }
    }
}
