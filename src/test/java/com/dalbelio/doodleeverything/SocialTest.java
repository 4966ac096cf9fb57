/*
 * Drives the game service's Facebook and Twitter calls in a fixed order and compares last() with
 * the callback text each call is expected to produce. Sign-in lives in the service's shared
 * preferences under facebook_id, facebook_token and twitter_id. Each test reads those keys back,
 * both to build the expected text and to see disconnect clear them. The order matters: a share
 * before connect must answer false, a share after connect must answer true, and a disconnect must
 * undo the sign-in.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Facebook and Twitter, whose sign-in is kept in the game's preferences. */
public class SocialTest extends AppHarness {
    @Test
    public void facebookConnectKeepsTheIdSharesOnlySignedInAndDisconnectClears() {
        // Runs first, while no Facebook id is stored, so the share must answer false.
        service.shareFacebook("hello", 1);
        assertEquals("shareFacebookCallback(1, false)", last());

        service.connectFacebook(2);
        String id = service.getSharedPreferences("facebook_id");
        // The id and token are not known in advance, so the expected text is built from the stored
        // values; the last field is left empty.
        assertEquals("connectFacebookCallback(2, true, " + id + ", " + service.getSharedPreferences("facebook_token") + ", )", last());
        assertTrue(service.isConnectedFacebook());
        service.shareFacebook("hello", 3);
        assertEquals("shareFacebookCallback(3, true)", last());

        service.disconnectFacebook();
        assertNull(service.getSharedPreferences("facebook_id"));
        assertFalse(service.isConnectedFacebook());
        // After disconnect, connectAndShare must sign in again by itself for the share to answer
        // true.
        service.connectAndShareFacebook("hello", 4);
        assertEquals("shareFacebookCallback(4, true)", last());

        service.checkLikeFacebook("https://example.com/page", 5);
        assertEquals("checkLikeFacebookCallback(5, false, )", last());
    }

    @Test
    public void twitterConnectKeepsTheIdSharesOnlySignedInAndDisconnectClears() {
        service.shareTwitter("hello", 1);
        assertEquals("shareTwitterCallback(1, false)", last());

        service.connectTwitter(2);
        // The Twitter id is not known in advance, so it is read back from preferences to build the
        // expected text.
        assertEquals("connectTwitterCallback(2, true, " + service.getSharedPreferences("twitter_id") + ")", last());
        assertTrue(service.isConnectedTwitter());
        service.shareTwitter("hello", 3);
        assertEquals("shareTwitterCallback(3, true)", last());

        service.disconnectTwitter();
        assertNull(service.getSharedPreferences("twitter_id"));
        assertFalse(service.isConnectedTwitter());

        // Runs after disconnect and expects false with an empty message.
        service.checkFollowTwitter("account", 4);
        assertEquals("checkFollowTwitterCallback(4, false, )", last());
    }
}
