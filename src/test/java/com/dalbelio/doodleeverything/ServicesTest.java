/*
 * Calls GameService's store, licence, game network, Google+, ad and analytics entry points as the
 * engine would. It checks the engine callback each one ends in, or the state of the private
 * implementation read by reflection.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalbelio.YandexMetrica.Metrica;
import com.dalbelio.gamesocialnetworkimpl.GSNImpl;
import com.dalbelio.inappimpl.InAppFactory;
import com.dalbelio.inappimpl.InAppImpl;
import com.dalbelio.socialnetworkimpl.SocialNetworkImpl;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Store, licence, game network, Google+, ads and analytics, run from GameService as the engine does. */
public class ServicesTest extends AppHarness {
    @After
    public void emptyStore() {
        // InAppFactory keeps offers and payments in static state, which would otherwise carry into
        // the next test.
        InAppFactory.reset();
    }

    @Test
    public void priceListHoldsTheAskedProductsTheStoreSells() {
        InAppFactory.offer("mana", "$0.99");
        // Of the two asked products only mana is offered, so the JSON list has one price and the
        // callback echoes request 7.
        service.retrievePriceList("mana,gold", 7);
        assertEquals("retrievePriceListCallback({\"mana\":\"$0.99\"}, 7)", last());
    }

    @Test
    public void buyIsUnpaidUntilPaidThenItsPurchaseIsListedAndConsumedOnce() throws Exception {
        service.buyInApp("mana", 8);
        // An unpaid buy answers with an empty receipt, false and Not paid.
        assertEquals("buyInAppCallback(8, , false, Not paid, )", last());

        InAppFactory.markPaid("mana");
        service.buyInApp("mana", 9);
        // A paid buy answers true with a JSON receipt whose purchaseToken is then listed and
        // consumed.
        Matcher receipt = Pattern.compile("buyInAppCallback\\(9, (.*), true, , \\)").matcher(last());
        assertTrue(last(), receipt.matches());
        String token = new JSONObject(receipt.group(1)).getString("purchaseToken");

        service.retrievePurchases(10);
        assertTrue(last(), last().startsWith("retrievePurchasesCallback([") && last().contains(token) && last().endsWith(", 10)"));

        service.consumeInApp(token, 11);
        assertEquals("consumeInAppCallback(11, true, )", last());
        // The first consume removes the purchase, so the same token is then an unknown purchase.
        service.consumeInApp(token, 12);
        assertEquals("consumeInAppCallback(12, false, Unknown purchase token)", last());
    }

    @Test
    public void storeActivityResultReachesTheDefaultBuyCallback() {
        // Result code 10002 with RESULT_OK goes to the store, which answers the buy callback with
        // id 0 and unpaid.
        activity.get().onActivityResult(10002, Activity.RESULT_OK, new Intent());
        deliver();
        assertEquals("buyInAppCallback(0, , false, Not paid, )", last());
    }

    @Test
    public void externalInAppActivityAnswersUnpaid() {
        service.buyManaExternalInAppSystem(13);
        // The external purchase starts InAppImpl; setting that activity up answers unpaid for
        // request 13.
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        Robolectric.buildActivity(InAppImpl.class, started).setup();
        assertEquals("buyManaCallbackExternalInAppSystem(13, false)", last());
    }

    @Test
    public void licenceCheckIsRefused() {
        service.checkLicensing();
        assertEquals("checkLicensingCallback(false)", last());
    }

    @Test
    public void gameNetworkConnectsKeepsBestScoreAndShows() throws Exception {
        // showLeaderboard connects the network when it is not yet connected.
        GSNImpl network = (GSNImpl) field("mGameSocialNetwork");
        service.showLeaderboard("elements");
        assertTrue(network.isConnect());

        service.connectToGameCenter(14);
        service.reportAchievement("first_element", 50f);
        // The unknown achievement is dropped, first_element is stored as
        // achievement-first-element, and of the scores 100 and 40 only the higher is kept.
        service.reportAchievement("unknown", 10f);
        service.reportScore("elements", 100);
        service.reportScore("elements", 40);
        assertEquals(Float.valueOf(50f), network.percents().get("achievement-first-element"));
        assertEquals(1, network.percents().size());
        assertEquals(Long.valueOf(100), network.scores().get("leaderboard-elements"));
        assertTrue(service.isConnectToGSN());
    }

    @Test
    public void signOutOnTheNetworksScreenDropsItUntilAchievementsAreAsked() throws Exception {
        // Result 10001 on request 9001 drops the network. It stays null across a resume until
        // showAchievements creates it again.
        activity.get().onActivityResult(9001, 10001, new Intent());
        deliver();
        assertNull(field("mGameSocialNetwork"));
        activity.pause().resume();
        deliver();
        await("resume(", 2);
        assertNull(field("mGameSocialNetwork"));
        service.showAchievements();
        assertNotNull(field("mGameSocialNetwork"));
    }

    @Test
    public void gameNetworkConnectAnswersTheEngineWhenNotConnected() {
        service.connectToGameCenter(15);
        // Even when not connected, the engine is answered true for request 15.
        assertEquals("connectToSocialNetworkCallback(15, true)", last());
    }

    @Test
    public void googlePlusConnectsAndSharesTheMessageWithTheReviewLink() throws Exception {
        // The answer carries 36 hex digits and dashes after the request id.
        call("connectToGooglePlus", 16L);
        assertTrue(last(), last().matches("connectToGooglePlusCallback\\(16, true, [0-9a-f-]{36}\\)"));

        call("shareToGooglePlus", "{\"message\":\"I drew fire\",\"other\":1}", 17L);
        assertEquals("shareToGooglePlusCallback(17, true)", last());
        JSONObject shared = new JSONObject(((SocialNetworkImpl) field("mSocialNetworkImpl")).shared());
        assertEquals("I drew fire", shared.getString("message"));
        // Only the message field is shared, with an empty link.
        assertEquals("", shared.getString("link"));
    }

    @Test
    public void adShowEndsAtOnceWithTheAdsName() {
        service.initAd();
        assertFalse(service.hasVideo("video"));
        // No ad is shown, so the end callback comes at once with the ad's name.
        service.showVideo("video", "bonus");
        assertEquals("endShowAdCallback(video)", last());
    }

    @Test
    public void buyEventNamesTheCurrencyFromThePriceText() throws Exception {
        service.eventBuyInApp("mana", "$0.99", 99);
        // The currency comes from the price text: $ gives USD, the Cyrillic suffix gives its
        // upper-case letters, and the euro-sign price leaves it empty.
        service.eventBuyInApp("mana", "99 \u0440\u0443\u0431.", 99);
        service.eventBuyInApp("mana", "0,99 \u20ac", 99);
        List<String> reports = ((Metrica) field("mAnalyticsSystem")).reports();
        int n = reports.size();
        assertTrue(reports.get(n - 3), reports.get(n - 3).startsWith("EVENT_BUY_INAPP") && reports.get(n - 3).contains("InAppCurrency=USD"));
        assertTrue(reports.get(n - 2), reports.get(n - 2).contains("InAppCurrency=\u0420\u0423\u0411"));
        // The empty value is followed by a comma or a closing brace, depending on where it sits in
        // the report.
        assertTrue(reports.get(n - 1), reports.get(n - 1).contains("InAppCurrency=,") || reports.get(n - 1).contains("InAppCurrency=}"));
    }
}
