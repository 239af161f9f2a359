package com.BELRALIA.product.constants;

/**
 * Order statuses as the server numbers them.
 */
public enum OrderStatus {
    TO_DELIVERY(10);

    private final int status;

    OrderStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
