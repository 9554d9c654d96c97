/*
 * Binds OrderInfor entries to item_grab cards in a RecyclerView. The title, three detail lines and
 * salary are chosen by order type: "WAY_EXPRESS" and "WAY_BUY" are matched on getOrderType(),
 * every other case on getOrderTypeName() against fixed groups of names. Distance is shown in
 * kilometres or metres depending on its size. Both the detail link and the grab button forward
 * taps to the one ClickInterface set through setOnclick, passing the tapped view and position so
 * the caller can tell the two actions apart.
 */
package tordaro.msunsoft.com.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;

import java.text.DecimalFormat;
import java.util.List;

public class GrabAdapter extends RecyclerView.Adapter<GrabAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderInfor> mDatas;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnclick is called; taps are ignored while it is null.
     */
    private ClickInterface clickInterface;

    public GrabAdapter(Context mContext, List<OrderInfor> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Works whether called before or after binding, because each listener reads the field at click
     * time.
     */
    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // All binding is skipped when the list is null.
        if (mDatas != null) {
            // Branches are tested in order and the first match wins, so getOrderType() is checked
            // before any name test; getOrderType() and getOrderTypeName() must not be null. The
            // two errand types set the rixin caption and show pickup or purchase details instead
            // of address and creation time.
            if (mDatas.get(position).getOrderType().equals("WAY_EXPRESS")) {
                holder.tv_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_first.setText("取件位置：" + mDatas.get(position).getFromAddress());
                holder.tv_second.setText("收货位置：" + mDatas.get(position).getToAddress());
                holder.tv_third.setText("取件时间：" + mDatas.get(position).getGetGoodsTime());
                holder.rixin.setText("跑腿费用：");
                holder.tv_salary.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            } else if (mDatas.get(position).getOrderType().equals("WAY_BUY")) {
                holder.tv_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_first.setText("物品名称：" + mDatas.get(position).getGoodsName());
                holder.tv_second.setText("收货位置：" + mDatas.get(position).getAddress());
                holder.tv_third.setText("配货时间：" + mDatas.get(position).getReceivingTime());
                holder.rixin.setText("跑腿费用：");
                holder.tv_salary.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            } else if (mDatas.get(position).getOrderTypeName().equals("水") || mDatas.get(position).getOrderTypeName().equals("电")) {
                holder.tv_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_first.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_second.setText("时间：" + mDatas.get(position).getCreateTime());
                holder.tv_salary.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
                if (mDatas.get(position).getMaterialType().equals("N")) {
                    holder.tv_third.setText("类型：不包料");
                } else {
                    holder.tv_third.setText("类型：包料");
                }
            } else if (mDatas.get(position).getOrderTypeName().equals("传单") || mDatas.get(position).getOrderTypeName().equals("服务员") || mDatas.get(position).getOrderTypeName().equals("商演")) {
                holder.tv_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_first.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_second.setText("时间：" + mDatas.get(position).getCreateTime());
                holder.tv_salary.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
                holder.tv_third.setText("类型：兼职");
            } else if (mDatas.get(position).getOrderTypeName().equals("清洗家电") || mDatas.get(position).getOrderTypeName().equals("打扫卫生")) {
                holder.tv_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_first.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_second.setText("时间：" + mDatas.get(position).getCreateTime());
                holder.tv_salary.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
                holder.tv_third.setText("类型：保洁");
            } else if (mDatas.get(position).getOrderTypeName().equals("木工") || mDatas.get(position).getOrderTypeName().equals("电工") || mDatas.get(position).getOrderTypeName().equals("瓦工")||mDatas.get(position).getOrderTypeName().equals("清理工") || mDatas.get(position).getOrderTypeName().equals("小工") || mDatas.get(position).getOrderTypeName().equals("搬运工")|| mDatas.get(position).getOrderTypeName().equals("水工")) {
                holder.tv_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_first.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_second.setText("时间：" + mDatas.get(position).getCreateTime());
                holder.tv_salary.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
                if ( mDatas.get(position).getSkillGrade().equals("Z")) {
                    holder.tv_third.setText("类型：壮工");
                } else {
                    holder.tv_third.setText("类型：技工");
                }
            }
            // Distance is divided by 1000 in double arithmetic and must exceed 1 to switch units:
            // 2500 gives 2.5 and shows "2.50" kilometres, while exactly 1000 gives 1, not greater,
            // and shows "1000.00" metres.
            if((mDatas.get(position).getDistance()/1000)>1){
                Double d = mDatas.get(position).getDistance()/1000;
                // The pattern "0.00" always prints two decimals, e.g. 800 becomes "800.00".
                DecimalFormat df = new DecimalFormat("0.00");
                holder.tv_distance.setText("距您:"+df.format(d)+"公里");
            }else{
                Double d = mDatas.get(position).getDistance();
                DecimalFormat df = new DecimalFormat("0.00");
                holder.tv_distance.setText("距您:"+df.format(d)+"米");
            }


            // Both listeners capture this bind's position and are replaced on each bind, so a
            // reused holder reports its current position.
            holder.tv_go_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickInterface != null) {
                        clickInterface.onItemClick(view, position);
                    }
                }
            });
            holder.btn_rob_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickInterface != null) {
                        clickInterface.onItemClick(view, position);
                    }
                }
            });

        }
    }

    /**
     * The clicked view is passed along so the caller can compare its id with tv_go_detail or
     * btn_rob_order.
     */
    public interface ClickInterface {
        public void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root's layout parameters are
        // resolved and RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_grab, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets text and
     * listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView rixin;
        private TextView tv_go_detail;
        private TextView tv_title;
        private TextView tv_salary;
        private TextView tv_first;
        private TextView tv_second;
        private TextView tv_third;
        private TextView tv_distance;
        private Button btn_rob_order;

        public MyViewHolder(View view) {
            super(view);
            rixin = view.findViewById(R.id.rixin);
            tv_go_detail = view.findViewById(R.id.tv_go_detail);
            tv_title = view.findViewById(R.id.tv_title);
            tv_first = view.findViewById(R.id.tv_first);
            tv_second = view.findViewById(R.id.tv_second);
            tv_third = view.findViewById(R.id.tv_third);
            tv_salary = view.findViewById(R.id.tv_salary);
            tv_distance = view.findViewById(R.id.tv_distance);
            btn_rob_order = view.findViewById(R.id.btn_rob_order);

        }
    }

    /**
     * Returns the position itself, so each position is its own view type and a holder is reused
     * only for the same position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

}
