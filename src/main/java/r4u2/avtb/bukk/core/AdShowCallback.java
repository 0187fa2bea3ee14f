/*
 * ShowAdTask calls exactly one of the two per start, before its AdCallback.
 */
package r4u2.avtb.bukk.core;

/**
 * Tells how an ad show went. Called on the main looper.
 */
public interface AdShowCallback {

    void onAdShown();

    void onAdFailedToShow(String error);
}
