package org.cyridor.hello.live.model;

/**
 * Reply of userRecharge: the parameters of the WeChat pay request.
 */
public class WxPayReqModel {

    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String partnerKey;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPartnerKey() {
        return partnerKey;
    }
}
