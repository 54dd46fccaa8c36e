/*
 * Checks the score table through play, entering initials after a lost game and reading the table
 * screen, and directly, filling a RecordStore and reopening it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScoreTableTest extends Phone
{
    @Test
    public void aHighScoreIsEnteredAndShownInTheTable()
    {
        loseWithScore(12);
        tap(key(Canvas.RIGHT));
        tap(key(Canvas.FIRE));
        tap(key(Canvas.LEFT));
        tap(key(Canvas.FIRE));
        tap(key(Canvas.FIRE));
        waitFor("the ranking prompt", () -> GameScreen.gameMode == 6 && GameScreen.smsMode == 3);
        String name = "";
        for (int i = 0; i < 3; i++) name += screen.letterTable[screen.initials[i]];
        assertNotEquals("A--", name);

        tap(Canvas.KEY_POUND);
        menu();
        waitFor("the score table", () -> GameScreen.gameMode == 5);
        assertEquals(name, screen.rankNames[0]);
        // The table is expected to show 1200 for the score of 12 set during play.
        assertEquals("1200", screen.rankScores[0]);
        assertEquals("---", screen.rankNames[1]);
        tap(key(Canvas.FIRE));
        assertEquals(1, GameScreen.gameMode);
    }

    @Test
    public void theTableKeepsFiveRowsHighestFirst()
    {
        RecordStore table = new RecordStore();
        assertEquals(-1, table.findSaveSlot(0));
        // Rows 500, 400, 300, 200 and 100, each placed in the slot findSaveSlot returns.
        for (int i = 0; i < 5; i++) table.saveInitials(table.findSaveSlot(500 - i * 100), "R" + i);
        // 100 only ties the last row, and ties do not place.
        assertEquals(-1, table.findSaveSlot(100));
        table.findSaveSlot(999);
        // This call replaces the 999 as the pending score, and 300 lands below the existing 300.
        int slot = table.findSaveSlot(300);
        assertEquals(3, slot);
        table.saveInitials(slot, "NEW");

        RecordStore again = new RecordStore();
        String rows = "";
        for (int i = 0; i < 5; i++) rows += again.getRankName(i) + " " + again.getRankScore(i) + ",";
        // Read back through a new instance: the row for 100 fell off the end.
        assertEquals("R0 500,R1 400,R2 300,NEW 300,R3 200,", rows);
    }
}
