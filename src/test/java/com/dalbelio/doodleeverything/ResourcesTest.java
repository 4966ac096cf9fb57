/*
 * Calls GameService's resource, settings, preference, link and mail methods. It reads engine
 * callbacks through last() and started Intents through the application shadow's queue.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Resources, settings and preferences, links and mail. */
public class ResourcesTest extends AppHarness {
    private static Intent started() {
        // Removes and returns the oldest started activity, so each call sees the next Intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void resourceFromTheApkAssets() {
        // With or without the leading slash the same 88-byte file is read. That is 26+28+20+14
        // bytes over its four lines, with newlines shown as \x0a after the request id and length.
        service.loadResource("/splash.txt", 3);
        assertEquals("loadResourceCallback(3, 88, bkg_splash.png bkg_splash\\x0alogo_planet.png logo_planet\\x0a"
                + "jb_logo.png jb_logo\\x0atext.png text\\x0a)", last());
        service.loadResource("splash.txt", 5);
        assertEquals("loadResourceCallback(5, 88,", last().substring(0, 27));
    }

    @Test
    public void resourceFromTheDebugFolderReadsJsonAsJsonAmr() throws Exception {
        // DebugAssets with a folder name makes loadResource read from that folder on external
        // storage, looking up a .json file with an extra .amr suffix. The 7 is the length of
        // {"a":1}.
        GameService.DebugAssets = true;
        GameService.folderNameToAssets = "debug";
        File levels = new File(Environment.getExternalStorageDirectory(), "debug/levels");
        levels.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(levels, "one.json.amr"));
        out.write("{\"a\":1}".getBytes());
        out.close();
        service.loadResource("levels/one.json", 4);
        assertEquals("loadResourceCallback(4, 7, {\"a\":1})", last());
    }

    @Test
    public void listDirNamesTheAssetsOfAFolder() throws Exception {
        // listDir is private, so it is reached by reflection; it answers a JSON array of the file
        // names in one assets folder.
        JSONArray names = new JSONArray((String) call("listDir", "resolution/480x800"));
        assertEquals("[\"bkg_splash.png\",\"jb_logo.png\",\"logo_planet.png\",\"text.png\"]", names.toString());
    }

    @Test
    public void settingsComeFromTheResourcesAndTheStoredVersionType() {
        // Store, platform and name come from the resources. setVersionType changes getVersionType
        // while getOriginalVersionType stays full, and an unknown key gives an empty string.
        assertEquals("GOOGLE", service.getStore());
        assertEquals("PHONE", service.getPlatform());
        assertEquals("Game", service.getAppName());
        assertEquals("full", service.getVersionType());
        service.setVersionType("lite");
        assertEquals("lite", service.getVersionType());
        assertEquals("full", service.getOriginalVersionType());
        assertEquals("", service.getResourceValue("no_such_key"));
    }

    @Test
    public void preferenceIsKeptAndAnEmptyValueRemovesIt() {
        service.setSharedPreferences("level", "3");
        assertEquals("3", service.getSharedPreferences("level"));
        // An empty value deletes the key, so the getter then answers null, not an empty string.
        service.setSharedPreferences("level", "");
        assertNull(service.getSharedPreferences("level"));
    }

    @Test
    public void rateGameOpensTheMarketOfTheStoreTheSettingsName() {
        String market = "https://play.google.com/store/apps/details?id=com.dalbelio.doodleeverything";
        // For GOOGLE the review link is the package's Play details page, which rateGame opens with
        // ACTION_VIEW.
        assertEquals(market, service.getReviewUrl());
        service.rateGame();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(market), intent.getData());
    }

    @Test
    public void nookLinksGoToTheNookStoreAndOthersToTheBrowser() {
        // openLink takes a nook_ean= prefix, and openBrowserWithUrl takes a JSON object with store
        // nook; both pass the ean as product_details_ean. A plain URL is just viewed.
        service.openLink("nook_ean=2940");
        assertEquals("2940", started().getStringExtra("product_details_ean"));
        service.openBrowserWithUrl("{\"store\":\"nook\",\"ean\":\"2941\"}");
        Intent nook = started();
        assertEquals("com.bn.sdk.shop.details", nook.getAction());
        assertEquals("2941", nook.getStringExtra("product_details_ean"));
        service.openBrowserWithUrl("https://example.com/news");
        assertEquals(Uri.parse("https://example.com/news"), started().getData());
    }

    @Test
    public void mailOpensAChooserForTheMessage() {
        service.sendMail("me@example.com", "Hi", "Body");
        // The ACTION_SEND mail is wrapped in a chooser, with the address as a one-element array.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
