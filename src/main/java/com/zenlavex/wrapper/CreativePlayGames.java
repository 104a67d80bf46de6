package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

@SuppressWarnings({"UnusedDeclaration", "JniMissingFunction"})
public class CreativePlayGames implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static GoogleApiClient mGoogleApiClient;
    public static boolean mResolvingConnectionFailure = false;
    public static boolean mSignInClicked = false;
    private static Activity activity = null;
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_LEADERBOARDS = 9002;
    private static boolean mAutoStartSignInFlow = true;
    private static boolean scoreLoaded = false;
    private static long score = 0;
    private static int failCount = 0;

    // Must run before any other call; every method that uses mGoogleApiClient returns early or
    // does nothing while it is null.
    public static void init(Activity appActivity) {
        activity = appActivity;
        CreativePlayGames instance = new CreativePlayGames();
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(instance)
                .addOnConnectionFailedListener(instance)
                .addApi(Games.API)
                .build();
    }

    public static boolean getSignedInGPGS() {
        if (mGoogleApiClient == null) {
            return false;
        } else {
            if (!mGoogleApiClient.isConnected()) {
                // When not connected this starts a sign-in, which is asynchronous, so the result
                // returned right after is still false.
                loginGPGS();
            }
        }
        return mGoogleApiClient.isConnected();
    }

    public static void loginGPGS() {
        if (mGoogleApiClient != null) {
            try {
                // connect runs on the UI thread, and mSignInClicked is set just before it so a
                // failure from this call opens the sign-in flow.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSignInClicked = true;
                        mGoogleApiClient.connect();
                    }
                });
            } catch (Exception ex) {
                System.out.println("Log in failed: " + ex.getMessage() + ".");
            }
        }
    }

    public static void getLeaderboardGPGS() {
        if (mGoogleApiClient != null) {
            //check if Google Play Games by Google is installed
            PackageManager pm = activity.getPackageManager();
            boolean app_installed = false;
            try {
                // Looking up the package is how installation is detected; NameNotFoundException
                // means it is absent.
                pm.getApplicationInfo("com.google.android.play.games", 0);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }

            if (app_installed == true) {

                //login unless already connected or connecting
                if (mGoogleApiClient.isConnected()) {
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_LEADERBOARDS);
                } else if (!mGoogleApiClient.isConnecting()) {
                    loginGPGS();
                }
            } else {
                Toast.makeText(activity, "Please Install Google Play Games", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void signoutGPGS() {
        if (mGoogleApiClient != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.disconnect();
                        }
                    }
                });
            } catch (Exception ex) {
                System.out.println("Log out failed: " + ex.getMessage() + ".");
            }
        }
    }

    public static void submitScoreGPGS(final int inScore, final String leaderboard_android) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

            //check if Google Play Games by Google is installed
            PackageManager pm = activity.getPackageManager();
            boolean app_installed = false;
            try {
                pm.getApplicationInfo("com.google.android.play.games", 0);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }

            if (app_installed == true) {
                Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard_android, inScore);
            }

        }
    }

    public static String getPlayerNameGPGS() {
        if (mGoogleApiClient == null) {
            return "";
        } else {
            if (mGoogleApiClient.isConnected()) {
                return Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            }
        }
        return "";
    }

    public static void loadLeaderboardScore(String LeaderboardID) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            System.out.println("GPG Try to load leaderboard scores");
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, LeaderboardID,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                    .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                        @Override
                        public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult result) {
                            if (result.getStatus().isSuccess()) {
                                score = result.getScore() == null ? 0 : result.getScore().getRawScore();
                                scoreLoaded = true;
                            }
                        }
                    });
        }
    }

    public static boolean isScoreLoaded(String LeaderboardID) {
        if (mGoogleApiClient == null) {
            return false;
        } else {
            if (!mGoogleApiClient.isConnected()) {
                loginGPGS();
            }
        }
        return scoreLoaded;
    }

    public static int getScore(String LeaderboardID) {
        if (mGoogleApiClient == null) {
            return 0;
        }
        // The long score is cast to int, so values outside the int range wrap around.
        return (int) score;
    }

    /**
     * Resolves a connection failure reported to {@code onConnectionFailed()}.
     * If the result has a resolution, it is started for result; otherwise the
     * Google Play services error dialog is shown, or the fallback message if
     * there is no such dialog.
     *
     * @param activity The {@link Activity} that should host the error dialog in
     * case this error is resolvable.
     * @param apiClient The {@link GoogleApiClient} to connect again if the
     * resolution intent could not be sent.
     * @param connectionResult The error object passed to your
     * {@code onConnectionFailed()} method.
     * @param requestCode An integer that identifies this request - this is
     * returned to the
     * {@link Activity#onActivityResult(int, int, android.content.Intent)}
     * and makes it easy to identify this resolution request.
     * @param fallbackErrorMessage Message shown when no built-in error dialog
     * is available for the error.
     * @return {@code true} if the resolution was started, {@code false}
     * otherwise.
     */
    public static boolean resolveConnectionFailure(Activity activity,
                                                   GoogleApiClient apiClient, ConnectionResult connectionResult,
                                                   int requestCode, String fallbackErrorMessage) {
        // The check is on the static client, not on the apiClient argument that is reconnected
        // below.
        if (mGoogleApiClient != null) {

            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(activity, requestCode);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    apiClient.connect();
                    return false;
                }
            } else {
                // not resolvable... so show an error message
                int errorCode = connectionResult.getErrorCode();
                Dialog dialogForError = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
                if (dialogForError != null) {
                    dialogForError.show();
                    return false;
                } else {
                    // no built-in dialog: show the fallback error message
                    showAlert(activity, fallbackErrorMessage);
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The player is signed in.
        System.out.println("GPGS onConnected");
        String leaderboard_iOS = "CggI4bDzzhMQAhAA";
        // Loading scores is tried each time the connection comes up.
        loadLeaderboardScore(leaderboard_iOS);

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        if (mGoogleApiClient != null) {
            mGoogleApiClient.reconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mGoogleApiClient != null) {
            // While a resolution is running further failures are ignored, so only one sign-in
            // dialog or resolution is open at a time.
            if (mResolvingConnectionFailure) {
                // already resolving
                return;
            }
            // if the sign-in button was clicked or if auto sign-in is enabled,
            // launch the sign-in flow
            if (mSignInClicked || mAutoStartSignInFlow) {
                // Auto sign-in is tried only once; after it only an explicit loginGPGS sets
                // mSignInClicked and opens the flow again.
                mAutoStartSignInFlow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;
                if (!resolveConnectionFailure(activity, mGoogleApiClient, connectionResult,
                        RC_SIGN_IN, "Connection failed")) {
                    // The resolving flag is cleared at once when nothing was started; when a
                    // resolution was started the activity's onActivityResult clears it.
                    mResolvingConnectionFailure = false;
                }
            }
        }
    }
}
