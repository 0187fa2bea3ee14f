/*
 * QueryInfoTask calls exactly one of the two per start, before its AdCallback.
 */
package r4u2.avtb.bukk.core;

/**
 * Gets the query string of a loaded query info, or the error. Called on the main looper.
 */
public interface SignalCallback {

    void onSuccess(String query);

    void onFailure(String error);
}
