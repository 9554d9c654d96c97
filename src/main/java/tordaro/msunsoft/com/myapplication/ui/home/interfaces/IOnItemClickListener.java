/*
 * Reports an item's data and position, together with the non-null RecyclerView that holds the
 * item.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public interface IOnItemClickListener<T> {

    void onItemClickListener(T data, int position, @NonNull RecyclerView recyclerView);

}
