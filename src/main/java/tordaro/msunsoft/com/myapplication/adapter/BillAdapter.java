/*
 * Renders a list of orders as item_bill rows, choosing the action buttons from the order state and
 * the description lines from the order type or type name. onBindViewHolder runs separate passes
 * over one OrderInfor. The state pass sets the visibility, text and click listeners of tv_pay,
 * order_daipingjia and tv_daizhifu. The content passes then fill the title, three detail lines,
 * the wage label and the salary. Every clickable view reports to the one ClickInterface with the
 * same position, so the receiver must tell actions apart by the view it is handed.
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

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderInfor> mDatas;
    private ClickInterface clickInterface;
    private LayoutInflater inflater;


    public BillAdapter(Context mContext, List<OrderInfor> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Receives the clicked view (the row container, tv_daizhifu or tv_pay) and the position
     * captured at bind time.
     */
    public interface ClickInterface {
        void onItemClick(View view, int position);
    }

    /**
     * Listeners look this field up when clicked, so setting it later still reaches rows already
     * bound; null makes every click do nothing.
     */
    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int i) {
        // The string fields compared below have equals called on the value itself, so each must be
        // non-null whenever its branch is reached.
        if (!mDatas.isEmpty()) {
           // The whole row reports taps with the same position as the buttons.
           myViewHolder.ll_message.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if (clickInterface != null) {
                       clickInterface.onItemClick(view, i);
                   }
               }
           });
            // NEED_PAY hides both extra buttons. tv_daizhifu gets its 待支付 (awaiting payment) text
            // and a listener only when the comment state is N; otherwise it keeps what the layout
            // or an earlier bind left.
            if (mDatas.get(i).getOrderState().equals("NEED_PAY")) {
                myViewHolder.tv_pay.setVisibility(View.GONE);
                myViewHolder.order_daipingjia.setVisibility(View.GONE);
                //未评价
                if (mDatas.get(i).getCommentState().equals("N")) {
                    myViewHolder.tv_daizhifu.setText("待支付");
                    myViewHolder.tv_daizhifu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickInterface != null) {
                                clickInterface.onItemClick(view, i);
                            }
                        }
                    });
                }
            }else if (mDatas.get(i).getOrderState().equals("CREATED")){
                // CREATED always shows 关闭 (close) but makes it clickable only when the comment
                // state is N.
                myViewHolder.tv_pay.setVisibility(View.GONE);
                myViewHolder.order_daipingjia.setVisibility(View.GONE);
                myViewHolder.tv_daizhifu.setText("关闭");
                //未评价
                if (mDatas.get(i).getCommentState().equals("N")) {
                    myViewHolder.tv_daizhifu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickInterface != null) {
                                clickInterface.onItemClick(view, i);
                            }
                        }
                    });
                }
            }else if(mDatas.get(i).getOrderState().equals("GET")){
                    // An accepted order (GET) with one of the seven trade worker names offers 完成
                    // (complete); any other GET order offers 关闭 (close). The same list of names is
                    // checked again in the content pass below.
                    if (mDatas.get(i).getOrderTypeName().equals("木工")||mDatas.get(i).getOrderTypeName().equals("电工")||
                            mDatas.get(i).getOrderTypeName().equals("瓦工")||mDatas.get(i).getOrderTypeName().equals("清理工")||
                            mDatas.get(i).getOrderTypeName().equals("搬运工")||mDatas.get(i).getOrderTypeName().equals("小工")||
                            mDatas.get(i).getOrderTypeName().equals("水工")){
                        myViewHolder.tv_pay.setVisibility(View.GONE);
                        myViewHolder.order_daipingjia.setVisibility(View.GONE);
                        myViewHolder.tv_daizhifu.setText("完成");
                        if (mDatas.get(i).getCommentState().equals("N")) {
                            myViewHolder.tv_daizhifu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (clickInterface != null) {
                                        clickInterface.onItemClick(view, i);
                                    }
                                }
                            });
                        }
                    }else {
                        //已领取
                    myViewHolder.tv_pay.setVisibility(View.GONE);
                    myViewHolder.order_daipingjia.setVisibility(View.GONE);
                    myViewHolder.tv_daizhifu.setText("关闭");
                    if (mDatas.get(i).getCommentState().equals("N")) {
                        myViewHolder.tv_daizhifu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (clickInterface != null) {
                                    clickInterface.onItemClick(view, i);
                                }
                            }
                        });
                    }
                }
            }else if (mDatas.get(i).getOrderState().equals("FINISH")) {
                //已完成
                myViewHolder.tv_pay.setVisibility(View.VISIBLE);
                myViewHolder.order_daipingjia.setVisibility(View.VISIBLE);
                // A finished order shows both tv_pay and order_daipingjia. With comment state N
                // the buttons read 投诉 (complain) and 去评价 (go review). Otherwise order_daipingjia
                // is hidden again and tv_daizhifu reads 已评价 (reviewed). Both buttons get listeners
                // in either case.
                if (mDatas.get(i).getCommentState().equals("N")) {
                    myViewHolder.tv_daizhifu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickInterface != null) {
                                clickInterface.onItemClick(view, i);
                            }
                        }
                    });
                    myViewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickInterface != null) {
                                clickInterface.onItemClick(view, i);
                            }
                        }
                    });
                    myViewHolder.tv_pay.setText("投诉");
                    myViewHolder.tv_daizhifu.setText("去评价");
                } else {
                    myViewHolder.tv_daizhifu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickInterface != null) {
                                clickInterface.onItemClick(view, i);
                            }
                        }
                    });
                    myViewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickInterface != null) {
                                clickInterface.onItemClick(view, i);
                            }
                        }
                    });
                    myViewHolder.order_daipingjia.setVisibility(View.GONE);
                    myViewHolder.tv_pay.setText("投诉");
                    myViewHolder.tv_daizhifu.setText("已评价");

                }
            } else if (mDatas.get(i).getOrderState().equals("CLOSED")) {
                //已关闭
                myViewHolder.order_daipingjia.setVisibility(View.GONE);
                // A CLOSED order shows only the 已关闭 (closed) label and gets no listener in this
                // pass. An order state outside the five listed leaves all three buttons untouched.
                myViewHolder.tv_pay.setVisibility(View.GONE);
                myViewHolder.tv_daizhifu.setText("已关闭");
            }
            // Errand orders fill their lines from the order type code. Express pickup shows pickup
            // place, destination and pickup time. Purchase shows goods name, delivery address and
            // delivery time. Both are labelled as an errand fee.
            if (mDatas.get(i).getOrderType().equals("WAY_EXPRESS")) {
                myViewHolder.order_title.setText(mDatas.get(i).getOrderTypeName());
                myViewHolder.tv_one.setText("取件位置：" + mDatas.get(i).getFromAddress());
                myViewHolder.tv_two.setText("收获位置：" + mDatas.get(i).getToAddress());
                myViewHolder.tv_three.setText("取件时间：" + mDatas.get(i).getGetGoodsTime());
                myViewHolder.tv_rixin.setText("跑腿费用：");
                // String.valueOf gives the salary's default text, with no currency sign or
                // rounding.
                myViewHolder.tv_sum.setText(String.valueOf(mDatas.get(i).getSalary()));
            } else if (mDatas.get(i).getOrderType().equals("WAY_BUY")) {
                myViewHolder.order_title.setText(mDatas.get(i).getOrderTypeName());
                myViewHolder.tv_one.setText("物品名称：" + mDatas.get(i).getGoodsName());
                myViewHolder.tv_two.setText("收货位置：" + mDatas.get(i).getAddress());
                myViewHolder.tv_three.setText("配送时间：" + mDatas.get(i).getReceivingTime());
                myViewHolder.tv_rixin.setText("跑腿费用：");
                myViewHolder.tv_sum.setText(String.valueOf(mDatas.get(i).getSalary()));
            }
            // This pass runs after the errand pass and keys on the type name, so when a name below
            // matches, its texts replace any the errand pass set. For 水 or 电, the second line
            // reads as finishing before the workEnd value. Material type N means materials not
            // included; any other value means included.
            if (mDatas.get(i).getOrderTypeName().equals("水")||mDatas.get(i).getOrderTypeName().equals("电")) {
                myViewHolder.order_title.setText(mDatas.get(i).getOrderTypeName());
                myViewHolder.tv_one.setText("位置：" + mDatas.get(i).getAddress());
                myViewHolder.tv_two.setText("时间：" + mDatas.get(i).getWorkEnd()+"前完工");
                if(mDatas.get(i).getMaterialType().equals("N")){
                    myViewHolder.tv_three.setText("类型：不包料");
                }else {
                    myViewHolder.tv_three.setText("类型：包料");
                }
                myViewHolder.tv_rixin.setText("日薪：");
                myViewHolder.tv_sum.setText(String.valueOf(mDatas.get(i).getSalary()));
            }else if(mDatas.get(i).getOrderTypeName().equals("传单")||mDatas.get(i).getOrderTypeName().equals("服务员")||
                    mDatas.get(i).getOrderTypeName().equals("商演")){
                // Flyer, waiter and performance jobs are labelled part-time (兼职).
                myViewHolder.order_title.setText(mDatas.get(i).getOrderTypeName());
                myViewHolder.tv_one.setText("位置：" + mDatas.get(i).getAddress());
                myViewHolder.tv_two.setText("时间：" + mDatas.get(i).getWorkEnd()+"前完工");
                myViewHolder.tv_three.setText("类型：兼职");
                myViewHolder.tv_rixin.setText("日薪：");
                myViewHolder.tv_sum.setText(String.valueOf(mDatas.get(i).getSalary()));
            }else if(mDatas.get(i).getOrderTypeName().equals("清洗家电")||mDatas.get(i).getOrderTypeName().equals("打扫卫生")){
                // Appliance washing and cleaning jobs are labelled 保洁 (cleaning).
                myViewHolder.order_title.setText(mDatas.get(i).getOrderTypeName());
                myViewHolder.tv_one.setText("位置：" + mDatas.get(i).getAddress());
                myViewHolder.tv_two.setText("时间：" + mDatas.get(i).getWorkEnd()+"前完工");
                myViewHolder.tv_three.setText("类型：保洁");
                myViewHolder.tv_rixin.setText("日薪：");
                myViewHolder.tv_sum.setText(String.valueOf(mDatas.get(i).getSalary()));
            }else if(mDatas.get(i).getOrderTypeName().equals("木工")||mDatas.get(i).getOrderTypeName().equals("电工")||
                        mDatas.get(i).getOrderTypeName().equals("瓦工")||mDatas.get(i).getOrderTypeName().equals("清理工")||
                        mDatas.get(i).getOrderTypeName().equals("搬运工")||mDatas.get(i).getOrderTypeName().equals("小工")||
                        mDatas.get(i).getOrderTypeName().equals("水工")){
                // For the seven trade worker names, skill grade Z labels the worker 壮工 (labourer)
                // and any other grade 技工 (skilled).
                myViewHolder.order_title.setText(mDatas.get(i).getOrderTypeName());
                    myViewHolder.tv_one.setText("位置：" + mDatas.get(i).getAddress());
                    myViewHolder.tv_two.setText("时间：" + mDatas.get(i).getWorkEnd()+"前完工");
                    if (mDatas.get(i).getSkillGrade().equals("Z")){
                        myViewHolder.tv_three.setText("类型：壮工");
                    }else {
                        myViewHolder.tv_three.setText("类型：技工");
                    }
                myViewHolder.tv_rixin.setText("日薪：");
                myViewHolder.tv_sum.setText(String.valueOf(mDatas.get(i).getSalary()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list must not be null.
        return mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_bill, viewGroup, false);
        return new MyViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        // One view type per position means RecyclerView pools holders separately for each index. A
        // holder is rebound only to its own position and never shows button state left from
        // another index.
        return position;
    }

    /**
     * Looks up the nine text views and the row container once per inflated row; bind code then
     * only sets text, visibility and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_one, tv_two, tv_three, tv_rixin, order_title, tv_sum, tv_daizhifu, tv_pay,order_daipingjia;
        private LinearLayout ll_message;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_one = itemView.findViewById(R.id.tv_one);
            ll_message = itemView.findViewById(R.id.ll_message);
            tv_two = itemView.findViewById(R.id.tv_two);
            tv_three = itemView.findViewById(R.id.tv_three);
            tv_rixin = itemView.findViewById(R.id.tv_rixin);
            order_title = itemView.findViewById(R.id.order_title);
            tv_sum = itemView.findViewById(R.id.tv_sum);
            tv_daizhifu = itemView.findViewById(R.id.tv_daizhifu);
            tv_pay = itemView.findViewById(R.id.tv_pay);
            order_daipingjia = itemView.findViewById(R.id.order_daipingjia);
        }
    }
}
