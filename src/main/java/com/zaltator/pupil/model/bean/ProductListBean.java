/*
 * Extends BaseRespone, so it carries code and msg beside the products, which Gson reads from the
 * "list" key by field name.
 */
package com.zaltator.pupil.model.bean;

import com.zaltator.pupil.model.BaseRespone;

import java.util.List;

/**
 * 商品列表（ProductResRequest 的结果）
 */
public class ProductListBean extends BaseRespone {

    private List<Product> list;

    public static class Product {
        private String id;

        public String getId() {
            return id;
        }
    }
}
