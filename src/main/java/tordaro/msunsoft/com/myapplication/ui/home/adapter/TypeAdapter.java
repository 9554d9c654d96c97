/*
 * Shows a list of type names and highlights one row with special colors and a special background.
 * The highlighted row is set by the caller through setCurrentItem and setClick, and neither method
 * refreshes the list, so the caller must notify the adapter afterwards. Row taps go to the
 * ClickInterface with the row's position.
 */
package tordaro.msunsoft.com.myapplication.ui.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.TypeModel;

import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The caller's list is stored as given, so changes to it appear after the next refresh.
     */
    private List<TypeModel> mDatas;
    private LayoutInflater inflater;
    /**
     * Index of the row to highlight; it is highlighted only while isClick is true, so with the
     * defaults no row is highlighted.
     */
    private int mCurrentItem = 0;
    private boolean isClick = false;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    private ClickInterface clickInterface;

    public TypeAdapter(Context mContext, List<TypeModel> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        if (mDatas != null) {
            holder.text.setText(mDatas.get(position).getName());
            // The listener keeps the position from bind time, so the reported position is right
            // only while the list has not changed since this row was bound.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickInterface != null){
                        clickInterface.onItemClick(v,position);
                    }
                }
            });
            // Both branches set color and background, so a recycled row never keeps the highlight
            // of the row it showed before.
            if(mCurrentItem == position && isClick) {
                holder.text.setTextColor(mContext.getResources().getColor(R.color.orange_more));
                holder.text.setBackground(mContext.getResources().getDrawable(R.drawable.bg_type));
            }else{
                holder.text.setTextColor(mContext.getResources().getColor(R.color.gray_shen));
                holder.text.setBackground(mContext.getResources().getDrawable(R.drawable.bg_type_normal));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
     }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_type, parent, false);
        return new MyViewHolder(view);
    }

    public void setCurrentItem(int position){
        this.mCurrentItem = position;
    }

    public void setClick(boolean isClick){
        this.isClick = isClick;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        public MyViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }

    //点击条目回调
    public interface ClickInterface {
        /**
         * Called with the tapped text view and the adapter position captured when the row was
         * bound.
         */
        void onItemClick(View v, int position);
    }
}
