/*
 * Binds CodeMarket goods to item_market cards in a RecyclerView: name, description, a points price
 * followed by a fixed points label, and a head image handed to Utils.makePictures by its file URL.
 * Both the "more" area and the exchange text forward taps to the single ClickInterface set with
 * setOnclick, passing the tapped view and the bound position, so the caller tells the actions
 * apart by view.
 */
package tordaro.msunsoft.com.myapplication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import tordaro.msunsoft.com.myapplication.model.CodeMarket;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MyViewHolder> {
    private Context mContext;
    private List<CodeMarket> mDatas;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnclick is called; taps are ignored while it is null.
     */
    private ClickInterface clickInterface;
    private Bitmap bitmap;

    public MarketAdapter(Context mContext, List<CodeMarket> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnclick(ClickInterface clickInterface){
        this.clickInterface = clickInterface;
    }
    public interface ClickInterface{
        public void onItemClick(View view, int position);
    }
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root's layout parameters are
        // resolved and RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_market,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Binding is skipped when the list is null; getHeadImg() must not be null since its file
        // URL is read directly.
        if(mDatas != null){
            holder.goodsName.setText(mDatas.get(position).getName());
            Utils.makePictures(mDatas.get(position).getHeadImg().getFileUrl(), holder.im_shangpinurl);
            holder.tv_goodMessgae.setText(mDatas.get(position).getExplainText());
            // The integral is shown with the fixed points suffix, e.g. 200 becomes "200积分".
            holder.tv_codes.setText(String.valueOf(mDatas.get(position).getIntegral()) + "积分");
            // Both listeners capture this bind's position and are replaced on each bind, so a
            // reused holder reports its current position.
            holder.ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickInterface != null){
                        clickInterface.onItemClick(view,position);
                    }
                }
            });
            holder.tv_duihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickInterface != null){
                        clickInterface.onItemClick(view,position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets content and
     * listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView im_shangpinurl;
        private TextView goodsName;
        private TextView tv_goodMessgae;
        private TextView tv_codes;
        private LinearLayout ll_more;
        private TextView tv_duihuan;

        public MyViewHolder(View view) {
            super(view);
            im_shangpinurl = view.findViewById(R.id.im_shangpinurl);
            goodsName = view.findViewById(R.id.goodsName);
            tv_goodMessgae = view.findViewById(R.id.tv_goodMessgae);
            tv_codes = view.findViewById(R.id.tv_codes);
            ll_more = view.findViewById(R.id.ll_more);
            tv_duihuan = view.findViewById(R.id.tv_duihuan);
        }
    }
}
