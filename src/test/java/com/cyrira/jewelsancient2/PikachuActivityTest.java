/*
 * Runs PikachuActivity under Robolectric and checks the Android platform it hands to the game:
 * Play Games sign-in, achievements, cloud progress, sharing, toasts, installed-app checks and the
 * store page. Every test starts with a set-up activity, a fresh MyGamePlayServices instance and a
 * signed-out account. The platform is read from the game by reflection, because the game's create
 * needs GL and never runs here. Sign-in and achievement screens appear as intents recorded by the
 * shadow activity, and answers go back through receiveResult as if the screen had returned.
 * installPlayServices decides whether the Play Services package is present, and without it nothing
 * signs in.
 */
package com.cyrira.jewelsancient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cyrira.util.MyGamePlayServices;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import firebase.RemoteStore;
import levels.SaveData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PikachuActivityTest.GL20Available.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PikachuActivityTest {
    /** Robolectric has no EGL: the GL ES 2 check answers yes, the view is made but never renders. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class GL20Available {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    /**
     * setup() has already taken the activity through create, start and resume.
     */
    private ActivityController<PikachuActivity> controller;
    private PikachuActivity activity;
    private ShadowActivity shadow;
    /**
     * Read from JewelsApp's private platform field, so each test talks to the same object the game
     * was given.
     */
    private AndroidPlatform platform;

    @Before
    public void start() throws Exception {
        fresh();
        // The first resume may already try a silent sign-in; signOut below removes any account it
        // found.
        controller = Robolectric.buildActivity(PikachuActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        // The platform the activity gave its game (whose create, needing GL, doesn't run here).
        Field given = JewelsApp.class.getDeclaredField("platform");
        given.setAccessible(true);
        platform = (AndroidPlatform) given.get(activity.getApplicationListener());
        signOut();
    }

    /** A new start of the app: Play Games' wrapper begins anew. */
    private static void fresh() throws Exception {
        // Sets the static instance field to null so the next getInstance call starts from a new
        // wrapper with no earlier sign-in tries.
        Field instance = MyGamePlayServices.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void installPlayServices() {
        // A bare package entry named com.google.android.gms is enough for the package manager to
        // report Play Services as installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    private static Intent account(String id) {
        // The result intent a sign-in screen would return for the account with this id.
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, new GoogleSignInAccount(id));
    }

    /** Checks the sign-in screen was asked for and answers it with {@code result}. */
    private void answerSignIn(Intent result) {
        // Fails with a null pointer if no activity was started for result, so a missing sign-in
        // request also fails the test.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // The answer is always RESULT_OK; a cancel is carried in the status extra, as the first
        // test does.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, result);
    }

    private ArrayList<String> achievementsShown() {
        Intent board = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, board.getAction());
        // The unlocked ids the board was opened with, or null if the extra is absent.
        return board.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED);
    }

    private void signOut() {
        // Called in start and between the steps of the first test so that no earlier account is
        // left signed in.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    @Test
    public void signsInOnResumeOnceAndThroughTheAchievementsScreen() throws Exception {
        installPlayServices();
        fresh();
        controller.pause().resume();
        // Signed in elsewhere after the silent try: resuming does not try again, a new start does.
        Auth.GoogleSignInApi.getSignInResultFromIntent(account("p1"));
        controller.pause().resume();
        assertNull(MyGamePlayServices.getInstance().getCurrentPlayerId());
        // A new wrapper makes a new silent try, which now finds p1.
        fresh();
        controller.pause().resume();
        assertEquals("p1", MyGamePlayServices.getInstance().getCurrentPlayerId());

        // A declined sign-in stops the silent tries.
        signOut();
        fresh();
        platform.showAchievements();
        // Cancelled sign-in: the flag UserCancelSignIn is saved, and even with p1 available a new
        // start no longer signs in silently.
        answerSignIn(new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, Status.RESULT_CANCELED.getStatusCode()));
        assertTrue(SaveData.getBoolean("UserCancelSignIn"));
        Auth.GoogleSignInApi.getSignInResultFromIntent(account("p1"));
        fresh();
        controller.pause().resume();
        assertNull(MyGamePlayServices.getInstance().getCurrentPlayerId());

        // Asking again signs in, then shows the achievements screen asked for before.
        signOut();
        // An explicit request still opens the sign-in screen despite the saved cancel flag, and
        // success clears the flag.
        platform.showAchievements();
        answerSignIn(account("p2"));
        assertFalse(SaveData.getBoolean("UserCancelSignIn"));
        assertEquals("p2", MyGamePlayServices.getInstance().getCurrentPlayerId());
        // The achievements screen asked for before sign-in opens once sign-in succeeds; no unlocks
        // were asked for, so its list is empty.
        assertEquals(new ArrayList<String>(), achievementsShown());
    }

    @Test
    public void unlocksAskedBeforeSignInAfterIt() {
        installPlayServices();
        MyGamePlayServices games = MyGamePlayServices.getInstance();
        // Asking for unlocks while signed out opens the sign-in screen, which answerSignIn checks
        // next.
        games.unlockAchivement(activity, new ArrayList<>(Arrays.asList("first_win", "combo")));
        answerSignIn(account("p1"));
        games.onShowAchievementsRequested(activity);
        // Both asked unlocks are applied after sign-in; the board lists them as combo then
        // first_win, not in the order they were asked for.
        assertEquals(Arrays.asList("combo", "first_win"), achievementsShown());
    }

    @Test
    public void withoutPlayServicesNothingSignsIn() throws Exception {
        // p1 is put in place, but with no Play Services package neither a silent try nor
        // showAchievements signs in.
        Auth.GoogleSignInApi.getSignInResultFromIntent(account("p1"));
        fresh();
        controller.pause().resume();
        assertNull(MyGamePlayServices.getInstance().getCurrentPlayerId());
        signOut();
        platform.showAchievements();
        // No sign-in screen is even asked for.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void storedLevelOfThePlayerRaisesTheDevicesOnlyAndUnlocksItsLevelsOnTheMap() {
        installPlayServices();
        // Two stored players: high at level 12 and low at level 3, against 5 on the device.
        RemoteStore.putInt("users/high/lastLevel", 12);
        RemoteStore.putInt("users/low/lastLevel", 3);
        SaveData.setLastLevel(5);
        SaveData.putBoolean("2_Active3", true);
        SaveData.save();
        MyGamePlayServices.getInstance().startSignInIntent(activity);
        answerSignIn(account("low"));
        // Signing in as low keeps the device at 5 and raises the stored value from 3 to 5; the
        // higher of the two wins either way.
        assertEquals(5, SaveData.getLastLevel());
        assertEquals(5, RemoteStore.getInt("users/low/lastLevel", 0));
        MyGamePlayServices.getInstance().startSignInIntent(activity);
        answerSignIn(account("high"));
        // Signing in as high raises the device from 5 to 12 and unlocks up to level 12 on the
        // chapter-2 map; the pending list has no 3, the level already marked active before.
        assertEquals(12, SaveData.getLastLevel());
        assertTrue(SaveData.isLevelUnlocked(2, 12));
        assertEquals("2,4,5,6,7,8,9,10,11,12", SaveData.getPendingUnlocks());
    }

    @Test
    public void valuesReadBackBeforeTheSave() {
        // Two calls with no save between them still add up: 5 + 5 reads back as 10.
        SaveData.addCoins(5);
        SaveData.addCoins(5);
        assertEquals(10, SaveData.getCoins());
    }

    @Test
    public void levelShareOffersTheResultAndMessagesShow() {
        boolean[] done = new boolean[1];
        // Score 4200, level 7 and 3 stars appear in the shared text; the callback has run by the
        // time the chooser is checked.
        platform.shareLevel(4200, 2, 7, 3, () -> done[0] = true);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Level 7") && text.contains("4200 points") && text.contains("3 stars"));
        assertTrue(done[0]);
        platform.showMessage("Purchase successful!");
        assertEquals("Purchase successful!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedAppsAreThoseThePackageManagerHas() {
        installPlayServices();
        ArrayList<String> notInstalled = new ArrayList<>();
        for (String app : Arrays.asList("com.google.android.gms", "com.example.appone"))
            platform.queryPackage(app, () -> {
                if (!SaveData.isInstalled(app)) notInstalled.add(app);
            });
        // Only Play Services was installed, so only the other package is reported missing.
        assertEquals(Arrays.asList("com.example.appone"), notInstalled);
    }

    @Test
    public void storePageOpensOnTheWebWithoutAStoreApp() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Only a browser can open the web store link; no store app resolves anything.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, Robolectric throws when an intent has no activity to handle it,
        // so rateApp must start an intent that resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        platform.rateApp();
        // The intent that was started carries the web store address.
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
    }
}
