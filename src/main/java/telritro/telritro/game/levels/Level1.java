/*
 * Builds a three-shape level (diamond, rectangle, circle) whose time multiplier is doubled from
 * the base value of 1.
 */
package telritro.telritro.game.levels;

import telritro.telritro.R;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Diamond;
import telritro.telritro.game.shapes.Rectangle;

public class Level1 extends Level {
    Level1()
    {
        name = "Not really a level";
        previewResId = R.mipmap.preview1;
        levelId = 1;
        maximumScore = 10000;
        timeMultiplier = 2f;
    }

    @Override
    public void initialize() {
        // Creates the list that the three adds below need.
        super.initialize();

        shapes.add(new Diamond(200, 200, 200));
        shapes.add(new Rectangle(600, 400, 400));
        shapes.add(new Circle(1200, 200));

        length = 1700;
    }


}
