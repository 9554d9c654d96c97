/*
 * Single-select list of cargo types whose selection lives in the adapter as an index, with -1
 * meaning none. Tapping a row selects it, and tapping the selected row clears the selection.
 * Tapping another row moves the selection and rebinds the previously selected row so it is drawn
 * unselected.
 */
package tordaro.msunsoft.com.myapplication.ui.home.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.home.data.SelectCargoTypeBean;

import java.util.ArrayList;
import java.util.List;

public final class SelectCargoTypeAdapter extends RecyclerView.Adapter<SelectCargoTypeAdapter.SelectCargoTypeViewHolder> implements View.OnClickListener {
    private final ArrayList<SelectCargoTypeBean> fDataList;
    private int mCurrentSelectIndex;

    public SelectCargoTypeAdapter() {
        fDataList = new ArrayList<>();
        mCurrentSelectIndex = -1;
    }


    /**
     * 获取当前选中的货物类型
     *
     * @return SelectCargoTypeBean
     */
    @Nullable
    public SelectCargoTypeBean getCurrentSelected() {
        // The index is not reset by setDataList, so after a shorter list is set it may point past
        // the end; this range check then returns null.
        if (mCurrentSelectIndex >= 0 && mCurrentSelectIndex < fDataList.size()) {
            return fDataList.get(mCurrentSelectIndex);
        }
        return null;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown.
     */
    public void setDataList(List<SelectCargoTypeBean> list) {
        fDataList.clear();
        if (!list.isEmpty()) {
            fDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectCargoTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectCargoTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_select_cargo_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCargoTypeViewHolder holder, int position) {
        AppCompatTextView textView = holder.tvTitle;
        // The selected state is recomputed on every bind, so recycled rows never keep a stale
        // highlight.
        textView.setSelected(mCurrentSelectIndex == position);
        textView.setText(fDataList.get(position).getTitle());
        // One shared listener serves every row; the position is resolved at click time, so it
        // stays correct after rows move.
        textView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return fDataList.size();
    }

    @Override
    public void onClick(View v) {
        // 查找 rv
        ViewParent parent = v.getParent();
        // Walks up from the clicked text view, replacing v with each ancestor, so that when the
        // parent is the RecyclerView, v is the item root that getChildViewHolder needs.
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                SelectCargoTypeViewHolder viewHolder = (SelectCargoTypeViewHolder) recyclerView.getChildViewHolder(v);
                int position = viewHolder.getLayoutPosition();
                if (position >= 0 && position < getItemCount()) {
                    int previousIndex = mCurrentSelectIndex;
                    // Tapping the selected row flips its view state and clears the index. Example:
                    // with row 1 selected, tapping row 3 selects row 3, sets the index to 3 and
                    // calls notifyItemChanged(1).
                    if (previousIndex == position) {
                        viewHolder.tvTitle.setSelected(!viewHolder.tvTitle.isSelected());
                        mCurrentSelectIndex = -1;
                    } else {
                        viewHolder.tvTitle.setSelected(true);
                        mCurrentSelectIndex = position;
                        // refresh the previously selected item so it is shown as unselected
                        if (previousIndex > -1) {
                            notifyItemChanged(previousIndex);
                        }
                    }
                }

                break;
            }

            if (parent instanceof View) {
                v = (View) parent;
            }
            parent = v.getParent();
        }
    }

    static class SelectCargoTypeViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tvTitle;

        SelectCargoTypeViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
