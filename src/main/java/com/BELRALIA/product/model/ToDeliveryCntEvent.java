package com.BELRALIA.product.model;

/**
 * The number of orders waiting for delivery.
 */
public class ToDeliveryCntEvent {
    private final int cnt;

    public ToDeliveryCntEvent(int cnt) {
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }
}
