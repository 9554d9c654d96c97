package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

/**
 * Lets other components read and change how far the main pager's bottom content is folded.
 */
public interface IBottomCallback {

    /**
     * 设置底部折叠状态
     * main vp底部折叠状态
     *
     * @param collapseState {@link BottomSheetBehavior}
     */
    void setBottomCollapseState(int collapseState);

    /**
     * 获取底部折叠状态
     * main vp底部折叠状态
     *
     * @return collapseState {@link BottomSheetBehavior}
     */
    int getBottomCollapseState();

    /**
     * 更新底部折叠高度
     *
     * @return bool  true:update success   false:update fail
     */
    boolean updateBottomCollapsedHeight();
}
