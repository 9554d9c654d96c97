/*
 * Lists location suggestion tips from the AMap search service, showing each tip's name and address
 * and hiding whichever is empty. setData keeps only tips that have a point and an address. A click
 * on a row finds its position at click time and passes the tip, that position and the RecyclerView
 * to the registered IOnItemClickListener.
 */
package tordaro.msunsoft.com.myapplication.ui.home.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.amap.api.services.help.Tip;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public final class SelectLocationAdapter extends RecyclerView.Adapter<SelectLocationAdapter.SelectLocationViewHolder> implements View.OnClickListener {

    public void setOnItemClickListener(IOnItemClickListener<Tip> iOnItemClickListener) {
        this.iOnItemClickListener = iOnItemClickListener;
    }

    /**
     * When no listener is set, row clicks are ignored.
     */
    private IOnItemClickListener<Tip> iOnItemClickListener;
    private final List<Tip> fData = new ArrayList<>();

    @NonNull
    @Override
    public SelectLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_select_location, parent, false);
        return new SelectLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectLocationViewHolder holder, int position) {
        Tip poi = fData.get(position);
        // The listener is on the item root, so in onClick the first parent is normally the
        // RecyclerView itself.
        holder.itemView.setOnClickListener(this);
        String title = poi.getName();
        if (TextUtils.isEmpty(title)) {
            // Hiding an empty title collapses its space so the address moves up.
            ViewUtil.gone(holder.mTitle);
        } else {
            ViewUtil.visibility(holder.mTitle);
            holder.mTitle.setText(title);
        }
        String address = poi.getAddress();
        if (TextUtils.isEmpty(address)) {
            ViewUtil.gone(holder.mContent);
        } else {
            ViewUtil.visibility(holder.mContent);
            holder.mContent.setText(address);
        }
    }

    @Override
    public int getItemCount() {
        return fData.size();
    }

    /**
     * An empty list is ignored and the current rows stay. Otherwise the data is replaced; for
     * example, three tips where one has a null point give two rows.
     */
    public void setData(@NonNull List<Tip> poiItems) {
        if (!poiItems.isEmpty()) {
            fData.clear();
            for (Tip poi : poiItems) {
                if (poi.getPoint() != null && !TextUtils.isEmpty(poi.getAddress())) {
                    fData.add(poi);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // 查找 rv
        ViewParent parent = v.getParent();
        // Climbs the parents until the RecyclerView is found, keeping v as the direct child so its
        // holder and layout position can be looked up.
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
                int position = viewHolder.getLayoutPosition();
                // The range check skips clicks on a row whose position is outside the current
                // data.
                if (iOnItemClickListener != null && position >= 0 && position < getItemCount()) {
                    iOnItemClickListener.onItemClickListener(fData.get(position), position, recyclerView);
                }
                break;
            }

            if (parent instanceof View) {
                v = (View) parent;
            }
            parent = v.getParent();
        }
    }

    public static class SelectLocationViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView mTitle;
        private AppCompatTextView mContent;

        public SelectLocationViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            mContent = itemView.findViewById(R.id.tv_location);
        }
    }
}
