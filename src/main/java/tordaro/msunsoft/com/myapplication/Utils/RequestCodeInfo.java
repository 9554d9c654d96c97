package tordaro.msunsoft.com.myapplication.Utils;

/**
 * 打开Activity时返回的Code信息
 */
public class RequestCodeInfo {
    /**
     * 城市返回的Code
     */
    public final static int GETCITY = 1;

}
