/*
 * Checks that Persistence, on Robolectric's application, merges the signed-out user's highscores
 * into a user on sign-in, keeping the higher per level, and records the login.
 */
package telritro.telritro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    @Test
    public void signingInMergesTheSignedOutHighscoresKeepingTheHigher() throws Exception {
        Persistence db = new Persistence(RuntimeEnvironment.getApplication());
        db.setCurrentUser("ann@example.com");
        db.setHighscore(1, 80);
        db.setHighscore(2, 90);
        db.setCurrentUser(Persistence.DEFAULT_USER);
        db.setHighscore(1, 100);
        db.setHighscore(2, 50);
        db.setHighscore(3, 70);

        // Per level the higher wins: 100 over 80 and 90 over 50, and level 3, held only signed
        // out, is copied; the signed-out scores are then gone.
        db.setCurrentUser("ann@example.com");

        assertEquals(100, db.getHighscore(1));
        assertEquals(90, db.getHighscore(2));
        assertEquals(70, db.getHighscore(3));
        assertTrue(db.getAllHighscores(Persistence.DEFAULT_USER).isEmpty());
        assertEquals("yes", db.getStringSettings("login"));
    }
}
