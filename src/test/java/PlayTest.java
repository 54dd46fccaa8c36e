/*
 * Plays real games through keys and edit to check the rules end to end: option limits, moving and
 * banking, shooting a heavy enemy down, energy upgrades, losing and regaining a ship, the last
 * ship's loss and the boss kill.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends Phone
{
    @Test
    public void optionsChangeDifficultyAndLivesWithinTheirEnds()
    {
        options();
        tap(key(Canvas.LEFT));
        tap(key(Canvas.LEFT));
        assertEquals(0, screen.difficulty);
        // Three presses from 0 stop at 2, the top difficulty.
        for (int i = 0; i < 3; i++) tap(key(Canvas.RIGHT));
        assertEquals(2, screen.difficulty);
        tap(key(Canvas.DOWN));
        tap(key(Canvas.RIGHT));
        tap(key(Canvas.RIGHT));
        assertEquals(2, screen.livesSetting);
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        tap(key(Canvas.FIRE));
        startGame();
        // The lives setting of 2 is expected to start a game with 4 spare lives.
        assertEquals(4, screen.spareLives);
        assertEquals(2, screen.player.difficulty);
    }

    @Test
    public void theShipMovesBanksAndShootsAnEnemyDown()
    {
        startGame();
        quiet();
        Player p = screen.player;
        waitFor("the ship to fly in", () -> p.playerY <= p.startY - 100);
        int x = screen.playerX;
        screen.keyPressed(key(Canvas.LEFT));
        waitFrames(4);
        assertTrue(screen.playerX < x);
        assertEquals(0, p.objects[4][0].state);
        screen.keyReleased(key(Canvas.LEFT));
        waitFrames(2);
        assertEquals(1, p.objects[4][0].state);

        int slot[] = new int[1];
        // The free slot is read in the same edit, so it is the one fireShot fills: a heavy enemy
        // 100 pixels down in the ship's column.
        edit(() -> { slot[0] = freeSlot(0); p.fireShot(0, 1, screen.playerX, 100, -1, -1); });
        GameObject enemy = p.objects[0][slot[0]];
        waitFor("a hit", () -> p.targetIndex == slot[0] && enemy.hp < enemy.maxHp);
        waitFor("the enemy destroyed", () -> enemy.type == -1 || !enemy.alive);
        // A heavy enemy is worth 5.
        assertEquals(5, screen.score);
    }

    @Test
    public void energyUpgradesTheWeaponAtWeaponLevelTimes63()
    {
        startGame();
        quiet();
        Player p = screen.player;
        // 41 + 21 = 62, one short of the 63 that weapon level 1 needs.
        edit(() -> { p.energy = 41; p.fireShot(3, 0, screen.playerX, screen.playerY, -1, -1); });
        waitFor("the item collected", () -> p.energy == 62);
        assertEquals(1, p.weaponLevel);
        // 62 + 21 = 83 reaches 63: level 2, energy back to 0.
        edit(() -> p.fireShot(3, 0, screen.playerX, screen.playerY, -1, -1));
        waitFor("the upgrade", () -> p.weaponLevel == 2);
        assertEquals(0, p.energy);
        assertTrue(p.upgraded);
    }

    @Test
    public void aHitTakesALifeAndTheShipReturns()
    {
        startGame();
        Player p = screen.player;
        hitShip();
        waitFor("the ship lost", () -> !p.objects[4][0].alive);
        // A game starts with 2 spare lives, so one loss leaves 1.
        assertEquals(1, p.spareLives);
        assertTrue(p.fireBlocked);
        waitFor("the ship back", () -> p.objects[4][0].alive);
        assertFalse(p.fireBlocked);
        assertEquals(1, screen.spareLives);
    }

    @Test
    public void theLastShipLostEndsTheStageOnce()
    {
        loseLastShip(0);
        // stageLength holds 29999 until the stage ends.
        waitFor("the stage end", () -> screen.stageLength != 29999);
        int end = screen.stageLength;
        waitFor("the title menu", () -> GameScreen.gameMode == 1);
        // It does not change again before the menu, since the loss is reported on one frame only.
        assertEquals(end, screen.stageLength);
        assertEquals(-1, screen.spareLives);
    }

    @Test
    public void theBossDestroyedOpensTheNextStagePrompt()
    {
        clearStage();
        assertEquals(50, screen.score);
    }
}
