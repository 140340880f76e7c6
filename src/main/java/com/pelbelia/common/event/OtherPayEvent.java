package com.pelbelia.common.event;

/**
 * Result of a payment made outside the order flow.
 * payName: 1 开通主播, 2 缴纳保证金; status: 1 成功, 2 等待结果, 3 失败 (msg is the reason).
 */
public class OtherPayEvent {

    private final int mPayName;
    private final int mStatus;
    private final String mMsg;

    public OtherPayEvent(int payName, int status, String msg) {
        mPayName = payName;
        mStatus = status;
        mMsg = msg;
    }

    public int getPayName() {
        return mPayName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMsg() {
        return mMsg;
    }
}
