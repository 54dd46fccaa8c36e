/*
 * Starts AppHost afresh in MicroEmulator's headless host before every test and gives tests helpers
 * that act on the live game. A replaced System.out swallows the GAME_MODE lines and counts them;
 * waitFor polls every 5 ms and fails after 30 seconds. Keys go straight to the screen's key
 * methods, and edit queues changes with Display.callSerially. The scenario helpers build on each
 * other, from reaching the menu to losing the last ship or clearing a stage.
 */
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * AppHost run in MicroEmulator's headless host, as a test's phone. Frames are counted from the
 * line GameScreen.paint logs; keys go through GameScreen's key methods; changes a test makes to
 * the game run on the event thread, between two frames. A new phone for each test.
 */
public abstract class Phone
{
    /**
     * Written by whichever thread prints and read by the test thread, hence volatile.
     */
    static volatile int frames;

    static
    {
        System.setOut(new PrintStream(System.out, true)
        {
            public void println(String line)
            {
                if (line.startsWith("GAME_MODE")) frames++;
                else super.println(line);
            }
        });
    }

    AppHost app;
    GameScreen screen;

    @Before
    public void startPhone()
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "AppHost" });
        app = (AppHost) MIDletBridge.getCurrentMIDlet();
        // Read straight after Headless.main, so the MIDlet's first startApp must have built the
        // screen by then.
        screen = app.screen;
    }

    void waitFor(String what, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) Assert.fail("timed out waiting for " + what + " in mode " + GameScreen.gameMode);
            sleep(5);
        }
    }

    static void sleep(long ms)
    {
        try { Thread.sleep(ms); }
        catch (InterruptedException e) { }
    }

    void waitFrames(int n)
    {
        int target = frames + n;
        waitFor(n + " frames", () -> frames >= target);
    }

    //runs on the event thread, between two frames
    void edit(Runnable change)
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(app).callSerially(() -> { change.run(); done.countDown(); });
        // Waiting through waitFor turns a stuck event thread into a failure after 30 seconds.
        waitFor("the event thread", () -> done.getCount() == 0);
    }

    int key(int gameAction)
    {
        // The canvas's own mapping, so tests name game actions rather than device keys.
        return screen.getKeyCode(gameAction);
    }

    void tap(int keyCode)
    {
        // Held two frames so the loop sees the key down, then one more frame after release.
        screen.keyPressed(keyCode);
        waitFrames(2);
        screen.keyReleased(keyCode);
        waitFrames(1);
    }

    void menu()
    {
        waitFor("the title menu", () -> GameScreen.gameMode == 1);
    }

    void options()
    {
        menu();
        tap(key(Canvas.DOWN));
        tap(key(Canvas.FIRE));
        waitFor("the options", () -> GameScreen.gameMode == 3);
    }

    void startGame()
    {
        menu();
        tap(key(Canvas.FIRE));
        waitFor("play", () -> GameScreen.gameMode == 2);
    }

    //no more enemies and the ship untouchable: the stage's rules alone
    void quiet()
    {
        edit(() ->
        {
            Player p = screen.player;
            // 1 << 20 is 1048576, far above any posY, so posY % spawnGap is posY itself and zero
            // only at 0; the shield lasts as many frames.
            p.spawnGap = 1 << 20;
            p.shieldTimer = 1 << 20;
            p.clearPool(0);
            p.clearPool(2);
        });
    }

    //an enemy shot dropped onto the ship
    void hitShip()
    {
        waitFor("the ship to be exposed", () -> screen.player.shipExposed());
        // A shot 5 pixels above the ship on its straight course is already inside the 11-pixel hit
        // box, so the next update takes the ship.
        edit(() -> screen.player.fireShot(2, 0, screen.playerX, screen.playerY - 5, -1, -1));
    }

    //a game lost on its last ship with this score, up to initials entry
    void loseWithScore(int score)
    {
        loseLastShip(score);
        waitFor("initials entry", () -> GameScreen.gameMode == 4);
    }

    void loseLastShip(int score)
    {
        startGame();
        edit(() ->
        {
            // With no spare life left, this loss makes spareLives -1 and ends the game.
            screen.spareLives = 0;
            screen.score = score;
            //no enemy shot down adds to it
            screen.player.spawnGap = 1 << 20;
            screen.player.clearPool(0);
        });
        hitShip();
    }

    //the boss brought out, in front of the ship and on its last hp, up to the next-stage prompt
    void clearStage()
    {
        startGame();
        quiet();
        Player p = screen.player;
        edit(() -> p.posY = 0);
        waitFor("the boss", () -> p.bossOut);
        edit(() ->
        {
            for (int i = 0; i < p.objects[0].length; i++)
            {
                GameObject boss = p.objects[0][i];
                if (!boss.alive || boss.type != 2) continue;
                // Placed at the ship's x on the row where it stops, still and on its last hit
                // point, so one shot from below ends it.
                boss.x = screen.playerX;
                boss.y = 60;
                boss.dx = 0;
                boss.dy = 0;
                boss.hp = 1;
            }
        });
        waitFor("the stage cleared", () -> p.endTimer >= 0);
        waitFor("the next-stage prompt", () -> GameScreen.gameMode == 6 && GameScreen.smsMode == 2);
    }

    //first free slot of a pool, where fireShot puts the next object
    int freeSlot(int kind)
    {
        int i = 0;
        while (screen.player.objects[kind][i].alive) i++;
        return i;
    }

    int pixel(int x, int y)
    {
        int rgb[] = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @After
    public void closePhone() throws InterruptedException
    {
        // Stops the loop and waits up to 10 seconds for its thread before the next test's phone
        // starts.
        screen.stop();
        screen.gameThread.join(10000);
    }
}
