package com.rz.gms.connect;

public class UserModel {
    private UserInfo userInfo;

    public UserModel() {
        userInfo = new UserInfo();
    }

    public class UserInfo implements Cloneable {
        public String uid = "";
        private int state = 0;

        @Override
        protected UserInfo clone() throws CloneNotSupportedException {
            return (UserInfo) super.clone();
        }
    }

    void logout() {
        if (userInfo != null) {
            userInfo.state = 0;
            userInfo.uid = null;
        }
    }

    boolean startLogin(String uid) {
        if (userInfo != null) {
            if (isLogout()) {
                userInfo.uid = uid;
                userInfo.state = 10;
                return true;
            }
        }
        return false;

    }

    void loginSuccess() {
        if (userInfo != null) {
            userInfo.state = 15;
        }
    }

    void loginFailed() {
        if (userInfo != null) {
            userInfo.state = 5;
        }
    }

    void loginDisconnect() {
        if (userInfo != null) {
            userInfo.state = 2;
        }
    }

    public boolean isLogout() {
        if (userInfo != null) {
            return userInfo.state == 0;
        }
        return true;
    }

    public boolean isLoginStart() {
        if (userInfo != null) {
            return userInfo.state == 10;
        }
        return false;
    }

    public boolean isLogin() {
        if (userInfo != null) {
            return userInfo.state == 15;
        }
        return false;
    }

    public boolean canLogin() {
        if (userInfo != null) {
            return userInfo.state <= 5;
        }
        return false;
    }

    public boolean isloginFailed() {
        if (userInfo != null) {
            return userInfo.state == 5;
        }
        return true;
    }

    public boolean isLoginDisconnect() {
        if (userInfo != null) {
            return userInfo.state == 2;
        }
        return false;
    }

    public UserInfo getUserInfo() {
        UserInfo u = null;
        try {
            u = userInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return u;
    }
}
