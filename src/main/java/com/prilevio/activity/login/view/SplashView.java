/*
 * Single callback receiving the token-check response as unparsed text.
 */
package com.prilevio.activity.login.view;

public interface SplashView {
    void onCheckToken(String body);
}
