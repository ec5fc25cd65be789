/*
 * Wraps Google Sign-In and Play Games achievements for one Android activity through a lazily
 * created singleton. Sign-in is attempted silently from onResume, or interactively through
 * startSignInIntent, whose result the host activity must forward to onActivityResult. Both paths
 * end in onConnected, which builds the achievement and player clients, passes the player id to
 * MyFirebaseDatabase and attaches popups to the game view. A persisted "UserCancelSignIn" flag in
 * SaveData stops silent and automatic sign-in after the user declines. Achievement requests made
 * while signed out are parked in unlock_ids and replayed once interactive sign-in succeeds.
 */
package com.cyrira.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.cyrira.jewelsancient2.PikachuActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import levels.SaveData;

/**
 * GamePlay Service wrapper
 * Handle signings, achievements
 */
public class MyGamePlayServices {
    private static final String TAG = "GamePlayServices";
    /**
     * Request code for the achievements screen; onActivityResult reacts only to RC_SIGN_IN, so
     * results sent with this code are not acted on.
     */
    private static final int RC_UNUSED = 5001;
    /**
     * Request code shared by startSignInIntent and onActivityResult; it must differ from other
     * request codes the host activity uses.
     */
    private static final int RC_SIGN_IN = 9001;
    private static MyGamePlayServices instance;
    //region Configs
    private final boolean IS_TEST = true;
    /**
     * Set on the first onResume that is not blocked by the cancel flag, and not cleared in the
     * shown code, so silent sign-in is tried at most once for this singleton.
     */
    private boolean isSigning = false;
    //endregion
    private ArrayList<String> unlock_ids = null;
    /**
     * Built in onConnected and cleared in onDisconnected; while null, unlock and show requests do
     * nothing.
     */
    private AchievementsClient mAchievementsClient;
    private PlayersClient mPlayersClient;

    //region Init
    public static MyGamePlayServices getInstance() {
        if (instance == null) {
            instance = new MyGamePlayServices();
        }
        return instance;
    }

    // Determine if the user is already signed in.
    private boolean isSignedIn(Activity activity) {
        // Checks only the cached account, so this can be true while the clients are still null,
        // for example before silent sign-in completes.
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    /**
     * The activity must be a PikachuActivity, or the cast when setting the popup view throws
     * ClassCastException.
     */
    private void onConnected(Activity activity, GoogleSignInAccount googleSignInAccount) {
        mAchievementsClient =
                Games.getAchievementsClient(activity, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount);
        // Loading player info
        mPlayersClient
                .getCurrentPlayer()
                .addOnCompleteListener(
                        new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(Task<Player> task) {
                                // Firebase is updated only for a non-null player id; on failure,
                                // its user id is left unchanged.
                                if (task.isSuccessful() && task.getResult() != null && task.getResult().getPlayerId() != null) {
                                    // Set id for firebase
                                    MyFirebaseDatabase.getInstance().setUserID(task.getResult().getPlayerId());
                                    // Runs after setUserID so the lookup uses this player's id,
                                    // and passes the locally saved last level.
                                    MyFirebaseDatabase.getInstance().getLastLevelOfUser(SaveData.getLastLevel());//Loading old level
                                }
                            }
                        });
        // Show Play Games popups at the top center of the game view
        GamesClient popupsClient = Games.getGamesClient(activity,googleSignInAccount);
        popupsClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popupsClient.setViewForPopups(((AndroidGraphics)((PikachuActivity) activity).getGameGraphics()).getView());
    }

    /**
     * With both clients null, getCurrentPlayerId returns null and achievement calls become no-ops.
     */
    private void onDisconnected() {
        mAchievementsClient = null;
        mPlayersClient = null;
    }

    public void init(Activity activity) {
    }


    /**
     * Returns null until a sign-in has connected, and while the player id task is pending or failed.
     */
    public String getCurrentPlayerId(){
        if(mPlayersClient != null) {
            // The task is not awaited, so a result is returned only if it has already finished
            // successfully; an early call can return null.
            Task<String> playerIdTask = mPlayersClient.getCurrentPlayerId();
            if (playerIdTask.isSuccessful())
                return playerIdTask.getResult();
        }
        return null;
    }

    //endregion

