/*
 * Shows one ListView row per HistoryModel entry with its date and its percentage formatted as a
 * percent, reusing rows through a ViewHolder stored in each view's tag.
 */
package tordaro.msunsoft.com.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.HistoryModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    public List<HistoryModel> datas = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;

    /**
     * The list passed in replaces the empty list the field starts with, and is kept by reference.
     */
    public HistoryAdapter(Context context, List<HistoryModel> datas) {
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
        return i;
    }

    public class ViewHolder {
        TextView tv_date, tv_shifu;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;
        // Inflates a new row only when no recycled view is given; a reused view already carries
        // its holder in the tag.
        if (view == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_his, null);
            /**得到各个控件的对象*/
            holder.tv_date = v.findViewById(R.id.tv_date);
            holder.tv_shifu = v.findViewById(R.id.tv_shifu);
            v.setTag(holder);/**绑定ViewHolder对象*/
        } else {
            v = view;
            holder = (ViewHolder) view.getTag(); /**取出ViewHolder对象*/
        }
        // The percentage is a fraction formatted with the default locale's percent style, which by
        // default shows no decimals, e.g. 0.85 becomes 85%.
        Double d = datas.get(i).getPercentage();
        String str = NumberFormat.getPercentInstance().format(d);
        holder.tv_shifu.setText("实付："+str);
        holder.tv_date.setText("日期："+datas.get(i).getForDate());
        return v;
    }
}
