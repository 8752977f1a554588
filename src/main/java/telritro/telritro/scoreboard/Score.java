/*
 * Holds one leaderboard row as a mutable bean, plus a highlight flag that can only be switched on.
 * Rows are ordered by score alone, so a sort puts the smallest score first and ignores names.
 */
package telritro.telritro.scoreboard;

/**
 * One leaderboard entry: a user id and its score. Ordered by score, lowest first.
 */
public class Score implements Comparable<Score> {

    private String name;
    private int score;
    private boolean highlight = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Marks the entry as the signed-in user's own.
     */
    public void setHighlight() {
        highlight = true;
    }

    public boolean shouldHighlight() {
        return highlight;
    }

    @Override
    public int compareTo(Score other) {
        // Integer.compare does not overflow the way a subtraction would, for example
        // Integer.MIN_VALUE against 1. Two rows with equal scores compare as 0 whatever their
        // names.
        return Integer.compare(score, other.score);
    }
}
