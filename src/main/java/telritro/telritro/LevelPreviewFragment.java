/*
 * Shows one level's card on the level-select screen (name, preview image, best score against the
 * maximum, and a three-star rating) and opens a leaderboard popup for that level. Setup values
 * arrive in the arguments bundle built by LevelSelectActivity, and the local best score is read
 * from BaseActivity.db both in onCreateView and again in each onResume. Tapping the card hands
 * levelIndex back to the hosting LevelSelectActivity to start the game. The popup reads online
 * scores from BaseActivity.scoreRef, sorts them, and fills up to five rows, looking up display
 * names one by one in BaseActivity.usersRef.
 */
package telritro.telritro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telritro.telritro.game.levels.Level;
import telritro.telritro.game.levels.LevelsDatabase;
import telritro.telritro.scoreboard.Score;

/**
 * A simple {@link Fragment} subclass. This is the fragment for displaying
 * the level information when choosing a level to play
 */
public class LevelPreviewFragment extends Fragment {

    TextView levelNameView;
    TextView highscoreView;
    TextView starsView;
    TextView maxScoreView;
    ImageView imageView;

    /**
     * Number of leaderboard rows filled; the popup layout only has ids name1..name5 and
     * score1..score5, so raising this needs matching views and switch cases.
     */
    private static final int LEADERBOARD_SIZE = 5;
    /**
     * Stars drawn per level; the star maths in updateHighscore divides the 90% target into this
     * many steps.
     */
    private static final int NUMBER_OF_STARS = 3;
    /**
     * Both come from the arguments bundle in onCreateView and must be set before updateHighscore
     * or showLeaderboards run.
     */
    private int levelIndex;
    private int maxScore;

