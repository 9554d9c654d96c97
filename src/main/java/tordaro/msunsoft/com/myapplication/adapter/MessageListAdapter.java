/*
 * Lists MesaageModel messages in a ListView with title and content per row, reusing row views
 * through a ViewHolder kept in each view's tag. Tapping a row starts DailyKnotsActivity with the
 * message's order id and order type as the extras "id" and "orderType". The adapter holds the
 * caller's list by reference, so rows reflect that list whenever the ListView asks for a view.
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
import tordaro.msunsoft.com.myapplication.View.ImageViewPlus;
import tordaro.msunsoft.com.myapplication.model.MesaageModel;
import tordaro.msunsoft.com.myapplication.ui.DailyKnotsActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    public List<MesaageModel> datas = new ArrayList<>();
    public Context context;
    protected LayoutInflater inflater;

    /**
     * The list passed in replaces the empty list the field starts with.
     */
    public MessageListAdapter(Context context, List<MesaageModel> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    public class ViewHolder {
        ImageViewPlus im_head;
        TextView tv_message;
        TextView tv_content;
        LinearLayout ll_message;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates a new row only when no recycled view is given, with no parent, so its root
        // layout parameters are not resolved against the ListView.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_messagelist, null);
            holder = new ViewHolder();
            /**得到各个控件的对象*/
            holder.im_head = view.findViewById(R.id.im_head);
            holder.tv_message = view.findViewById(R.id.tv_message);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.ll_message = view.findViewById(R.id.ll_message);
            view.setTag(holder);/**绑定ViewHolder对象*/
        } else {
            holder = (ViewHolder) view.getTag(); /**取出ViewHolder对象*/
        }
        holder.tv_message.setText(datas.get(i).getTitle());
        holder.tv_content.setText(datas.get(i).getContent());

        // The listener is set again on every bind and reads datas at click time, so the tapped row
        // opens the entry at its current position i.
        holder.ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent = new Intent(context, DailyKnotsActivity.class);
              // The extra "id" holds the message's order id, not an id of the message itself.
              intent.putExtra("id", datas.get(i).getOrderId());
              intent.putExtra("orderType", datas.get(i).getOrderType());
              context.startActivity(intent);
            }
        });
        return view;
    }
}
