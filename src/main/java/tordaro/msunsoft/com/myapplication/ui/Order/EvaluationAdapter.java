/*
 * Shows tags two to a row and records which ones the user picks. getCount() turns the tag count
 * into a row count. getView() slices a row's tags out of the list, colours each cell orange if its
 * name is in pickedTags and gray if not, and sets click listeners that add the cell's name to
 * pickedTags. The list passed to the constructor is kept, not copied, so its owner can change it
 * and then notify the adapter.
 */
package tordaro.msunsoft.com.myapplication.ui.Order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.EvaluationList;
import tordaro.msunsoft.com.myapplication.model.Evaluations;

import java.util.ArrayList;
import java.util.List;

public class EvaluationAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<Evaluations> list;

    public EvaluationAdapter(Context context,
                          ArrayList<Evaluations> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    /**
     * Names picked through this adapter. Cell colours come from membership in this list, and this
     * adapter only ever adds to it.
     */
    ArrayList<String> pickedTags = EvaluationList.run();

    /**
     * Counts rows, not tags. With 5 tags, 5 % 2 = 1, so 5 / 2 + 1 = 3 rows; 4 tags give 2 rows,
     * and an empty list gives 0.
     */
    @Override
    public int getCount() {
        int size = list.size();
        // 如果是单数格子的话。要加一
        if (size % 2 > 0) {
            size = size / 2 + 1;
        } else {
            size = size / 2;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A fresh row is inflated and its two cells are stored in a ViewHolder tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_evaluation, null);
            vh = new ViewHolder();
            vh.tv_left = convertView.findViewById(R.id.tv_left);
            vh.tv_right = convertView.findViewById(R.id.tv_right);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        int totalSize = list.size();

        //当前的位置
        int cur = position * 2;
        //剩余条数
        int left = totalSize - cur;
        //如果剩余的条数多于2条 。即当前没到最后一个。
        if (left >= 2) {
            left = 2;
        }
        //截取
        final List<Evaluations> rowTags = list.subList(cur, cur + left);
        // For any position below getCount() the slice holds one or two tags, so this test passes
        // for every row the list asks for.
        if (rowTags.size() > 0) {
            // 显示数据
            vh.tv_left.setText(rowTags.get(0).getTagName());
            // A recycled row may carry another tag's look, so each cell shows whether its own tag
            // is picked.
            vh.tv_left.setBackground(convertView.getResources().getDrawable(pickedTags.contains(rowTags.get(0).getTagName()) ? R.drawable.bg_orange : R.drawable.bg_gray));
            vh.tv_left.setTextColor(convertView.getResources().getColor(pickedTags.contains(rowTags.get(0).getTagName()) ? R.color.orange_more : R.color.gray_shen));
            //有第二个位置
            if (rowTags.size() > 1) {
                // The right cell is made visible again because a recycled row may have hidden it.
                // INVISIBLE, unlike GONE, keeps the cell's space in the layout.
                vh.tv_right.setVisibility(View.VISIBLE);
                vh.tv_right.setText(rowTags.get(1).getTagName());
                vh.tv_right.setBackground(convertView.getResources().getDrawable(pickedTags.contains(rowTags.get(1).getTagName()) ? R.drawable.bg_orange : R.drawable.bg_gray));
                vh.tv_right.setTextColor(convertView.getResources().getColor(pickedTags.contains(rowTags.get(1).getTagName()) ? R.color.orange_more : R.color.gray_shen));
            } else {
                // 不显示
                vh.tv_right.setVisibility(View.INVISIBLE);
            }
        }
        // Final copies for the listeners. Rows are recycled, but the listeners are set again on
        // every call, so they always use this call's rowTags.
        final ViewHolder finalVh = vh;
        final View finalConvertView = convertView;
        finalVh.tv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No more tags are added once the picked list is as long as the tag list, and a
                // picked tag is not added again.
                if(pickedTags.size()==list.size()||pickedTags.contains(rowTags.get(0).getTagName()))
                {
                    return;
                } else{
                    pickedTags.add(rowTags.get(0).getTagName());
                }

                // Each pass repaints the same cell, so only the last name in pickedTags decides
                // the result. add() put the tapped name last, so the cell ends orange. With ["A"]
                // picked and "B" tapped, pass 0 paints gray and pass 1 paints orange.
                for (int i = 0; i < pickedTags.size(); i++)
                {
                    if (pickedTags.get(i).equals(rowTags.get(0).getTagName()))
                    {
                        finalVh.tv_left.setBackground(finalConvertView.getResources().getDrawable(R.drawable.bg_orange));
                        finalVh.tv_left.setTextColor(finalConvertView.getResources().getColor(R.color.orange_more));
                    }else
                    {
                        finalVh.tv_left.setBackground(finalConvertView.getResources().getDrawable(R.drawable.bg_gray));
                        finalVh.tv_left.setTextColor(finalConvertView.getResources().getColor(R.color.gray_shen));
                    }
                }

            }
        });

        finalVh.tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same guard and repaint as the left cell, for the row's second tag. In this call
                // rowTags has a second element only when the right cell was made visible above.
                if(pickedTags.size()==list.size()||pickedTags.contains(rowTags.get(1).getTagName()))
                {
                    return;
                } else {
                    pickedTags.add(rowTags.get(1).getTagName());
                }

                for (int i = 0; i < pickedTags.size(); i++)
                {
                    if (pickedTags.get(i).equals(rowTags.get(1).getTagName()))
                    {
                        finalVh.tv_right.setBackground(finalConvertView.getResources().getDrawable(R.drawable.bg_orange));
                        finalVh.tv_right.setTextColor(finalConvertView.getResources().getColor(R.color.orange_more));
                    }else
                    {
                        finalVh.tv_right.setBackground(finalConvertView.getResources().getDrawable(R.drawable.bg_gray));
                        finalVh.tv_right.setTextColor(finalConvertView.getResources().getColor(R.color.gray_shen));
                    }
                }
            }

        });

        return convertView;
    }

    /**
     * Holds a row's two tag cells, cached as the row view's tag.
     */
    public class ViewHolder {
        TextView tv_left, tv_right;
    }
}