    /**
     * Glyph strings from resources, shown in the Font Awesome typeface set on starsView, so they
     * only render as stars with that font.
     */
    private String fullStar;
    private String halfStar;
    private String emptyStar;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why all
     * setup data travels in the arguments bundle instead.
     */
    public LevelPreviewFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Keys read here (name, levelIndex, previewResId, maxScore) must match those written by
        // LevelSelectActivity.onCreate; a missing int key reads as 0.
        Bundle bundle = getArguments();
        maxScore = bundle.getInt("maxScore");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_level_preview, container, false);

        levelNameView = view.findViewById(R.id.text_levelName);
        highscoreView = view.findViewById(R.id.text_levelScore);
        maxScoreView = view.findViewById(R.id.text_levelScoreMax);
        starsView = view.findViewById(R.id.text_stars);
        imageView = view.findViewById(R.id.imageView);

        fullStar = getString(R.string.icon_fullStar);
        halfStar = getString(R.string.icon_halfStar);
        emptyStar = getString(R.string.icon_emptyStar);

        levelNameView.setText(bundle.getString("name"));
        maxScoreView.setText(Integer.toString(maxScore));


        // The same typeface is later applied to the leaderboard button, which also uses icon
        // glyphs.
        Typeface fontAwesome = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        starsView.setTypeface(fontAwesome);

        levelIndex = bundle.getInt("levelIndex");
        // Any failure reading the stored best score, such as a level never played, falls back to
        // 0, which updateHighscore shows as a dash and three empty stars.
        try {
            updateHighscore(BaseActivity.db.getHighscore(levelIndex));
        } catch (Exception e) {
            updateHighscore(0);
        }
        imageView.setImageResource(bundle.getInt("previewResId"));

        view.findViewById(R.id.fragment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes this fragment is only hosted by LevelSelectActivity; another
                // host would throw ClassCastException on tap.
                LevelSelectActivity activity = (LevelSelectActivity) getActivity();
                activity.startLevel(levelIndex);
            }
        });

        view.findViewById(R.id.btn_leaderboards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaderboards();
            }
        });

        TextView btnLeaderboard = view.findViewById(R.id.btn_leaderboards);
        btnLeaderboard.setTypeface(fontAwesome);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            updateHighscore(BaseActivity.db.getHighscore(levelIndex));
        } catch (Exception e) {
            updateHighscore(0);
        }
    }

    /**
     * Writes the score text and the star string; it is called from onCreateView, onResume and
     * LevelSelectActivity.onActivityResult, so it must run only after the views exist.
     */
    public void updateHighscore(float highscore) {
        // Set high score view
        String stars = "";
        // Exactly zero means no score, so the text shows a dash rather than 0.
        if (highscore == 0.0f) {
            highscoreView.setText("-");
            // Fill stars with empty stars
            for (int i = 0; i < NUMBER_OF_STARS; i++) {
                stars += emptyStar;
            }
        } else {
            highscoreView.setText(Integer.toString((int) highscore));

            // Star calculations
            // 30% is one star, 60% is two stars and 90% is three stars
            double starCount = ((highscore / (maxScore * 0.9)) * NUMBER_OF_STARS);
            // A score of 900 out of 1000 gives exactly 3.0 already; anything above 90% would
            // exceed 3 and is clamped here.
            if (starCount > NUMBER_OF_STARS) {starCount = NUMBER_OF_STARS;} // Round down all scores higher than 90%
            int onStars = (int) starCount; // Number of filled stars
            // After the cap the fraction is 0, so the full, half and empty counts always add up to
            // NUMBER_OF_STARS. A maxScore of 0 makes starCount infinite, and the cap turns that
            // into three full stars.
            int halfStars = (starCount - (int) starCount) >= 0.5 ? 1 : 0; // Number of half stars
            int offStars = NUMBER_OF_STARS - onStars - halfStars; // Number of empty stars

            // Concatenate right stars for output string
            for (int i = 0; i < onStars; i++) { stars += fullStar; }
            if (halfStars == 1) { stars += halfStar; }
            for (int i = 0; i < offStars; i++) { stars += emptyStar; }
        }


        // Set star view
        starsView.setText(stars);

    }

    /**
     * Check whether the user is connected to the internet or not
     * @return true if the user is connected
     */
    public Boolean isUserConnected() {
        // Uses the fragment's context, so it must be called while the fragment is attached.
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network yields false; a network still connecting counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    /**
     * This function shows the leaderboard for the selected level. The scores are fetched from
     * the global database and are displayed in the popup. The layout used can be found in
     * res/layout/popup_highscores.xml
     * The top LEADERBOARD_SIZE scores are listed. If the player has a score he is highlighted
     * and his position in the leaderboard is displayed in the first row
     */
    public void showLeaderboards() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_highscores);

        // The user-position row, score table and failure message all start hidden, leaving only
        // the progress bar until data or an error arrives.
        final LinearLayout layout = dialog.findViewById(R.id.userPositionLayout);
        layout.setVisibility(View.GONE);

        final LinearLayout highscoreLayout = dialog.findViewById(R.id.highscoreLayout);
        highscoreLayout.setVisibility(View.GONE);

        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        final LinearLayout highscoreFailLayout = dialog.findViewById(R.id.highscoreFail);
        highscoreFailLayout.setVisibility(View.GONE);

        // Offline, no query is made and the popup opens showing only the failure message.
        if (!isUserConnected()) {
            progressBar.setVisibility(View.GONE);
            highscoreFailLayout.setVisibility(View.VISIBLE);
        } else {

            final List<Score> scores = new ArrayList<>();

            final Level currLevel = LevelsDatabase.at(levelIndex);

            TextView levelNameView = dialog.findViewById(R.id.levelName);
            levelNameView.setText(currLevel.getName());

            // Scores for a level live under its index as a string key, with one child per user id
            // holding an int score.
            String levelId = Integer.toString(levelIndex);

            DatabaseReference levelRef = BaseActivity.scoreRef.child(levelId);

            final Query queryRef = levelRef.orderByValue();

            // A value listener keeps firing for every later change of this level's scores, not
            // only once, until the popup closes. The whole list and the rows are redone each time.
            final ValueEventListener scoresListener = queryRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Rebuild the list from the latest snapshot
                    scores.clear();
                    // Each child key is a user id; the entry matching the signed-in user is
                    // flagged so its position and row can be marked.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Score score = new Score();
                        score.setName(ds.getKey());
                        score.setScore(ds.getValue(int.class));
                        if (BaseActivity.currentUser != null) {
                            if (BaseActivity.currentUser.getUid().equals(ds.getKey())) {
                                score.setHighlight();
                            }
                        }
                        scores.add(score);
                    }

                    // Sorts by the reverse of Score's natural ordering, so the first entry is the
                    // one that compares greatest; position and rows below depend on this order.
                    Collections.sort(scores, Collections.reverseOrder());

                    // Stays -1 when the user is not signed in or has no score, leaving the
                    // position row hidden.
                    int position = -1; // position of the current user
                    for (int i = 0; i < scores.size(); i++) {
                        if (scores.get(i).shouldHighlight()) {
                            position = i;
                            break;
                        }
                    }

                    // If the player has no score we don't need to set the layout
                    TextView userScore = dialog.findViewById(R.id.userPosition);
                    TextView userOrder = dialog.findViewById(R.id.text_order);

                    if (position >= 0) {
                        String order = Integer.toString(position + 1);
                        userScore.setText(order);
                        // Example: place 1 gives st, 12 gives th because the tens digit is 1, and
                        // 22 gives nd.
                        boolean isTeen = order.length() > 1 && order.charAt(order.length() - 2) == '1';
                        if (order.endsWith("1") && !isTeen) {
                            userOrder.setText(Html.fromHtml("<sup>st</sup>"));
                        } else if (order.endsWith("2") && !isTeen) {
                            userOrder.setText(Html.fromHtml("<sup>nd</sup>"));
                        } else if (order.endsWith("3") && !isTeen) {
                            userOrder.setText(Html.fromHtml("<sup>rd</sup>"));
                        } else {
                            userOrder.setText(Html.fromHtml("<sup>th</sup>"));
                        }
                        layout.setVisibility(View.VISIBLE);
                    }

                    // Score text is set right away, but each row's name comes from a separate
                    // one-off lookup, so names can fill in later and in any order.
                    for (int i = 0; i < LEADERBOARD_SIZE && i < scores.size(); i++) {
                        final Score score = scores.get(i);

                        final int rowNumber = i + 1;

                        // The score's name field holds the user id, which keys the users node.
                        DatabaseReference userRef = BaseActivity.usersRef.child(score.getName());

                        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot ds) {
                                String name;
                                // A user without a stored name falls back to the id, and an empty
                                // name is shown as a dash.
                                if (ds.getValue() != null) {
                                    name = ds.getValue().toString();
                                } else {
                                    name = ds.getKey();
                                }

                                if (name.equals("")) {
                                    name = "-";
                                }

                                // rowNumber is captured as a final copy so each callback writes to
                                // its own row regardless of when it returns.
                                switch (rowNumber) {
                                    case 1:
                                        TextView nameText1 = dialog.findViewById(R.id.name1);
                                        nameText1.setText(name);
                                        if (score.shouldHighlight()) {
                                            nameText1.setTypeface(null, Typeface.BOLD);
                                        }
                                        break;
                                    case 2:
                                        TextView nameText2 = dialog.findViewById(R.id.name2);
                                        nameText2.setText(name);
                                        if (score.shouldHighlight()) {
                                            nameText2.setTypeface(null, Typeface.BOLD);
                                        }
                                        break;
                                    case 3:
                                        TextView nameText3 = dialog.findViewById(R.id.name3);
                                        nameText3.setText(name);
                                        if (score.shouldHighlight()) {
                                            nameText3.setTypeface(null, Typeface.BOLD);
                                        }
                                        break;
                                    case 4:
                                        TextView nameText4 = dialog.findViewById(R.id.name4);
                                        nameText4.setText(name);
                                        if (score.shouldHighlight()) {
                                            nameText4.setTypeface(null, Typeface.BOLD);
                                        }
                                        break;
                                    case 5:
                                        TextView nameText5 = dialog.findViewById(R.id.name5);
                                        nameText5.setText(name);
                                        if (score.shouldHighlight()) {
                                            nameText5.setTypeface(null, Typeface.BOLD);
                                        }
                                        break;
                                }

                                // The table is revealed and the spinner hidden only here, once any
                                // name lookup answers; score rows set beforehand stay out of view
                                // until then.
                                highscoreLayout.setVisibility(View.VISIBLE);
                                highscoreFailLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                highscoreFailLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        switch (rowNumber) {
                            case 1:
                                TextView scoreText1 = dialog.findViewById(R.id.score1);
                                scoreText1.setText(Integer.toString(score.getScore()));
                                break;
                            case 2:
                                TextView scoreText2 = dialog.findViewById(R.id.score2);
                                scoreText2.setText(Integer.toString(score.getScore()));
                                break;
                            case 3:
                                TextView scoreText3 = dialog.findViewById(R.id.score3);
                                scoreText3.setText(Integer.toString(score.getScore()));
                                break;
                            case 4:
                                TextView scoreText4 = dialog.findViewById(R.id.score4);
                                scoreText4.setText(Integer.toString(score.getScore()));
                                break;
                            case 5:
                                TextView scoreText5 = dialog.findViewById(R.id.score5);
                                scoreText5.setText(Integer.toString(score.getScore()));
                                break;
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied score query replaces the spinner with the failure
                    // message.
                    highscoreFailLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Removing the listener on dismiss stops further score updates from writing into a
            // closed dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    queryRef.removeEventListener(scoresListener);
                }
            });
        }
        // Shown in both branches, so an offline user still sees the popup with its failure
        // message.
        dialog.show();
    }

}
