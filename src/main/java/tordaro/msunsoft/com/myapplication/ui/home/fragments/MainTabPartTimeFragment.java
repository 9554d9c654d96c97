/*
 * Configures a BaseMainTabFragment subclass with three sub-tab content fragments,
 * LeafletDistributionFragment, WaiterFragment and CommercialPerformanceFragment in that order, and
 * with sub-tab titles from a string array resource; its two lifecycle overrides only call through
 * to the base class.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainContentFragment;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainTabFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.part.CommercialPerformanceFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.part.LeafletDistributionFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.part.WaiterFragment;

/**
 * 类说明：兼职提成
 */
public final class MainTabPartTimeFragment extends BaseMainTabFragment {

    @Override
    @SuppressWarnings("unchecked")
    protected Class<BaseMainContentFragment>[] getSubAttachFragments() {
        // Three classes here, built as a raw Class[] because Java cannot create a generic array,
        // hence the unchecked suppression.
        return new Class[]{
                LeafletDistributionFragment.class,
                WaiterFragment.class,
                CommercialPerformanceFragment.class
        };

    }

    @Override
    protected String[] getSubTabTitles() {
        // Reads the title array through getResources(), so the fragment must be attached to a
        // context.
        return getResources().getStringArray(R.array.main_content_tab_sub_part_titles);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Adds nothing to the base behaviour; setup for this tab that needs the view goes after
        // this call.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only forwards to the base class.
        super.onActivityCreated(savedInstanceState);

    }

}
