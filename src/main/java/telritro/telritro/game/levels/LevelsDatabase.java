/*
 * Keeps one fixed, read-only list of level instances and finds a level by id with a linear scan.
 * Callers that iterate or index the list get the order written here.
 */
package telritro.telritro.game.levels;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every level of the game, in level id order, the order the level select shows them.
 */
public class LevelsDatabase {

    /**
     * The list is unmodifiable, so add or set calls on it throw. It holds no Level4, so a level's
     * position in the list and its id need not match.
     */
    public static final List<Level> levels = Collections.unmodifiableList(Arrays.<Level>asList(
            new Level1(), new Level2(), new Level3(), new Level5(), new Level6(),
            new Level7(), new Level8(), new Level9(), new Level10(), new Level11()));

    /**
     * Returns the level whose id is levelId, or null when there is none.
     */
    public static Level at(int levelId) {
        // The first match wins, so a repeated id would hide the later entry. The scan covers all
        // ten entries before it falls through to null.
        for (Level level : levels) {
            if (level.getLevelId() == levelId) {
                return level;
            }
        }
        return null;
    }
}
