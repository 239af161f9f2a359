/*
 * Three states for a view: left side open, right side open, or closed.
 */
package com.BELRALIA.product.view;

public enum State {
        LEFTOPEN, RIGHTOPEN, CLOSE
    }
