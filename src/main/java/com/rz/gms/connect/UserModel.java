/*
 * Tracks one user's login progress as a small state machine over UserSate values held in a single
 * UserInfo. startLogin succeeds only from the idle state, the login methods then move the state
 * along, and logout returns it to idle and clears the uid. Callers read the state through the is
 * checks or a cloned UserInfo, so they cannot change it directly.
 */
package com.rz.gms.connect;

import com.rz.gms.user.UserSate;

public class UserModel {
    private UserInfo userInfo;

    public UserModel() {
        userInfo = new UserInfo();
    }

    public class UserInfo implements Cloneable {
        public String uid = "";
        private int state = UserSate.LOGIN_IDLE;

        @Override
        protected UserInfo clone() throws CloneNotSupportedException {
            return (UserInfo) super.clone();
        }
    }

    void logout() {
        if (userInfo != null) {
            userInfo.state = UserSate.LOGIN_IDLE;
            // After logout the uid is null, not the empty string that UserInfo starts with.
            userInfo.uid = null;
        }
    }

    boolean startLogin(String uid) {
        if (userInfo != null) {
            // A login that has started, succeeded, failed or disconnected blocks a new one until
            // logout resets the state to idle.
            if (isLogout()) {
                userInfo.uid = uid;
                userInfo.state = UserSate.LOGIN_START;
                return true;
            }
        }
        return false;

    }

    void loginSuccess() {
        if (userInfo != null) {
            userInfo.state = UserSate.LOGIN_SUCCESS;
        }
    }

    void loginFailed() {
        if (userInfo != null) {
            userInfo.state = UserSate.LOGIN_FAILED;
        }
    }

    void loginDisconnect() {
        if (userInfo != null) {
            userInfo.state = UserSate.LOGIN_DISConnect;
        }
    }

    public boolean isLogout() {
        if (userInfo != null) {
            return userInfo.state == UserSate.LOGIN_IDLE;
        }
        return true;
    }

    public boolean isLoginStart() {
        if (userInfo != null) {
            return userInfo.state == UserSate.LOGIN_START;
        }
        return false;
    }

    public boolean isLogin() {
        if (userInfo != null) {
            return userInfo.state == UserSate.LOGIN_SUCCESS;
        }
        return false;
    }

    public boolean canLogin() {
        if (userInfo != null) {
            // Relies on the numeric order of the UserSate constants: every state numbered up to
            // LOGIN_FAILED counts as able to log in.
            return userInfo.state <= UserSate.LOGIN_FAILED;
        }
        return false;
    }

    public boolean isloginFailed() {
        if (userInfo != null) {
            return userInfo.state == UserSate.LOGIN_FAILED;
        }
        return true;
    }

    public boolean isLoginDisconnect() {
        if (userInfo != null) {
            return userInfo.state == UserSate.LOGIN_DISConnect;
        }
        return false;
    }

    public UserInfo getUserInfo() {
        UserInfo u = null;
        try {
            // A shallow copy, so callers can read the uid but cannot alter this model's state;
            // null is returned if cloning fails.
            u = userInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return u;
    }
}
