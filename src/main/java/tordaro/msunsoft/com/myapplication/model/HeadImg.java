/*
 * Read-only picture reference holding an id and a file URL; with no setters, both stay null unless
 * filled from outside.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 商品图片: one picture of a goods.
 */
public class HeadImg {

    private String id;
    private String fileUrl;

    public String getId() {
        return id;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