    //region Signing
    private void signInSilently(Activity activity) {
        // Ignore if user canceled signin
        if(SaveData.getBoolean("UserCancelSignIn")) {
            // A persisted decline blocks silent retries until startSignInIntent or a successful
            // sign-in clears the flag.
            return;
        }

        // Check if play service is available
        int available = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS, such as a missing or outdated Play services install, ends
        // the attempt without prompting.
        if(available != ConnectionResult.SUCCESS){
            // Play service not available
            return;
        }

        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        // If the cached account already holds the games scopes, the code connects at once without
        // a silent sign-in call.
        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            onConnected(activity, account);
        } else {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOption);
            @SuppressLint("VisibleForTests") Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            // The listener is bound to the activity, so it is dropped if the activity stops before
            // the task finishes.
            task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // Failure is ignored here; the user can still sign in through
                    // startSignInIntent.
                    if (task.isSuccessful()) {
                        onConnected(activity, task.getResult());
                    }
                }

            });

        }
    }

    public void onResume(Activity activity) {
        // isSigning is left false when this returns early, so a later onResume can still try
        // silent sign-in after the flag is cleared.
        if(SaveData.getBoolean("UserCancelSignIn")) {
            return;
        }
        if(!isSigning) {
            isSigning = true;
            signInSilently(activity);
        }
    }

    private void signOut(Activity activity) {
        if (!isSignedIn(activity)) {
            return;
        }
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // The clients are cleared only when sign-out succeeds.
                    onDisconnected();
                }
            }
        });
    }

    public void startSignInIntent(Activity activity) {
        // Check if play service is available
        int available = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity);
        if(available != ConnectionResult.SUCCESS){
            return;
        }
        // Clearing and saving the flag before the UI opens treats an explicit sign-in request as
        // opting back in.
        SaveData.putBoolean("UserCancelSignIn",false);
        SaveData.save();

        Intent intent = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * The host activity must forward its results here; only RC_SIGN_IN is handled.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                SaveData.putBoolean("UserCancelSignIn",false);
                SaveData.save();
                // Connects first so mAchievementsClient exists before the pending request is
                // replayed below.
                onConnected(activity, result.getSignInAccount());
                // If there has achievement request before signin
                if(unlock_ids != null) {
                    // "achievement_board" as the first element marks a request to open the
                    // achievements screen; any other list is treated as achievement ids to unlock.
                    if(unlock_ids.size() > 0 && unlock_ids.get(0).equals("achievement_board")) {
                        onShowAchievementsRequested(activity);
                    }else {
                        unlockAchivement(activity, unlock_ids);
                    }
                    // Cleared so the same request is not replayed on a later sign-in.
                    unlock_ids = null;
                }
            } else if (result.getStatus() == Status.RESULT_CANCELED) {
                // Both a cancel and any other failure store true, which stops silent sign-in and
                // the automatic prompt in unlockAchivement.
                SaveData.putBoolean("UserCancelSignIn",true);
                SaveData.save();
            }
            else{
                SaveData.putBoolean("UserCancelSignIn",true);
                SaveData.save();
            }
        }
    }
    //endregion


    //region Achivements
    public void unlockAchivement(Activity activity,ArrayList<String> ids) {
        // Only the newest request is kept; any older pending list is discarded.
        unlock_ids = null;

        // Handle is not logged in
        if(ids != null && ids.size() > 0 && !isSignedIn(activity) && !SaveData.getBoolean("UserCancelSignIn")){
            unlock_ids = ids;
            startSignInIntent(activity);
            return;
        }

        if(mAchievementsClient != null && ids != null ) {
            if(ids != null)
                for(String id : ids)
                    mAchievementsClient.unlock(id);
        }
    }
    
    public void onShowAchievementsRequested(final Activity activity) {
        // Check to see if the user is signed in.
        unlock_ids = null;
        // Same queuing pattern as unlockAchivement, using the marker element instead of ids.
        if (!isSignedIn(activity)) {
            unlock_ids = new ArrayList<>();
            unlock_ids.add("achievement_board");
            startSignInIntent(activity);
            return;
        }

        // An account can be cached while the client is still null, in which case the request shows
        // nothing.
        if(mAchievementsClient != null){
            mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    try {
                                        // Opened with RC_UNUSED, so closing the screen triggers no
                                        // handling in onActivityResult.
                                        activity.startActivityForResult(intent, RC_UNUSED);
                                    }catch (Exception e){

                                    }

                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
        }
    }
    
    public void onShowLeaderboardsRequested(Activity activity) {
    }


    //endregion
}
