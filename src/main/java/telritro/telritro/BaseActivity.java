/*
 * Shared base for the app's activities that keeps sign-in state, the local store, settings and
 * remote database references in static fields, so every subclass sees the same user and scores.
 * Sign-in starts in googleSignIn, which launches the Google chooser. onActivityResult passes a
 * successful account to firebaseAuthWithGoogle, which records the user, registers a nickname and
 * uploads local highscores that beat remote ones. It then attaches live listeners through
 * loadHighscoresFromRemoteDatabase. disableMainButtons shows the sign-in dialog; success dismisses
 * it and re-enables the buttons, while failure turns it into a cancelable failure message.
 */
package telritro.telritro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telritro.telritro.game.Persistence;
import telritro.telritro.game.Settings;
import telritro.telritro.game.levels.Level;
import telritro.telritro.game.levels.LevelsDatabase;
import telritro.telritro.scoreboard.Score;

public class BaseActivity extends AppCompatActivity 
                          implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code given to startActivityForResult in googleSignIn and matched in onActivityResult
     * to pick out the sign-in result.
     */
    protected static final int RC_SIGN_IN = 9001;

    /**
     * Static, so one value holds for every activity; GameActivity sets up and starts microphone
     * recording only when it is true.
     */
    protected static boolean permissionGranted = false;
    /**
     * Null until Firebase sign-in succeeds; while null, updateScoreToFirebase and setDisplayName
     * do nothing.
     */
    protected static FirebaseUser currentUser;
    /**
     * Reassigned by each updateScoreToFirebase call; loadHighscoresFromRemoteDatabase declares a
     * local of the same name that shadows it.
     */
    protected static DatabaseReference levelRef;
    /**
     * Scores are stored as scoreboard/<levelId>/<uid> = int score, one child per user under each
     * level.
     */
    protected static DatabaseReference scoreRef;
    /**
     * Nicknames are stored as users/<uid> = name string.
     */
    protected static DatabaseReference usersRef;
    protected static FirebaseAuth mAuth;
    /**
     * Filled asynchronously after sign-in, so getDisplayName returns an empty string until the
     * users lookup completes.
     */
    protected static String nickname;
    /**
     * Created by the first activity's onCreate and reused by later ones; it holds the current user
     * and that user's per-level highscores.
     */
    protected static Persistence db;
    protected static Settings settings;
    /**
     * Null whenever no sign-in dialog is tracked, which makes setSigninFail a no-op.
     */
    protected static Dialog signinDialog;
    /**
     * The remote highscore listeners of the signed-in user, by the query each listens to.
     */
    protected static Map<ValueEventListener, Query> highscoreListeners = new HashMap<>();

    /**
     * Per instance, unlike the static fields, and built on the first googleSignIn call of that
     * activity.
     */
    protected GoogleApiClient mGoogleApiClient;

    static {
        // Runs once when the class loads, before any onCreate, so the references are ready for
        // every method below.
        mAuth = FirebaseAuth.getInstance();
        scoreRef = FirebaseDatabase.getInstance().getReference().child("scoreboard");
        usersRef = FirebaseDatabase.getInstance().getReference().child("users");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (db == null) {
            db = new Persistence(this);
        }

        // Initialises settings
        if (settings == null) {
            settings = new Settings();
            // Settings are persisted through db, so db must be created above before this call.
            settings.setPersistency(db);
        }
    }

    //enabling the menu buttons
    protected void enableMainButtons(Boolean hideSignin) {
        findViewById(R.id.btn_play).setEnabled(true);
        findViewById(R.id.btn_settings).setEnabled(true);
        findViewById(R.id.btn_about).setEnabled(true);

        // Passing false keeps the dialog up, so the failure message stays visible while the
        // buttons become usable.
        if (hideSignin) {
            hideSigninWindow();
        }
    }

    //disabling the menu buttons
    protected void disableMainButtons() {
        findViewById(R.id.btn_play).setEnabled(false);
        findViewById(R.id.btn_settings).setEnabled(false);
        findViewById(R.id.btn_about).setEnabled(false);

        // The buttons stay disabled until a sign-in outcome calls enableMainButtons.
        showSigninWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Results with any other request code are ignored.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                db.setCurrentUser(Persistence.DEFAULT_USER);
                // On failure, scores fall back to the default local user above; the dialog
                // switches to its failure view and the buttons come back.
                setSigninFail();
                enableMainButtons(false);
            }
        }
    }

    //sign in from google account
    protected void googleSignIn(Boolean signout) {

        // Builds the Google API client on first use
        if (mGoogleApiClient == null) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        // Signing out first clears the cached Google account so the chooser appears again; any
        // exception is ignored and the sign-in intent is still launched.
        if (signout) {
            try {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
            catch (Exception e) {}
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    protected void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The ID token is present because the options above call requestIdToken with the web
        // client id.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        //Connect to firebase and get the current user
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            currentUser = mAuth.getCurrentUser();

                            //Adds the user to the database if not yet there
                            usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                //checking if user exist.
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // An existing record keeps its stored nickname and nothing is
                                    // written; only a new uid gets the Google display name as its
                                    // nickname.
                                    for(DataSnapshot userRecord : dataSnapshot.getChildren()) {
                                        if(currentUser.getUid().equals(userRecord.getKey())) {
                                            nickname = String.valueOf(userRecord.getValue());
                                            return;
                                        }
                                    }
                                    Map<String, Object> userUpdate = new HashMap<String,Object>();
                                    userUpdate.put(currentUser.getUid(), currentUser.getDisplayName());

                                    usersRef.updateChildren(userUpdate);
                                    nickname = currentUser.getDisplayName();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            // Switching the local store to this email makes the getHighscore calls
                            // below read this user's scores.
                            db.setCurrentUser(currentUser.getEmail());

                            //Uploads the local highscore of every level that has one
                            for (Level level : LevelsDatabase.levels) {
                                // Levels with no local highscore throw LevelDoesNotExist and are
                                // skipped. A local highscore replaces only a missing or lower
                                // remote value for that level.
                                try {
                                    final int levelId = level.getLevelId();
                                    final int localHighscore = db.getHighscore(levelId);
                                    scoreRef.child(Integer.toString(levelId)).child(currentUser.getUid())
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // A missing remote value or a lower one is replaced;
                                                    // for example local 120 against remote 100 uploads
                                                    // 120, while remote 150 leaves it unchanged.
                                                    if (dataSnapshot.getValue() == null || dataSnapshot.getValue(int.class) < localHighscore) {
                                                        updateScoreToFirebase(levelId, localHighscore);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                }
                                catch (Persistence.LevelDoesNotExist l) {}
                            }

                            //Loads the highscore from the remote database
                            loadHighscoresFromRemoteDatabase(currentUser);
                            // Runs straight after the asynchronous reads are registered, so the
                            // dialog closes before they report back.
                            enableMainButtons(true);
                        } else {
                            db.setCurrentUser(Persistence.DEFAULT_USER);
                            setSigninFail();
                            enableMainButtons(false);
                        }
                    }
                });
    }

    /**
     * Loads the highscores for every level from the remote database
     */
    public void loadHighscoresFromRemoteDatabase(UserInfo user) {
        // Detaches the previous user's listeners first, so they stop writing another account's
        // scores into the local store.
        removeHighscoreListeners();
        for (Level currLevel : LevelsDatabase.levels) {
            final List<Score> scores = new ArrayList<>();
            final int levelId = currLevel.getLevelId();

            String strLevelId = Integer.toString(currLevel.getLevelId());
            DatabaseReference levelRef = scoreRef.child(strLevelId);
            // Children are ordered by score value; the listener still sorts the collected list
            // itself.
            Query queryRef = levelRef.orderByValue();

            // addValueEventListener returns the listener it was given, so it is the map key and
            // its query the value, letting removeHighscoreListeners detach each pair. It fires
            // once on attach and again on every change to the level.
            highscoreListeners.put(queryRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Score score = new Score();
                        score.setName(ds.getKey());
                        score.setScore(ds.getValue(int.class));
                        scores.add(score);
                    }
                    // Sort the highscores in descending order
                    Collections.sort(scores, Collections.<Score>reverseOrder());
                    
                    // With no local highscore, -1 makes any remote score of this user, including
                    // 0, win and be copied down; for example local 80 and remote 95 store 95.
                    int userHighscore = -1; // Initialises with invalid score
                    try {
                        userHighscore = db.getHighscore(levelId);
                    }
                    catch (Persistence.LevelDoesNotExist  l) {}
                    // Finds the users highscore and sets it
                    for (Score score : scores)
                    {
                        // Keys under a level are user ids, so the match is on the uid, not the
                        // display name.
                        if (score.getName().equals(user.getUid()) && score.getScore() > userHighscore) {
                            db.setHighscore(levelId, score.getScore());
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            }), queryRef);
        }
    }

    /**
     * Stops the remote highscore listeners of the user who was signed in.
     */
    protected void removeHighscoreListeners() {
        for (Map.Entry<ValueEventListener, Query> listener : highscoreListeners.entrySet()) {
            // Each entry pairs a listener with the query it was attached to.
            listener.getValue().removeEventListener(listener.getKey());
        }
        // Cleared after detaching, so the next load starts from an empty map.
        highscoreListeners.clear();
    }

    // Updates the highscores remotely into the firebase database
    protected void updateScoreToFirebase(int level, int score) {
        // Without a signed-in user, the score stays only in the local store.
        if (currentUser != null) {
            levelRef = scoreRef.child(Integer.toString(level));
            String user = currentUser.getUid();

            Map<String, Object> scoreUpdate = new HashMap<>();
            scoreUpdate.put(user, score);

            // updateChildren writes only this uid under the level and leaves other users' scores;
            // it overwrites without comparing, so callers check that the score is higher first.
            levelRef.updateChildren(scoreUpdate);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; the sign-in flow continues and any failure reaches onActivityResult.
        System.out.println("Firebase connection failed");
    }

    public void showSigninWindow() {
        // Shows the sign in dialog box
        signinDialog = new Dialog(this);
        signinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signinDialog.setContentView(R.layout.popup_signin);

        signinDialog.setCanceledOnTouchOutside(false);
        // Not cancelable while logging in, so it closes only through a sign-in outcome;
        // setSigninFail turns cancelling back on.
        signinDialog.setCancelable(false);

        // Hide the failed message
        LinearLayout failed = signinDialog.findViewById(R.id.signinFailed);
        // The failure panel is part of the same layout, hidden here and revealed by setSigninFail.
        failed.setVisibility(View.GONE);

        TextView title = signinDialog.findViewById(R.id.title);
        title.setText("Logging in");

        signinDialog.show();
    }

    public void setSigninFail() {
        // Shows the signin failed message
        if (signinDialog != null) {
            // After failure the user may dismiss the dialog by tapping outside or pressing back.
            signinDialog.setCanceledOnTouchOutside(true);
            signinDialog.setCancelable(true);

            // Hide the progress bar
            ProgressBar progress = signinDialog.findViewById(R.id.signinProgress);
            progress.setVisibility(View.GONE);

            // Show the message
            LinearLayout failed = signinDialog.findViewById(R.id.signinFailed);
            failed.setVisibility(View.VISIBLE);

            // Change the title
            TextView title = signinDialog.findViewById(R.id.title);
            title.setText("Log in failed");
        }
    }

    public void hideSigninWindow() {
        if (signinDialog != null) {
            signinDialog.dismiss();
        }
        // Cleared even when already null, so later calls to setSigninFail and hideSigninWindow do
        // nothing.
        signinDialog = null;
    }

    protected String getDisplayName() {
        // Never returns null: a null or empty nickname gives an empty string.
        if (nickname != null && !nickname.isEmpty()) {
            return nickname;
        }
        else {
            return "";
        }
    }

    protected void setDisplayName(String newName) {
        // Ignored when nobody is signed in, so neither the remote record nor the nickname changes.
        if (currentUser != null) {
            Map<String, Object> userUpdate = new HashMap<String, Object>();
            userUpdate.put(currentUser.getUid(), newName);
            usersRef.updateChildren(userUpdate);
            nickname = newName;
        }
    }

    /**
     * Empty callbacks let subclasses override only the one they need, as GameActivity does with
     * onProgressChanged for its settings seek bars.
     */
    protected class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
           
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            
        }
    }
}
