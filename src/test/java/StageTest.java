/*
 * Drives a started game through the Phone harness to check stage scrolling, map bounds, explosion
 * lifetime and the reuse of shot slots. Each test reads or changes game state inside edit calls,
 * then advances time with waitFrames or waitFor before asserting.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest extends Phone
{
    @Test
    public void theMapScrollsUpAPixelAFrameAndStopsAtTheTop()
    {
        startGame();
        int sums[] = new int[2];
        edit(() -> sums[0] = screen.scene.scrollY + screen.gameTick);
        waitFrames(10);
        edit(() -> sums[1] = screen.scene.scrollY + screen.gameTick);
        // The sum stays fixed over ten frames only if scrollY falls by exactly one per tick. It
        // starts at 32 rows of 71 pixels less 497.
        assertEquals(32 * 71 - 497, sums[0]);
        assertEquals(sums[0], sums[1]);
        // Three pixels from the top, six frames would reach minus three, so zero on both layers
        // shows the scroll stops at the top.
        edit(() -> screen.background.scrollY = 3);
        waitFrames(6);
        assertEquals(0, screen.background.scrollY);
        assertEquals(0, screen.scene.scrollY);
    }

    @Test
    public void theViewStaysInsideEachMapLoaded()
    {
        startGame();
        quiet();
        //test sets of tiles 0 and 1: tile5 gives 8 columns by 16 rows, tile6 4 by 4
        edit(() ->
        {
            screen.scene.loadTileset(5);
            screen.background.scrollX = 1 << 20;
            screen.background.scrollY = 1 << 20;
        });
        waitFrames(2);
        //five columns and five rows are drawn from the first one in view
        assertEquals(8 - 5, screen.scene.scrollX / 60);
        assertEquals(16 - 5, screen.scene.scrollY / 71);
        int tick[] = new int[1];
        edit(() ->
        {
            screen.scene.loadTileset(6);
            screen.background.init(6, screen.scene.mapColumns[0], screen.scene.mapRows[0]);
            tick[0] = screen.gameTick;
        });
        waitFor("frames on the small map", () -> screen.gameTick > tick[0] + 2);
        // The 4 by 4 map is smaller than the five-tile view, so neither axis scrolls once a few
        // frames have run on it.
        assertEquals(0, screen.scene.scrollsHorizontally);
        assertEquals(0, screen.scene.scrollsVertically);
    }

    @Test
    public void anExplosionLastsFrameDelayFrames()
    {
        startGame();
        quiet();
        int slot[] = new int[1], ticks[] = new int[2];
        // The slot is read in the same edit as the shot, so boom names the object that fireShot
        // puts there.
        edit(() -> { slot[0] = freeSlot(0); ticks[0] = screen.gameTick; screen.player.fireShot(0, -1, 120, 100, -1, -1); });
        GameObject boom = screen.player.objects[0][slot[0]];
        waitFor("its last animation frame", () -> boom.state == 2);
        waitFor("its end", () -> !boom.alive);
        edit(() -> ticks[1] = screen.gameTick);
        int frames = ticks[1] - ticks[0];
        assertTrue("lived " + frames, frames >= screen.frameDelay && frames <= screen.frameDelay + 2);
    }

    @Test
    public void shotsThatLeaveTheTopFreeTheirSlots()
    {
        startGame();
        quiet();
        edit(() -> screen.player.weaponLevel = 5);
        waitFrames(60);
        boolean fresh[] = new boolean[1];
        edit(() ->
        {
            for (GameObject shot : screen.player.objects[1])
                if (shot.alive && shot.y > screen.playerY - 40) fresh[0] = true;
        });
        // After 60 frames of firing, a live shot less than 40 pixels above the player shows new
        // shots still find free slots.
        assertTrue(fresh[0]);
    }
}
