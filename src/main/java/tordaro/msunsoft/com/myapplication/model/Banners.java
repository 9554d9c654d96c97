package tordaro.msunsoft.com.myapplication.model;

/**
 * 商品轮播图 of a goods; nothing of it is read yet.
 */
public class Banners {
}
