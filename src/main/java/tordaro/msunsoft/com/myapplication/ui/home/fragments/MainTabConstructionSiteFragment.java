/*
 * Configures a BaseMainTabFragment subclass with two sub-tab content fragments,
 * CoverPersonFragment first and CoverWorkFragment second, and with sub-tab titles read from the
 * main_content_tab_sub_construction_titles string array resource.
 */
package tordaro.msunsoft.com.myapplication.ui.home.fragments;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainContentFragment;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainTabFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.construction.CoverPersonFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.construction.CoverWorkFragment;

/**
 * 类说明：工地施工
 */
public final class MainTabConstructionSiteFragment extends BaseMainTabFragment {

    @Override
    @SuppressWarnings("unchecked")
    protected Class<BaseMainContentFragment>[] getSubAttachFragments() {
        // A raw Class[] stands in for the generic array Java cannot create; the unchecked cast
        // warning is suppressed above.
        return new Class[]{
                CoverPersonFragment.class,
                CoverWorkFragment.class
        };

    }

    @Override
    protected String[] getSubTabTitles() {
        // Titles come through getResources(), which needs an attached context.
        return getResources().getStringArray(R.array.main_content_tab_sub_construction_titles);
    }

}
