package com.BELRALIA.product.model;

/**
 * The answer to a sign-in: the session token and the user. A failed sign-in has an empty token.
 */
public class Login {
    public String token = "";
    public User user = new User();

    public User getUser() {
        return user;
    }

    public static class User {
        public String id = "";
        public String phoneNumber = "";
        public String nickName = "";
        public String headPortrait = "";
    }
}
