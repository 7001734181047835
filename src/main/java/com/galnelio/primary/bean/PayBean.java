/*
 * Plain holder for a pay order: a list of GoodsBean plans plus the provider, method and name
 * strings. Each property is filled through its setter and read back through its getter, with no
 * checks or defaults of its own.
 */
package com.galnelio.primary.bean;

import java.util.List;

/**
 * Body of the order/pay request. fastjson turns it into JSON through the getters, so the
 * property names (goods, provider, method, name; count, id, duration, price, usLevel) are the
 * keys the server receives.
 */
public class PayBean {
    /**
     * Null until setGoods is called; fastjson leaves null properties out by default, so an unset
     * list sends no goods key at all, while an empty list sends [].
     */
    private List<GoodsBean> goods;
    private String provider;
    private String method;
    private String name;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * One ordered plan.
     */
    public static class GoodsBean {
        /**
         * An int, so it is always written, as 0 when never set, unlike the String fields beside
         * it.
         */
        private int count;
        private String id;
        private String duration;
        /**
         * Kept as text and sent exactly as set; nothing here parses or checks it as a number.
         */
        private String price;
        private String usLevel;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getUsLevel() {
            return usLevel;
        }

        public void setUsLevel(String usLevel) {
            this.usLevel = usLevel;
        }
    }
}
