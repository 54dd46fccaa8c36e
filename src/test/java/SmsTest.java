/*
 * Checks the paid prompts, where Connection.paid decides whether a send succeeds: pound opens the
 * extra-life prompt in play, a boss kill brings the next-stage prompt and initials entry the
 * ranking prompt. Star sends and pound leaves.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest extends Phone
{
    @After
    public void unpaid()
    {
        // The flag is static and outlives the phone, so each test ends unpaid.
        Connection.paid = false;
    }

    void prompt(int smsMode)
    {
        waitFor("prompt " + smsMode, () -> GameScreen.gameMode == 6 && GameScreen.smsMode == smsMode);
    }

    @Test
    public void theExtraLifePromptAddsALifeOnlyWhenPaid()
    {
        startGame();
        quiet();
        tap(Canvas.KEY_POUND);
        prompt(1);
        tap(Canvas.KEY_STAR);
        assertEquals(2, GameScreen.gameMode);
        // Unpaid, play resumes without a life.
        assertEquals(2, screen.spareLives);

        tap(Canvas.KEY_POUND);
        prompt(1);
        Connection.paid = true;
        tap(Canvas.KEY_STAR);
        assertEquals(2, GameScreen.gameMode);
        assertEquals(3, screen.spareLives);

        tap(Canvas.KEY_POUND);
        prompt(1);
        tap(Canvas.KEY_POUND);
        assertEquals(2, GameScreen.gameMode);
        // Leaving with pound adds nothing even while paid.
        assertEquals(3, screen.spareLives);
    }

    @Test
    public void theNextStagePromptUnpaidEndsTheGame()
    {
        clearStage();
        tap(Canvas.KEY_STAR);
        // Unpaid, the game ends in initials entry.
        assertEquals(4, GameScreen.gameMode);
    }

    @Test
    public void theNextStagePromptPaidLoadsStageTwo()
    {
        clearStage();
        Connection.paid = true;
        tap(Canvas.KEY_STAR);
        waitFor("stage 2", () -> GameScreen.gameMode == 2 && screen.level == 2);
        assertEquals(-1, screen.player.endTimer);
        waitFrames(5);
        assertEquals(2, GameScreen.gameMode);
        // Still in play five frames on, with the map scroll begun again near its bottom.
        assertTrue(screen.scene.scrollY > 1700);
    }

    @Test
    public void theRankingPromptReturnsToTheMenuWhenTheSendFails()
    {
        loseWithScore(12);
        for (int i = 0; i < 3; i++) tap(key(Canvas.FIRE));
        prompt(3);
        tap(Canvas.KEY_STAR);
        // Unpaid, the send fails and the menu follows.
        assertEquals(1, GameScreen.gameMode);
    }
}
