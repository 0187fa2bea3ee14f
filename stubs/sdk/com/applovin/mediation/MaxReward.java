// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation;

/**
 * Carries no label or amount, unlike the real reward.
 */
public class MaxReward {
}
