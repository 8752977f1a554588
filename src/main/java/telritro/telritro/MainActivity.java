/*
 * Runs the title screen: it sets the fonts and wires the play, settings and about buttons. Play
 * checks the microphone recording permission and opens level selection, either at once or from the
 * permission result callback. Settings opens a dialog whose seek bars write sensitivity and
 * threshold into the shared settings, and whose account actions sign out, switch user or rename. A
 * stored "login" setting decides whether creation starts sign-in straight away and whether start
 * asks with a popup, and those choices write "yes" or "no" back to it. The main buttons are
 * disabled while sign-in or the popup is pending.
 */
package telritro.telritro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telritro.telritro.game.Persistence;

/**
 * Main menu.
 *
 * Title screen of the game.
 */

public class MainActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when the
     * same code comes back.
     */
    private final int RECORD_AUDIO_PERMISSION_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        Typeface fontAwesomeFont =
                Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");

        ((Button)findViewById(R.id.btn_about)).setTypeface(fontAwesomeFont);
        ((Button)findViewById(R.id.btn_play)).setTypeface(fontAwesomeFont);
        ((Button)findViewById(R.id.btn_settings)).setTypeface(fontAwesomeFont);

        Typeface fontFamily =
                Typeface.createFromAsset(this.getAssets(), "fonts/ChunkfiveEx.ttf");
        ((TextView)findViewById(R.id.text_appName)).setTypeface(fontFamily);
        // The anonymous listeners below need the activity itself, because inside them this refers
        // to the listener object.
        final Activity activity = this;
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fully qualified android.Manifest is needed because this package declares its
                // own Manifest class, which the simple name would resolve to. If the permission is
                // missing, this tap only asks for it, and the level screen opens later from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity,
                        android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION_ID);
                }
                else {
                    permissionGranted = true;
                    Intent intent = new Intent(activity, LevelSelectActivity.class);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsWindow();
            }
        });

        findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutWindow();
            }
        });
        // Any exception while reading the setting, including a null value reaching equals, is
        // swallowed, so the buttons stay enabled and no sign-in starts.
        try {
            boolean loginRequested = db.getStringSettings("login").equals("yes");
            if (loginRequested) {
                disableMainButtons();
                googleSignIn(false);
            }
        } catch(Exception e) {}

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The popup is shown when there is no current user and the answer is "yes", and also
        // whenever reading either value throws.
        try {
            boolean hasUser = db.hasCurrentUser();
            String loginAnswer = db.getStringSettings("login");
            if(!hasUser && loginAnswer == "yes") {
                disableMainButtons();
                showPopupLogin();
            }
        } catch(Exception e) {
            disableMainButtons();
            showPopupLogin();
        }
        // currentUser is refreshed from mAuth on every start, after the login check.
        currentUser = mAuth.getCurrentUser();


    }

    /**
     * A denied request or empty results, as when the request is interrupted, leave the title
     * screen unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RECORD_AUDIO_PERMISSION_ID &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            Intent intent = new Intent(this, LevelSelectActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The dialog is shown first and its views are looked up afterwards; the rows for log out,
     * switch user and change name depend on whether db has a current user.
     */
    protected void showSettingsWindow() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_settings);
        dialog.show();

        SeekBar sensitivityBar = dialog.findViewById(R.id.sensitivityBar);
        // The maximum is set before the progress because setProgress clamps to the current
        // maximum, so a stored value above the default maximum would otherwise be cut down.
        sensitivityBar.setMax(settings.getMaxSensitivity());
        sensitivityBar.setProgress(settings.getSensitivity());
        // fromUser is ignored, so every progress change is written straight into settings.
        sensitivityBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setSensitivity(progress);
            }
        });

        SeekBar thresholdBar = dialog.findViewById(R.id.thresholdBar);
        thresholdBar.setMax(settings.getMaxThreshold());
        thresholdBar.setProgress(settings.getThreshold());
        thresholdBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setThreshold(progress);
            }
        });

        final TextView logOut = dialog.findViewById(R.id.logOut);
        final TextView switchUser = dialog.findViewById(R.id.switchUser);
        final TextView changeName = dialog.findViewById(R.id.changeName);

        changeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeNicknamePopup();
            }
        });

        // Signing out of Google and mAuth happens only when db has a current user, and failures
        // there are ignored. The local reset to the default user, the hidden rows and the stored
        // "no" happen in every case, so later starts neither auto sign in nor show the popup.
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(db.hasCurrentUser()){
                    try {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                        mAuth.signOut();
                    }
                    catch (Exception e ){}
                }
                currentUser = null;
                removeHighscoreListeners();
                db.setCurrentUser(Persistence.DEFAULT_USER);
                switchUser.setText("LOG IN");
                logOut.setVisibility(View.GONE);
                changeName.setVisibility(View.GONE);
                db.setSetting("login", 0, "no");
            }
        });

        // Does the same sign-out as log out but leaves the login setting unchanged. It then closes
        // the dialog, disables the main buttons and starts sign-in again with true.
        switchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(db.hasCurrentUser()){
                    try {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                        mAuth.signOut();
                    }
                    catch (Exception e ){}
                }
                currentUser = null;
                removeHighscoreListeners();
                db.setCurrentUser(Persistence.DEFAULT_USER);
                switchUser.setText("LOG IN");
                dialog.dismiss();
                disableMainButtons();
                googleSignIn(true);
            }
        });

        // Sets the initial state of the account rows. Log out and change name only appear for a
        // signed-in user.
        if (!db.hasCurrentUser()) {
            switchUser.setText("LOG IN");
            logOut.setVisibility(View.GONE);
            changeName.setVisibility(View.GONE);
        }
        else {
            switchUser.setText("SWITCH USER");
            logOut.setVisibility(View.VISIBLE);
            changeName.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The pattern needs an alphanumeric first character, followed by runs of alphanumerics or by
     * single spaces each followed by an alphanumeric. So "Ann Lee" matches, while "Ann  Lee", "
     * Ann", "Ann " and the empty string do not. The pattern is compiled again on every call.
     */
    private Boolean isNicknameValid (String nickname) {
        final String USERNAME_PATTERN = "^[A-Za-z0-9]( [A-Za-z0-9]|[A-Za-z0-9]+)*$";
        Pattern p = Pattern.compile(USERNAME_PATTERN);
        Matcher m = p.matcher(nickname);
        return m.matches();
    }

    @SuppressLint("ResourceAsColor")
    protected void showChangeNicknamePopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_change_name);
        dialog.show();

        final EditText name = dialog.findViewById(R.id.edit_nick);
        Button discard = dialog.findViewById(R.id.btn_discard);
        Button change = dialog.findViewById(R.id.btn_change);
        final TextView lengthMessage = dialog.findViewById(R.id.text_invalidLength);
        final TextView characterMessage = dialog.findViewById(R.id.text_invalidCharacters);

        // The field is prefilled with the current display name and the cursor is placed at its
        // end.
        String displayName = getDisplayName();
        name.append(displayName);
        name.setSelection(name.getText().length());

        // The two initial checks each hide their own message only when that check passes. A
        // message stays visible only for the rule the current name breaks.
        if (displayName.length()<=20) {
            lengthMessage.setVisibility(View.GONE);
            change.setClickable(true);
            change.setAlpha(1);
        }
        else {
            change.setClickable(false);
            change.setAlpha(0.5f);
        }

        if (isNicknameValid(displayName)) {
            characterMessage.setVisibility(View.GONE);
            change.setClickable(true);
            change.setAlpha(1);
        }
        else {
            change.setClickable(false);
            change.setAlpha(0.5f);
        }

        // Length is checked first, so a 21-character name with bad characters shows only the
        // length message. The other message is always hidden so at most one is visible.
        name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length()>20) {
                    lengthMessage.setVisibility(View.VISIBLE);
                    characterMessage.setVisibility(View.GONE);
                    change.setClickable(false);
                    change.setAlpha(0.5f);
                }
                else if (!isNicknameValid(s.toString())) {
                    characterMessage.setVisibility(View.VISIBLE);
                    lengthMessage.setVisibility(View.GONE);
                    change.setClickable(false);
                    change.setAlpha(0.5f);
                }
                else {
                    lengthMessage.setVisibility(View.GONE);
                    characterMessage.setVisibility(View.GONE);
                    change.setClickable(true);
                    change.setAlpha(1);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved as typed; this runs only while the button is clickable.
                setDisplayName(name.getText().toString());
                dialog.dismiss();
            }
        });
        // Setting the listener makes the button clickable, so the checks above are applied again.
        change.setClickable(displayName.length() <= 20 && isNicknameValid(displayName));

        Typeface fontAwesomeFont =
                Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        ((Button)dialog.findViewById(R.id.btn_change)).setTypeface(fontAwesomeFont);
        ((Button)dialog.findViewById(R.id.btn_discard)).setTypeface(fontAwesomeFont);
    }

    /**
     * Yes stores "yes" and starts sign-in but does not re-enable the main buttons here. No and
     * cancelling, as with back or a tap outside, both store "no" and re-enable them.
     */
    protected void showPopupLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Want to log in?");
        builder.setMessage("You can play without an account, but your highscores will not be saved online. You can sign in later at any time in the Settings window (and you can set your display name).");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                googleSignIn(false);
                db.setSetting("login", 0, "yes");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.setSetting("login", 0, "no");
                dialog.dismiss();
                enableMainButtons(true);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                db.setSetting("login", 0, "no");
                dialog.dismiss();
                enableMainButtons(true);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a plain untitled dialog with no listeners of its own.
     */
    public void showAboutWindow() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_about);
        dialog.show();
    }

}
