/*
 * Builds the smallest level: one diamond and a length of 600.
 */
package telritro.telritro.game.levels;

import telritro.telritro.R;
import telritro.telritro.game.shapes.Diamond;

public class Level2 extends Level {
    Level2()
    {
        name = "So simple";
        previewResId = R.mipmap.preview2;
        levelId = 2;
        maximumScore = 4000;
    }

    @Override
    public void initialize() {
        super.initialize();

        shapes.add(new Diamond(100, 400, 400));

        length = 600;
    }
}
