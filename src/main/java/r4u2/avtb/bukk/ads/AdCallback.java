/*
 * QueryInfoTask and ShowAdTask call onSuccess or onError once per start, on the main looper, after
 * their own callback.
 */
package r4u2.avtb.bukk.ads;

/**
 * Told by a task when it has finished. Both methods have empty bodies, so a caller overrides
 * only what it needs, or nothing.
 */
public abstract class AdCallback {

    public void onSuccess() {
    }

    public void onError(String error) {
    }
}
