/*
 * Binds a list of OrderInfor records to rows of the item_ordertaking layout for a RecyclerView.
 * onCreateViewHolder inflates a row and MyViewHolder caches its views; onBindViewHolder then sets
 * the two action buttons from the order state and the title and three detail lines from the order
 * type and type name. Every clickable view in a row forwards to the single ClickInterface set
 * through setOnclick, passing the tapped view and the row position, so the receiver tells the
 * buttons apart by the view. returnBitMap and DownLoadTask fetch a bitmap over HTTP and are not
 * called by the binding code.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
    private Context mContext;//上下文
    /**
     * Held by reference, not copied, so getItemCount and every bind read the caller's list
     * directly; after changing it, the usual RecyclerView notify call is needed for rows to
     * redraw.
     */
    private List<OrderInfor> mDatas;//订单对象
    /**
     * Built once in the constructor from mContext and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * Null until setOnclick is called; each row listener reads it at click time, so taps before
     * that are dropped instead of failing.
     */
    private ClickInterface clickInterface;

    //获取接口
    public interface ClickInterface {
        /**
         * view is the tapped widget (the message area or one of the two buttons), so implementers
         * branch on its id; position is the adapter position captured when the row was bound.
         */
        void onItemClick(View view, int position);
    }

    //点击事件
    public void setOnclick(ClickInterface clickInterface) {
        // Can be called before or after rows are bound, since the listeners look this field up
        // when clicked, not when they are created.
        this.clickInterface = clickInterface;

    }

    //构造方法
    public MyRecyclerAdapter(Context context, List<OrderInfor> orderInfors) {
        this.mContext = context;
        this.mDatas = orderInfors;
        //初始化加载器
        inflater = LayoutInflater.from(this.mContext);
    }

    //创建新的View,被LayoutManager调用
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's root LayoutParams be applied.
        View view = inflater.inflate(R.layout.item_ordertaking, parent, false);
        return new MyViewHolder(view);
    }

    //将数据绑定在控件上，被LayoutManger调用
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // getOrderState, getOrderType and getOrderTypeName are compared with equals, so each must
        // be non-null for every bound row or binding throws NullPointerException; getCommentState,
        // getMaterialType and getSkillGrade must likewise be non-null when their branch runs.
        if (!mDatas.isEmpty()) {
            //点击跳转item
            holder.ll_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickInterface == null) {
                        return;
                    } else {
                        // Reports the position captured when this row was last bound, not one
                        // looked up at tap time.
                        clickInterface.onItemClick(v, position);
                    }
                }
            });
            //订单已放弃
            if (mDatas.get(position).getOrderState().equals("GIVE_UP")) {
                //没有待评价
                holder.order_daipingjia.setVisibility(View.GONE);
                // For GIVE_UP only tv_give stays visible, labelled 已放弃, and it still forwards taps
                // to the callback.
                holder.tv_item_finish.setVisibility(View.GONE);
                holder.tv_give.setText("已放弃");
                //放弃订单点击事件
                holder.tv_give.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickInterface == null) {
                            return;
                        } else {
                            clickInterface.onItemClick(v, position);
                        }
                    }
                });
            } else if (mDatas.get(position).getOrderState().equals("GET")) {
                //没有待评价
                holder.order_daipingjia.setVisibility(View.GONE);
                //点击完成订单
                holder.tv_item_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickInterface == null) {
                            return;
                        } else {
                            clickInterface.onItemClick(v, position);
                        }
                    }
                });
                //点击放弃订单
                holder.tv_give.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickInterface == null) {
                            return;
                        } else {
                            clickInterface.onItemClick(v, position);
                        }
                    }
                });
                // GET state keeps both buttons with 完成 and 放弃, each forwarding taps with this
                // position.
                holder.tv_item_finish.setText("完成");
                holder.tv_give.setText("放弃");
            } else if (mDatas.get(position).getOrderState().equals("FINISH")) {
                // FINISH splits on getCommentState: N shows the order_daipingjia marker with 投诉
                // and 去评价, and any other value hides the marker and shows 投诉 and 已评价; both buttons
                // forward taps in either case.
                if (mDatas.get(position).getCommentState().equals("N")) {//待评价
                    holder.order_daipingjia.setVisibility(View.VISIBLE);
                    //投诉
                    holder.tv_item_finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickInterface == null) {
                                return;
                            } else {
                                clickInterface.onItemClick(v, position);
                            }
                        }
                    });
                    //去评价点击事件
                    holder.tv_give.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickInterface == null) {
                                return;
                            } else {
                                clickInterface.onItemClick(v, position);
                            }
                        }
                    });
                    holder.tv_item_finish.setText("投诉");
                    holder.tv_give.setText("去评价");
                } else {
                    holder.tv_item_finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickInterface == null) {
                                return;
                            } else {
                                clickInterface.onItemClick(v, position);
                            }
                        }
                    });
                    holder.tv_give.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickInterface == null) {
                                return;
                            } else {
                                clickInterface.onItemClick(v, position);
                            }
                        }
                    });
                    //已评价
                    holder.order_daipingjia.setVisibility(View.GONE);
                    holder.tv_item_finish.setText("投诉");
                    holder.tv_give.setText("已评价");
                }
            } else if (mDatas.get(position).getOrderState().equals("CLOSED")) {
                // CLOSED hides the marker and the finish button and shows 已关闭 on tv_give; a state
                // other than these four leaves the buttons as the layout set them.
                holder.order_daipingjia.setVisibility(View.GONE);
                holder.tv_item_finish.setVisibility(View.GONE);
                holder.tv_give.setText("已关闭");
                holder.tv_give.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickInterface == null) {
                            return;
                        } else {
                            clickInterface.onItemClick(v, position);
                        }
                    }
                });
            }
            // Detail texts first follow getOrderType: WAY_EXPRESS shows pickup place, destination
            // and pickup time, WAY_BUY shows goods name, delivery address and delivery time, and
            // both show the worker salary as the fee.
            if (mDatas.get(position).getOrderType().equals("WAY_EXPRESS")) {
                holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_one.setText("取件位置：" + mDatas.get(position).getFromAddress());
                holder.tv_two.setText("收获位置：" + mDatas.get(position).getToAddress());
                holder.tv_three.setText("取件时间：" + mDatas.get(position).getGetGoodsTime());
                holder.tv_rixin.setText("跑腿费用：");
                // String.valueOf prints the salary as is, so a value of 15 shows as "15" with no
                // unit or formatting.
                holder.tv_sum.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            } else if (mDatas.get(position).getOrderType().equals("WAY_BUY")) {

                holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                // 物品名字
                holder.tv_one.setText("物品名称：" + mDatas.get(position).getGoodsName());
                //收货位置
                holder.tv_two.setText("收货位置：" + mDatas.get(position).getAddress());
                //时间
                holder.tv_three.setText("配送时间：" + mDatas.get(position).getReceivingTime());
                //金额  跑腿费用
                holder.tv_rixin.setText("跑腿费用：");

                holder.tv_sum.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            }
            // This chain runs after the order-type block, so when the type name matches a group
            // here its texts overwrite those set above. Every group shows getAddress and a
            // deadline from getWorkEnd: a work end of X becomes 时间：X前完工. tv_rixin switches to 日薪
            // for these groups.
            if (mDatas.get(position).getOrderTypeName().equals("水") || mDatas.get(position).getOrderTypeName().equals("电")) {
                holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_one.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_two.setText("时间：" + mDatas.get(position).getWorkEnd() + "前完工");
                holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                // Material type N gives 不包料; any other value gives 包料.
                if (mDatas.get(position).getMaterialType().equals("N")) {
                    holder.tv_three.setText("类型：不包料");
                } else {
                    holder.tv_three.setText("类型：包料");
                }
                holder.tv_rixin.setText("日薪：");
                holder.tv_sum.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            } else if (mDatas.get(position).getOrderTypeName().equals("传单") || mDatas.get(position).getOrderTypeName().equals("服务员") || mDatas.get(position).getOrderTypeName().equals("商演")) {
                holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_one.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_two.setText("时间：" + mDatas.get(position).getWorkEnd() + "前完工");
                // These three names share the fixed type text 兼职.
                holder.tv_three.setText("类型：兼职");
                holder.tv_rixin.setText("日薪：");
                holder.tv_sum.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            } else if (mDatas.get(position).getOrderTypeName().equals("清洗家电") || mDatas.get(position).getOrderTypeName().equals("打扫卫生")) {
                holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                holder.tv_one.setText("位置：" + mDatas.get(position).getAddress());
                holder.tv_two.setText("时间：" + mDatas.get(position).getWorkEnd() + "前完工");
                // These two names share the fixed type text 保洁.
                holder.tv_three.setText("类型：保洁");
                holder.tv_rixin.setText("日薪：");
                holder.tv_sum.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
            } else {
                // Seven trade names form the last group; a type name found in no group keeps the
                // texts from the order-type block, or the layout's texts for other order types.
                if (mDatas.get(position).getOrderTypeName().equals("木工") || mDatas.get(position).getOrderTypeName().equals("电工") || mDatas.get(position).getOrderTypeName().equals("瓦工") || mDatas.get(position).getOrderTypeName().equals("清理工") || mDatas.get(position).getOrderTypeName().equals("搬运工") || mDatas.get(position).getOrderTypeName().equals("小工") || mDatas.get(position).getOrderTypeName().equals("水工")) {
                    holder.order_title.setText(mDatas.get(position).getOrderTypeName());
                    holder.tv_one.setText("位置：" + mDatas.get(position).getAddress());
                    holder.tv_two.setText("时间：" + mDatas.get(position).getWorkEnd() + "前完工");
                    // Skill grade Z gives 壮工; any other value gives 技工.
                    if (mDatas.get(position).getSkillGrade().equals("Z")) {
                        holder.tv_three.setText("类型：壮工");
                    } else {
                        holder.tv_three.setText("类型：技工");
                    }
                    holder.tv_rixin.setText("日薪：");
                    holder.tv_sum.setText(String.valueOf(mDatas.get(position).getWorkerSalary()));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is only reused for the same
        // position, so GONE visibility set for one order is never carried to another order's row;
        // the cost is that rows share no recycled views.
        return position;
    }

    @Override
    public int getItemCount() {
        //覆写方法返回将要加载多少项
        return mDatas.size();
    }
    /**
     * Looks up the row's widgets once at creation so each bind does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_one, tv_two, tv_three, tv_rixin, tv_give, order_title, tv_item_finish;
        private TextView tv_sum;
        private TextView order_daipingjia;
        private LinearLayout ll_message;

        public MyViewHolder(View itemView) {
            super(itemView);
            //通过itemView拿到item的控件
            tv_one = itemView.findViewById(R.id.tv_one);
            ll_message = itemView.findViewById(R.id.ll_message);
            order_daipingjia = itemView.findViewById(R.id.order_daipingjia);
            tv_item_finish = itemView.findViewById(R.id.tv_item_finish);
            tv_give = itemView.findViewById(R.id.tv_give);
            tv_two = itemView.findViewById(R.id.tv_two);
            tv_three = itemView.findViewById(R.id.tv_three);
            tv_rixin = itemView.findViewById(R.id.tv_rixin);
            order_title = itemView.findViewById(R.id.order_title);
            tv_sum = itemView.findViewById(R.id.tv_sum);
        }
    }

    /**
     * Downloads and decodes synchronously on the calling thread, so it must not run on the Android
     * main thread, where network access throws. Returns null for a malformed URL, when the request
     * fails before decoding, or when BitmapFactory cannot decode the data.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Runs the same download on a background thread and sets the result on the given ImageView
     * back on the main thread; as with any AsyncTask, an instance can be executed only once, with
     * the URL as the first argument.
     */
    class DownLoadTask extends AsyncTask<String, Void, BitmapDrawable> {

        private ImageView mImageView;

        public DownLoadTask(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        protected BitmapDrawable doInBackground(String... arg0) {

            // Only the first argument is used and any extra URLs are ignored.
            url = arg0[0];

            Bitmap bit = downLoadBitmap(url);

            // Using mContext's resources lets the drawable scale for screen density; a failed
            // download still produces a drawable, wrapping a null bitmap.
            return new BitmapDrawable(mContext.getResources(), bit);
        }

        /**
         * Same steps and null results as returnBitMap, kept inside the task so it runs off the
         * main thread.
         */
        private Bitmap downLoadBitmap(String url) {
            URL myFileUrl = null;
            Bitmap bitmap = null;

            try {
                myFileUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Runs on the main thread, so touching the ImageView here is allowed.
            super.onPostExecute(result);
            if (mImageView != null && result != null) {
                mImageView.setImageDrawable(result);

            }

        }
        /**
         * Holds the URL from the most recent doInBackground call.
         */
        String url;
    }
}
