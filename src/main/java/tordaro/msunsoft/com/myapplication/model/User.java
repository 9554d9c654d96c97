/*
 * Holder for the user's account data: name, phone and idcardName can only be set here, and balance
 * is the one value that can be read back; it is a primitive double that reads 0.0 until set.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 用户信息 as the user centre keeps it.
 */
public class User {

    private String name;
    private String phone;
    private String idcardName;
    private double balance;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdcardName(String idcardName) {
        this.idcardName = idcardName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
