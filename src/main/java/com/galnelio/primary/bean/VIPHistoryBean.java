package com.galnelio.primary.bean;

import java.util.List;

/**
 * One order from order/get_consume. The field names are the JSON keys (money, paymentAt, status,
 * goods[].goodsDuration); setters are there so fastjson can fill it as well as Gson.
 */
public class VIPHistoryBean {
    /**
     * money and paymentAt stay strings exactly as the server sent them; nothing here parses them.
     */
    private String money;
    private String paymentAt;
    /**
     * 2 is shown as Alipay, anything else as WeChat Pay.
     */
    private int status;
    /**
     * Null when the response has no goods key.
     */
    private List<GoodsBean> goods;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPaymentAt() {
        return paymentAt;
    }

    public void setPaymentAt(String paymentAt) {
        this.paymentAt = paymentAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * A bought plan; goodsDuration is an ISO period such as P1M, P3M, P6M or P1Y.
     */
    public static class GoodsBean {
        /**
         * For example, P1M is one month and P1Y one year.
         */
        private String goodsDuration;

        public String getGoodsDuration() {
            return goodsDuration;
        }

        public void setGoodsDuration(String goodsDuration) {
            this.goodsDuration = goodsDuration;
        }
    }
}
