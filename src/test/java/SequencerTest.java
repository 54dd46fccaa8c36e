/*
 * Checks the start banner: after fire on the title menu sets a start, five frames later the
 * top-left pixel no longer matches the menu's.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SequencerTest extends Phone
{
    @Test
    public void theStartBannerCoversTheMenu()
    {
        menu();
        waitFor("the opening wipe's end", () -> screen.menuTimer > 20);
        int menuPixel = pixel(0, 0);
        screen.keyPressed(key(Canvas.FIRE));
        waitFor("the start", () -> screen.menuTarget != 9999);
        waitFrames(5);
        assertNotEquals(menuPixel, pixel(0, 0));
    }
}
