/*
 * Reads and writes the sensitivity and threshold settings through Persistence, which must be
 * supplied with setPersistency before any getter or setter runs. When a setting has no row yet,
 * the getter returns its default (10 for sensitivity, 5 for threshold) and saves it, so later
 * reads find the row. The maximums of 20 and 50 are only reported; the setters store any value.
 */
package telritro.telritro.game;

public class Settings {

    private Persistence db;
    private final int maxSensitivity = 20;
    private int defaultSensitivity = 10;
    private final int maxThreshold = 50;
    private int defaultThreshold = 5;


    public Settings() {}


    public int getMaxSensitivity() {
        return maxSensitivity;
    }

    public int getMaxThreshold() {
        return maxThreshold;
    }

    /**
     * The getter for the sensitivity
     */
    public int getSensitivity() {
        int setting;
        try {
            setting = db.getNumberSetting("sensitivity");
        } catch (Persistence.SettingDoesNotExist e) {
            setting = defaultSensitivity;
            db.setSetting("sensitivity", setting, "");
        }
        return setting;
    }

    /**
     * The getter for the threshold
     */
    public int getThreshold() {
        int setting;
        try {
            setting = db.getNumberSetting("threshold");
        } catch (Persistence.SettingDoesNotExist e) {
            setting = defaultThreshold;
            db.setSetting("threshold", setting, "");
        }
        return setting;
    }

    /**
     * The setter for the sensitivity
     */
    public void setSensitivity(int value){
        db.setSetting("sensitivity", value, "");
    }

    /**
     * The setter for the threshold
     */
    public void setThreshold(int value){
        db.setSetting("threshold", value, "");
    }

    public void setPersistency(Persistence db) {
        this.db = db;
    }
}
