/*
 * Checks that the options' sound row decides whether the stage music plays. stageMusicWith walks
 * the options menu by key taps, starts a game, waits one frame and returns the state of the first
 * sound player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends Phone
{
    //the options' sound row set with this key, then a game started
    int stageMusicWith(int... keys)
    {
        options();
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        for (int k : keys) tap(key(k));
        tap(key(Canvas.DOWN));
        tap(key(Canvas.FIRE));
        startGame();
        waitFrames(1);
        return screen.soundPlayer.players[0].getState();
    }

    @Test
    public void soundOffKeepsTheStageMusicSilentUntilSwitchedOn() throws Exception
    {
        assertNotEquals(Player.STARTED, stageMusicWith(Canvas.LEFT));
        // Closing and restarting the phone keeps the two runs apart.
        closePhone();
        startPhone();
        assertEquals(Player.STARTED, stageMusicWith(Canvas.LEFT, Canvas.RIGHT));
    }
}
