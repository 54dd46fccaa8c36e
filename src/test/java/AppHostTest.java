/*
 * Checks the life cycle on the emulated phone: the intro runs before the title menu appears,
 * choosing the third menu row ends the game thread and the MIDlet and leaves the screen without a
 * player, and pauseApp freezes the menu timer until startApp sets it counting again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class AppHostTest extends Phone
{
    @Test
    public void startShowsTheIntroThenTheTitleMenu()
    {
        assertEquals(0, GameScreen.gameMode);
        waitFor("the intro's frames", () -> screen.introTimer > 10);
        assertEquals(0, GameScreen.gameMode);
        menu();
    }

    @Test
    public void exitOnTheMenuEndsTheLoopAndTheMidlet()
    {
        menu();
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        assertEquals(2, screen.menuSelection);
        screen.keyPressed(key(Canvas.FIRE));
        waitFor("the loop to end", () -> !screen.gameThread.isAlive());
        waitFor("the launcher", () -> !(MIDletBridge.getCurrentMIDlet() instanceof AppHost));
        assertNull(screen.player);
    }

    @Test
    public void pauseStopsTheFramesAndStartResumesThem()
    {
        menu();
        app.pauseApp();
        // Lets a frame already under way finish before the timer is sampled.
        sleep(200);
        int timer = screen.menuTimer;
        sleep(300);
        assertEquals(timer, screen.menuTimer);
        app.startApp();
        waitFor("frames again", () -> screen.menuTimer > timer + 2);
    }
}
