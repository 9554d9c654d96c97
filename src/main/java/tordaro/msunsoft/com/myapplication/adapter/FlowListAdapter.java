/*
 * Fills one ListView row per FlowDetails entry: the trade type code picks a fixed title and
 * whether the total amount gets a plus or minus sign, and the creation time is cut to its first
 * ten characters. Row views are reused through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated. Tapping a row opens FlowMessageActivity
 * with the entry's id, order number, type, amount and time as intent extras.
 */
package tordaro.msunsoft.com.myapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.FlowDetails;
import tordaro.msunsoft.com.myapplication.ui.FlowMessageActivity;

import java.util.List;

public class FlowListAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected List<FlowDetails> list;

    /**
     * Keeps the caller's list by reference, so count and rows follow whatever that list holds at
     * each call.
     */
    public FlowListAdapter(Context context, List<FlowDetails> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }
    public class ViewHolder {
        TextView tv_salary;
        TextView tv_title;
        TextView tv_time;
        LinearLayout ll_flow;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means the ListView has no recycled row to hand back; otherwise the holder
        // stored in the tag is reused and no lookups are repeated.
        if (view == null) {
            // Inflated with no parent, so the root layout parameters in item_flow are not resolved
            // against the ListView.
            view = inflater.inflate(
                    R.layout.item_flow, null);
            holder = new ViewHolder();
            /**得到各个控件的对象*/
            holder.tv_salary = view.findViewById(R.id.tv_salary);
            holder.tv_title = view.findViewById(R.id.tv_title);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.ll_flow = view.findViewById(R.id.ll_flow);
            view.setTag(holder);/**绑定ViewHolder对象*/
        } else {
            holder = (ViewHolder) view.getTag(); /**取出ViewHolder对象*/
        }
        // Codes "01" to "08" each set one title; "02", "04" and "07" prefix the amount with a
        // minus, the others with a plus, e.g. type "02" with total 50.0 shows "-50.0".
        // getTradeType() must not be null, and a code outside this range changes neither title nor
        // amount.
        if(list.get(i).getTradeType().equals("01")){
            holder.tv_title.setText("订单支付");
            holder.tv_salary.setText("+"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("02")){
            holder.tv_title.setText("提现");
            holder.tv_salary.setText("-"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("03")){
            holder.tv_title.setText("退款");
            holder.tv_salary.setText("+"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("04")){
            holder.tv_title.setText("结算付费");
            holder.tv_salary.setText("-"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("05")){
            holder.tv_title.setText("结算收款");
            holder.tv_salary.setText("+"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("06")){
            holder.tv_title.setText("余额充值");
            holder.tv_salary.setText("+"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("07")){
            holder.tv_title.setText("扫码付款");
            holder.tv_salary.setText("-"+ String.valueOf(list.get(i).getTotalAmount()));
        }else if(list.get(i).getTradeType().equals("08")){
            holder.tv_title.setText("扫码收款");
            holder.tv_salary.setText("+"+ String.valueOf(list.get(i).getTotalAmount()));
        }



        // The listener is set again on every bind, so a recycled row always opens the entry at its
        // current position i.
        holder.ll_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FlowMessageActivity.class);
                // The key "UserAccNo" carries the entry's getId() value.
                intent.putExtra("UserAccNo",list.get(i).getId());
                intent.putExtra("OutOrderNo",list.get(i).getOutOrderNo());
                intent.putExtra("type",list.get(i).getTradeType());
                intent.putExtra("num",list.get(i).getTotalAmount());
                intent.putExtra("time",list.get(i).getCreateTime());
                context.startActivity(intent);
            }
        });
        // Keeps the first ten characters of the creation time, so getCreateTime() must be at least
        // ten characters long or substring throws.
        holder.tv_time.setText(list.get(i).getCreateTime().substring(0,10));
        return view;
    }
}
