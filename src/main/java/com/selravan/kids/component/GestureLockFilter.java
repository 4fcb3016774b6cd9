package com.selravan.kids.component;

import android.app.Activity;

import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.GestureLockControlActivity;
import com.selravan.kids.activities.GestureLockLoginActivity;
import com.selravan.kids.activities.GetMessageActivity;
import com.selravan.kids.activities.GuideActivity;
import com.selravan.kids.activities.LoginActivity;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.activities.NewLoginActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.activities.SplashActivity;

/**
 * Screens the gesture lock leaves alone: the lock screen itself, the lock settings, and the
 * screens shown before a user is signed in (start-up, guide, login, registration, password
 * reset). They neither raise the lock nor count as the app being in use.
 */
public class GestureLockFilter {

    private static final Class<?>[] EXEMPT = {
            GestureLockLoginActivity.class,
            GestureLockControlActivity.class,
            SplashActivity.class,
            GuideActivity.class,
            LoginActivity.class,
            NewLoginActivity.class,
            EmailRegistActivity.class,
            RegisterActivity.class,
            ResetPasswordByEmail.class,
            GetMessageActivity.class,
            NewGetPassword.class,
    };

    /**
     * True when the activity is exempt. Generated subclasses (Xxx_) count as their screen.
     */
    public static boolean doFilter(Activity activity) {
        for (Class<?> clazz : EXEMPT) {
            if (clazz.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }
}
