/*
 * Holds a goods type's id and title, both fixed at construction; callers read the title.
 */
package tordaro.msunsoft.com.myapplication.ui.home.data;

/**
 * 物品类型: one goods type of the delivery form.
 */
public class SelectCargoTypeBean {

    private final String id;
    private final String title;

    public SelectCargoTypeBean(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
