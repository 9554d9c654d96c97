package tordaro.msunsoft.com.myapplication.model;

/**
 * 地址; nothing of it is read yet.
 */
public class SysAddress {
}
