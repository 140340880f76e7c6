package com.pelbelia.main.bean;

/**
 * 积分转账请求，以 JSON 提交
 */
public class TransactionBean {
    public String code;
    public TransactionInfoBean data;

    public static class TransactionInfoBean {
        public String userid;
        public String password1;//支付密码的 MD5
        public String jifennumber;//转账积分
        public String tomobile;//收款人手机号
    }
}
