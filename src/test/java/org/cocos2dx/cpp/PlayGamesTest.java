/*
 * Tests CreativePlayGames' sign-in, sign-out, scores, player name and leaderboards screen against
 * a real AppActivity. start() clears the static resolving flag and builds the activity. It can
 * also add a Google account and install the Play Games package in the shadow package manager, then
 * calls loginGPGS and runs the looper. A missing account makes the connection fail, and a missing
 * package makes the leaderboards call refuse to open.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.zenlavex.wrapper.CreativePlayGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /**
     * getPlayerNameGPGS must return this account name.
     */
    private static final String PLAYER = "player@example.com";

    private AppActivity activity;

    private AppActivity start(boolean withAccount, boolean withPlayGames) {
        // The flag is static and may still be true from an earlier test, which would stop the
        // sign-in resolution from starting.
        CreativePlayGames.mResolvingConnectionFailure = false;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        if (withAccount) addAccount();
        if (withPlayGames) {
            PackageInfo playGames = new PackageInfo();
            playGames.packageName = "com.google.android.play.games";
            // The leaderboards call opens its screen only when a package of this name is
            // installed.
            shadowOf(activity.getPackageManager()).installPackage(playGames);
        }
        CreativePlayGames.loginGPGS();
        idle();
        return activity;
    }

    private void addAccount() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(PLAYER, "com.google"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInWithoutAccountStartsTheFlowAndConnectsOnResult() {
        start(false, true);
        assertFalse(CreativePlayGames.getSignedInGPGS());
        idle();
        // With no account the connection fails and a resolution starts through an intent sender
        // with RC_SIGN_IN, which also sets the flag.
        ShadowActivity.IntentSenderRequest chooser = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(CreativePlayGames.RC_SIGN_IN, chooser.requestCode);
        assertTrue(CreativePlayGames.mResolvingConnectionFailure);

        // A failure while the first is being resolved starts nothing more.
        CreativePlayGames.loginGPGS();
        idle();
        // It is the same request object, so no second resolution was started.
        assertSame(chooser, shadowOf(activity).getLastIntentSenderRequest());

        addAccount();
        // This reaches AppActivity.onActivityResult, which clears the flags and connects, now with
        // an account.
        activity.onActivityResult(CreativePlayGames.RC_SIGN_IN, Activity.RESULT_OK, null);
        idle();
        assertFalse(CreativePlayGames.mResolvingConnectionFailure);
        assertTrue(CreativePlayGames.getSignedInGPGS());
    }

    @Test
    public void signOutDisconnects() {
        start(true, true);
        assertTrue(CreativePlayGames.getSignedInGPGS());
        CreativePlayGames.signoutGPGS();
        // Signing out disconnects at once, without running the looper.
        assertFalse(CreativePlayGames.mGoogleApiClient.isConnected());
    }

    @Test
    public void submittedScoreLoadsBack() {
        start(true, true);
        CreativePlayGames.submitScoreGPGS(120, "board");
        CreativePlayGames.loadLeaderboardScore("board");
        idle();
        // The loaded score arrives on the looper, and isScoreLoaded turns true only then.
        assertTrue(CreativePlayGames.isScoreLoaded("board"));
        assertEquals(120, CreativePlayGames.getScore("board"));
    }

    @Test
    public void playerNameIsTheSignedInAccount() {
        start(true, true);
        assertEquals(PLAYER, CreativePlayGames.getPlayerNameGPGS());
    }

    @Test
    public void leaderboardsScreenOpensWhenConnected() {
        start(true, true);
        CreativePlayGames.getLeaderboardGPGS();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARDS, screen.intent.getAction());
        assertEquals(CreativePlayGames.RC_LEADERBOARDS, screen.requestCode);
    }

    @Test
    public void leaderboardsWithoutPlayGamesAsksToInstallIt() {
        start(true, false);
        CreativePlayGames.getLeaderboardGPGS();
        assertTrue(ShadowToast.showedToast("Please Install Google Play Games"));
        // Without Play Games only the toast appears and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void failureWithoutResolutionShowsConnectionFailed() {
        start(true, true);
        CreativePlayGames.mSignInClicked = true;
        // A ConnectionResult built without a PendingIntent has no resolution. With mSignInClicked
        // set, the failure shows the "Connection failed" dialog and leaves the flag false, since
        // the flags are static and shared with this new instance.
        new CreativePlayGames().onConnectionFailed(new ConnectionResult(7));
        assertEquals("Connection failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(CreativePlayGames.mResolvingConnectionFailure);
    }
}
