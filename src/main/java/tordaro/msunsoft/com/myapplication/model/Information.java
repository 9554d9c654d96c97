package tordaro.msunsoft.com.myapplication.model;

/**
 * 商品详情图 of a goods; nothing of it is read yet.
 */
public class Information {
}
