/*
 * Holds one withdrawal record, with a getter and a setter for each of its order number, time,
 * state and amount.
 */
package com.pelbelia.main.bean;

/**
 * 提取记录。state：0=处理中，1=提取成功，2=提取已退回
 */
public class CashListBean {
    private String out_biz_no;
    private String addtime;
    /**
     * Uses the state codes given in the class comment; this class does not check or convert other
     * values.
     */
    private int state;
    /**
     * Kept as a string, so the amount is shown exactly as received, with no rounding.
     */
    private String amount;

    public String getOut_biz_no() {
        return out_biz_no;
    }

    public void setOut_biz_no(String out_biz_no) {
        this.out_biz_no = out_biz_no;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
