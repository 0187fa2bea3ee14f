/*
 * loadAd needs a successful loadQueryInfo for the same unit first: ShowAdTask shows only what is
 * cached and otherwise reports an error.
 */
package r4u2.avtb.bukk.core;

import android.content.Context;

import r4u2.avtb.bukk.ads.AdRequest;

/**
 * Loads query info for an ad unit, then shows that unit's ad with it.
 */
public interface SignalGenerator {

    void loadQueryInfo(Context context, AdRequest adRequest, SignalCallback signalCallback);

    void loadAd(Context context, AdRequest adRequest, AdShowCallback showCallback);
}
