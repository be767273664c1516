/*
 * Stand-in for Twitter Kit core, which no reachable registry serves: nothing in the app uses Twitter
 * beyond starting it.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
