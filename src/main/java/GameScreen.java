/*
 * Runs a canvas-based shooter game whose screens (intro, main menu, options, play, initials entry,
 * score table, an SMS offer screen and a promotional screen) are chosen by the static gameMode and
 * advanced inside paint. The game thread in run reads key flags, moves the player in play mode and
 * asks for one repaint at a time. paint draws that frame and then sets repaintNeeded, which lets
 * run ask for the next frame. keyPressed and keyReleased only set and clear boolean flags, which
 * both threads read, and many screens clear a flag after acting so that one press acts once. stop
 * ends the loop, after which run closes the display and the host app.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Extends GameCanvas for drawing and key events, and is Runnable so that run can be the game
 * thread; gameMode, smsMode and frameTotal are static, and all other screen state lives in
 * instance fields.
 */
class GameScreen extends GameCanvas implements Runnable
{
    /**
     * With playerHasSelectedOption set, select pauses play and a pause then ends the game thread;
     * testMode adds the trial banner, a stage cut-off at tick 450 and the mode 66 screen.
     */
    boolean
    playerHasSelectedOption = false,
    testMode = false;
    /**
     * Counts frames for the testMode texts: in play it switches between the two banner strings
     * about every 10 frames and resets past 20; on screen 66 it counts to 75.
     */
    int versionTimer = 0;

    //helper objects
    //read by the loop while other threads set them
    volatile boolean stopped = false;
    /**
     * Base unit, in frames, for screen timings: the intro lasts 4 * 15 = 60 frames, play begins 15
     * frames after Start is chosen, and the stage-end switch fires 15 frames after stageLength is
     * set.
     */
    int frameDelay = 15;
    /**
     * Holds the high score table; every caller here treats a -1 from findSaveSlot as a score that
     * gets no entry.
     */
    RecordStore recordStore = new RecordStore();
    
    /**
     * Built while playerHasSelectedOption still holds its initial false, because field
     * initialisers run in the order they are declared.
     */
    Player player = new Player(playerHasSelectedOption);
    Background background = new Background();
    TileMap scene = new TileMap();
    Effects effects = new Effects();
    /**
     * Created in the constructor once the final screen size is known, so it is null until then.
     */
    Sequencer sequencer;
    
    //game resources
    Image titleImage;
    Image livesIcon;
    /**
     * Indexed by the values in scoreDigits when the score is drawn, so each of those values must
     * stay within 0..9.
     */
    Image digitImages[] = new Image[10];
    SoundPlayer soundPlayer = new SoundPlayer();

    //player movement variables
    int 
    playerX = 20,
    playerY = 20,
    moveStep = 5,
    scrollX = 0, scrollY = 0;
    /**
     * Set by keyPressed, cleared by keyReleased or by the screen that used the press; both the
     * game thread and paint read them.
     */
    boolean
    upPressed = false,
    downPressed = false,
    selectPressed = false,
    leftPressed = false,
    rightPressed = false;

    //screen and buffer flags
    volatile boolean 
    firstFrame = true,
    repaintNeeded = true,
    paused = false;
    /**
     * frameStart is the time of the current frame after the limiter has slept; lastFrameTime is
     * the previous frame's time and is the base for the next gap.
     */
    long
    frameStart = 0,
    lastFrameTime = 0,
    prevFrameTime = 0;
    /**
     * fps comes from the last frame gap alone; averageFps is the mean of 12 such values and is
     * recomputed on every 12th frame.
     */
    int
    fps = 0,
    frameSamples = 0,
    frameCounter = 0,
    fpsSum = 0,
    averageFps = 0;

    //state variables
    public static int gameMode = 0;
    int introTimer = 0;
    int menuTimer = 0;
    /**
     * 9999 means no Start is pending; otherwise it holds the menuTimer value at the moment Start
     * was chosen.
     */
    int menuTarget = 9999;
    /**
     * Counts play frames from 0 at each stage start, and is compared with stageLength to time the
     * end of the stage.
     */
    int gameTick;
    int shotTimer = 0;
    boolean
    stopFiring = false,
    gameOver = false;
    /**
     * Counts play frames across stages; it drives the blinking key hints, which are hidden on
     * frames divisible by 5.
     */
    static int frameTotal;
    /**
     * Picks the text and the key actions on the SMS screen (1, 2 or 3); every choice made there
     * sets it back to 0.
     */
    public static byte smsMode = 0;
    /**
     * scoreDigits has six slots drawn left to right, and splitScoreDigits fills them.
     */
    int
    level = 1,
    spareLives = 2,
    score = 0,
    scoreDigits[] = new int[6];
    /**
     * rankNames and rankScores are filled by loadScoreTable and drawn next to rankNumbers on the
     * score table screen.
     */
    String
    rankNumbers[] = { "1...", "2...", "3...", "4...", "5..." },
    rankNames[] = new String[5],
    rankScores[] = new String[5];
    /**
     * The gameTick at which the stage end was seen; each stage start sets it to 29999 until the
     * end is detected.
     */
    int stageLength;

    //level definitions
    int
    stageWidth,
    stageHeight,
    stageCount,
    stageData[] = new int[20],
    stageDataTwo[] = new int[20];

    //highscore initials input
    String letterTable[] = { "-","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z" };
    /**
     * Three indices into letterTable, where 0 is "-" and 1 to 26 are A to Z; entry starts as A, -,
     * -.
     */
    int initials[] = { 1, 0, 0 };
    int initialIndex = 0;
    int initialsTimer = 0;
    /**
     * Slot returned by findSaveSlot for the latest score, and the place where saveInitials writes
     * the entered name.
     */
    int saveSlot = -1;

    //application and display
    AppHost midletApp;
    Thread gameThread;
    Display display;
    Font font;

    //virtual screen size
    int screenWidth, screenHeight;

    //visible clip area
    int clipX, clipY, clipWidth, clipHeight;


    //screen scaling and clipping
    boolean scaled = false;
    /**
     * Offsets that centre the 240x285 area on a larger screen; paint applies them again on every
     * frame while scaled is set.
     */
    int
    offsetX = 0, offsetY = 0,
    centerX, centerY;

    //menu colors
    int
    startColor = 0xFFFFFF,
    optionsColor = 0xFFFFFF,
    exitColor = 0xFFFFFF,
    backColor = 0xFFFFFF,
    difficultyColor = 0xFFFFFF,
    livesColor = 0xFFFFFF,
    soundColor = 0xFFFFFF;
    /**
     * menuSelection is shared by the main menu and the options screen, so it is reset to 0
     * whenever one hands over to the other; pulse and pulseStep drive the blinking colour.
     */
    int
    menuSelection = 0,
    pulse = 0,
    pulseStep = 64;

    //player settings
    int
    livesSetting = 1,
    soundSetting = 1,
    difficulty = 1,
    colorCount;
    boolean doubleBuffered;

    /**
     * Copies the five ranks from recordStore into the arrays drawn by the score table; it is
     * called just before the switch to mode 5 so that the table shows the current saves.
     */
    public void loadScoreTable()
    {
        for (int i = 0; i < 5; i++)
        {
            rankNames[i] = recordStore.getRankName(i);
            rankScores[i] = recordStore.getRankScore(i);
        }
    }

    /**
     * Sets up the display, reads the stage definition resource, fixes the virtual screen at
     * 240x285 and loads images. A failed read or image load is caught and ignored, which leaves
     * the affected fields at zero or null.
     */
    public GameScreen(Display d)
    {
        //setup canvas and resources
        super(false);

        setFullScreenMode(true);

        // Both fields are static and keep their values across instances, so a new screen must
        // reset them.
        gameMode = 0;
        smsMode = 0;

        display = d;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        //load level definition file
        try
        {
            byte buf[] = new byte[64];
            // Layout read below: 2 skipped bytes, then width, height and count, then 20 bytes for
            // each array. Bytes are signed, so a stored value above 127 arrives negative; a
            // missing resource leaves is null, and the exception that follows is caught like any
            // other read failure.
            InputStream is = getClass().getResourceAsStream("/sets/game.set");
            is.read(buf, 0, 2);
            is.read(buf, 0, 1); stageWidth = buf[0];
            is.read(buf, 0, 1); stageHeight = buf[0];
            is.read(buf, 0, 1); stageCount = buf[0];

            for (int i = 0; i < 20; i++)
            {
                is.read(buf, 0, 1);
                stageData[i] = buf[0];
            }

            for (int i = 0; i < 20; i++)
            {
                is.read(buf, 0, 1);
                stageDataTwo[i] = buf[0];
            }

            is.close();
        }
        catch (Exception ex) { }

        //get screen size
        display.setCurrent(this);
        // Fixed virtual size; the two checks below only change offsets and scaled if these numbers
        // are raised above 240 and 285.
        screenWidth = 240;
        screenHeight = 285;
        
        //screen scaling setup
        if (screenWidth > 240) { offsetX = (screenWidth - 240) / 2; scaled = true; screenWidth = 240; }
        if (screenHeight > 285) { offsetY = (screenHeight - 285) / 2; scaled = true; screenHeight = 285; }

        //resize effects if the screen differs
        if (screenHeight != 285 || screenWidth != 240)
        {
            effects.setScreenSize(screenWidth, screenHeight);
        }

        //get framebuffer and screen info
        doubleBuffered = isDoubleBuffered();
        colorCount = d.numColors();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        //initialize sequencer
        sequencer = new Sequencer(screenWidth, screenHeight, frameDelay);
        scene.setScreenSize(screenWidth, screenHeight);

        try
        {
            // Starts as the intro picture; loadTitleImage and loadNullImage later replace whatever
            // titleImage holds.
            titleImage = Image.createImage("/intro/tiger.png");
            livesIcon = Image.createImage("/hud/lives.png");
            // Builds the paths "/hud/0.png" to "/hud/9.png", so each digit sits at the index equal
            // to its value.
            for (int i = 0; i < 10; i++) digitImages[i] = Image.createImage("/hud/" + i + ".png");
        } catch (IOException ioexception) { }
    }

    /**
     * Swaps titleImage for the title picture; if loading fails, titleImage keeps its previous
     * image.
     */
    public void loadTitleImage()
    {
        try
        {
            titleImage = Image.createImage("/intro/title.png");
        } catch (IOException ioexception) { }
    }

    /**
     * Called as play starts to swap titleImage for another picture; if loading fails, the old
     * image stays.
     */
    public void loadNullImage()
    {
        try
        {
            titleImage = Image.createImage("/intro/null.png");
        } catch (IOException ioexception) { }
    }

    //update level components and player position
    public void update(int levelNum)
    {
        // background.init takes its size from scene.mapColumns[0] and mapRows[0], so it runs after
        // the scene has loaded the level.
        scene.loadTileset(levelNum);
        scene.loadTileImages(levelNum);
        background.init(levelNum, scene.mapColumns[0], scene.mapRows[0]);
        player.setStage(levelNum, difficulty);
        playerX = screenWidth / 2;
        // The start point lies below the visible area: with a height of 285, y = 285 + 285 / 4 =
        // 356, and x = 120.
        playerY = screenHeight + (screenHeight / 4);
        player.startX = playerX; player.startY = playerY;
        player.playerX = playerX; player.playerY = playerY;
        // reset runs after both the start position and the current position have been written, so
        // it works from the new values.
        player.reset();
        effects.reset(levelNum);
    }

    /**
     * Acts only on horizontal input (Dir 0) and only when the scene's scrollsVertically is 1. It
     * ramps moveOffset between -2 and 2 and sets the state of player.objects[4][0]: 0 once left
     * has pushed past -2, 2 once right has pushed past 2, and 1 otherwise. Example: holding left
     * gives -1, then -2, then -3 clamped to -2 with state 0 on the third call. Release sets the
     * offset to 0 and the state to 1.
     */
    public void handleDirection(int Dir, int state)
    {
        if (scene.scrollsVertically == 1)
        {
            if (Dir == 0)
            {
                if (state == 1)
                {
                    moveOffset--;
                    if (moveOffset < -2) { player.objects[4][0].state = 0; moveOffset = -2; }
                    else
                    {
                        player.objects[4][0].state = 1;
                    }
                }
                else if (state == 2)
                {
                    moveOffset++;
                    if (moveOffset > 2) { player.objects[4][0].state = 2; moveOffset = 2; }
                    else
                    {
                        player.objects[4][0].state = 1;
                    }
                }
                else
                {
                    moveOffset = 0;
                    player.objects[4][0].state = 1;
                }
            }
        }
    }

    /**
     * Called once per play frame. Shots go out only on every third call, and none while firing is
     * blocked or the game is over. The weapon level picks the pattern, and shotCounter alternates
     * the patterns for levels 2 and 4.
     */
    public void fireWeapons()
    {
        if (stopFiring || gameOver) return;

        shotTimer++;
        // shotTimer counts 1, 2, 3; the third call fires and resets it, so shots leave every 3
        // frames.
        if (shotTimer < 3) return;
        shotTimer = 0;

        if (player.weaponLevel == 1) player.fireShot(1, 1, playerX, playerY, -1, -1);

        else if (player.weaponLevel == 2)
        {
            // Level 2 alternates: one call fires a single centre shot, the next fires a pair
            // offset 4 px left and right and 3 px lower, and so on.
            shotCounter++;
            if (shotCounter >= 2)
            {
                player.fireShot(1, 1, playerX - 4, playerY + 3, -1, -1);
                player.fireShot(1, 1, playerX + 4, playerY + 3, -1, -1);
                shotCounter = 0;
            }
            else
            {
                player.fireShot(1, 1, playerX, playerY, -1, -1);
            }
        }

        else if (player.weaponLevel == 3)
        {
            player.fireShot(1, 1, playerX - 4, playerY + 3, -1, -1);
            player.fireShot(1, 1, playerX + 4, playerY + 3, -1, -1);
            // Level 3 fires the pair every time; clearing shotCounter makes a later level 2 or 4
            // start its alternation from the single-shot step.
            shotCounter = 0;
        }

        else if (player.weaponLevel == 4)
        {
            // Level 4 alternates between a triple (centre shot plus the pair) and the pair alone.
            shotCounter++;
            if (shotCounter >= 2)
            {
                player.fireShot(1, 1, playerX - 4, playerY + 3, -1, -1);
                player.fireShot(1, 1, playerX + 4, playerY + 3, -1, -1);
                shotCounter = 0;
            }
            else
            {
                player.fireShot(1, 1, playerX, playerY, -1, -1);
                player.fireShot(1, 1, playerX - 4, playerY + 3, -1, -1);
                player.fireShot(1, 1, playerX + 4, playerY + 3, -1, -1);
            }
        }

        else if (player.weaponLevel >= 5)
        {
            // Level 5 and above fire the triple every time; a weaponLevel below 1 matches no
            // branch and fires nothing.
            player.fireShot(1, 1, playerX, playerY, -1, -1);
            player.fireShot(1, 1, playerX - 4, playerY + 3, -1, -1);
            player.fireShot(1, 1, playerX + 4, playerY + 3, -1, -1);
        }
    }

    /**
     * Splits score into four decimal digits and appends two zeros, so the six drawn digits show
     * score times 100. Example: 1234 gives 1, 2, 3, 4, 0, 0, shown as 123400. The first slot holds
     * score / 1000, so it stays a single digit only while score is below 10000.
     */
    public void splitScoreDigits()
    {
        int digit1 = score / 1000;
        int digit2 = (score - (digit1 * 1000)) / 100;
        int digit3 = (score - (digit1 * 1000) - (digit2 * 100)) / 10;
        int digit4 = score - (digit1 * 1000) - (digit2 * 100) - (digit3 * 10);
        scoreDigits[0] = digit1;
        scoreDigits[1] = digit2;
        scoreDigits[2] = digit3;
        scoreDigits[3] = digit4;
        scoreDigits[4] = 0;
        scoreDigits[5] = 0;
    }

    public void stop()
    {
        // Only sets the flag; run sees it on its next pass, leaves the loop and closes the app.
        stopped = true;
    }

    public void hideNotify()
    {
        
    }

    public void showNotify()
    {
        //a repaint asked for before the canvas was shown is lost: ask again
        repaintNeeded = true;
    }

    /**
     * Counts calls for the alternating patterns of weapon levels 2 and 4.
     */
    private int shotCounter;

    /**
     * Draws one frame and advances the logic of the current screen. It draws only after run has
     * cleared repaintNeeded for this frame, and it sets the flag again at the end to tell run the
     * frame is done, so repaints the system asks for in between return at once. The very first
     * call only records the clip and starts frame timing.
     */
    public void paint(Graphics g)
    {
        System.out.println("GAME_MODE =" + gameMode);

        // A true repaintNeeded here means run has no frame pending, so nothing is drawn; while
        // paused nothing is drawn either.
        if (paused || repaintNeeded) return;

        //setup screen scaling if needed on first frame
        if (firstFrame)
        {
            if (scaled)
            {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = 240;
                clipHeight = 285;

                //clear out canvas
                g.setColor(0x140000);
                g.fillRect(0, 0, clipWidth, clipHeight);

                //offset canvas
                g.translate(offsetX, offsetY);
                g.setClip(0, 0, 240, 285);

                clipX = 0;
                clipY = 0;
                clipWidth = 240;
                clipHeight = 285;
            }
            else
            {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = 240;
                clipHeight = 285;
            }

            firstFrame = false;
            lastFrameTime = System.currentTimeMillis();

            // Hands control back to run, so the next call draws a real frame.
            repaintNeeded = true;

            return;
        }

        //reset viewport if needed
        if (scaled)
        {
            // The translation does not carry over between paint calls, so the offset and clip are
            // applied again on every frame.
            g.translate(offsetX, offsetY);
            g.setClip(0, 0, 240, 285);
        }

        //get current time
        frameStart = System.currentTimeMillis();

        //get time passed since previous frame
        long frameElapsed = frameStart - lastFrameTime;

        //frame limiting
        if (frameElapsed < 46)
        {
            // Pads each frame to 46 ms, about 21 frames per second: a frame that took 30 ms sleeps
            // 16 ms more.
            try { Thread.sleep(46 - frameElapsed); }
            catch (Exception ex) { }

            //get updated current time
            frameStart = System.currentTimeMillis();
        }

        //calculate our fps
        if (frameStart - lastFrameTime != 0) fps = 1000 / (int) (frameStart - lastFrameTime);

        //save frame time
        prevFrameTime = lastFrameTime;

        //save last frame time
        lastFrameTime = frameStart;

        //calculate average fps every 12 frames
        frameCounter++;
        // Twelve frames at 21 fps add up to 252, and 252 / 12 gives an averageFps of 21.
        fpsSum += fps;
        if (frameCounter == 12)
        {
            frameCounter = 0;
            averageFps = fpsSum / 12;
            fpsSum = 0;
        }


        //game state: sequence intro scene
        if (gameMode == 0)
        {
            g.setFont(font);
            sequencer.setState(1);

            sequencer.draw(g, introTimer, 0);
            // The banner gets frameDelay * 3 = 45 as its reference tick.
            sequencer.drawBanner(g, introTimer, frameDelay * 3);

            // After 60 intro frames, switches to the title picture and music and enters the menu
            // with fresh timers and no Start pending.
            if (introTimer >= frameDelay * 4)
            {
                loadTitleImage();
                introTimer = 0;
                menuTimer = 0;
                menuTarget = 9999;

                soundPlayer.play(0, "/aud/title.mid");
                soundPlayer.setVolume(28);

                gameMode = 1;
                soundPlayer.resume();
                sequencer.setState(0);
            }

            introTimer++;
        }


        //game state: draw main menu
        else if (gameMode == 1)
        {
            g.setFont(font);

            g.drawImage(titleImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

            // pulse runs 64, 128, 192, 192, 128, 64, 0, 64 and on, turning back at 256 and at 0.
            // The highlighted entry is full red plus pulse in both green and blue, so pulse 128
            // gives 0xFF8080.
            pulse += pulseStep;
            if (pulse == 256) { pulse = 192; pulseStep = -64; }
            if (pulse == 0) { pulseStep = 64; }

            startColor = 0xFFFFFF;
            optionsColor = 0xFFFFFF;
            exitColor = 0xFFFFFF;

            if (menuSelection == 0)
            {
                startColor = 0xFF0000 + pulse + (pulse * 0x100);
            }
            if (menuSelection == 1)
            {
                optionsColor = 0xFF0000 + pulse + (pulse * 0x100);
            }
            if (menuSelection == 2)
            {
                exitColor = 0xFF0000 + pulse + (pulse * 0x100);
            }

            // Moving is ignored once Start is pending. Each move sets menuTimer to 45, which also
            // pushes back the idle switch to the score table that happens at 120.
            if (menuTarget == 9999)
            {
                if (downPressed)
                {
                    menuTimer = 3 * frameDelay;
                    menuSelection++;
                    if (menuSelection == 3)
                        menuSelection = 0;
                    downPressed = false;
                }
                if (upPressed)
                {
                    menuTimer = 3 * frameDelay;
                    menuSelection--;
                    if (menuSelection == -1)
                        menuSelection = 2;
                    upPressed = false;
                }
            }

            g.setColor(startColor);
            // The three entries are drawn 15 px apart below the centre, in the colours chosen
            // above.
            g.drawString("开始游戏", clipWidth / 2, (clipHeight / 2) + 13, Graphics.TOP | Graphics.HCENTER);
            g.setColor(optionsColor);
            g.drawString("游戏选项", clipWidth / 2, (clipHeight / 2) + 28, Graphics.TOP | Graphics.HCENTER);
            g.setColor(exitColor);
            g.drawString("退出游戏", clipWidth / 2, (clipHeight / 2) + 43, Graphics.TOP | Graphics.HCENTER);

            g.setColor(0x00FFFFFF);

            // Start saves the current menuTimer as menuTarget; play begins when menuTimer reaches
            // menuTarget + 15, and until then drawBanner is given the target.
            if (selectPressed && menuTarget == 9999 && menuSelection == 0)
            {
                menuSelection = 0;
                menuTarget = menuTimer;
            }

            // Options opens at once with its cursor on the first entry.
            if (selectPressed && menuTarget == 9999 && menuSelection == 1)
            {
                menuSelection = 0;
                gameMode = 3;
            }

            if (selectPressed && menuTarget == 9999 && menuSelection == 2)
            {
                stop();
            }

            sequencer.draw(g, menuTimer, 0);
            sequencer.drawBanner(g, menuTimer, menuTarget);

            // The Start delay has run out: stage, player and scoring state are reset, and play
            // mode 2 begins.
            if (menuTimer == ( menuTarget + frameDelay ))
            {
                loadNullImage();
                level = 1;
                player.weaponLevel = 1;
                player.energy = 0;
                // Play always starts at level 1.
                update(level);

                // Keeps the end-of-stage switch out of reach until a detected stage end sets
                // stageLength to the real tick.
                stageLength = 29999;
                // livesSetting 0, 1, 2 gives spareLives 0, 2, 4, while the options screen labels
                // these 1, 3, 5.
                spareLives = 2 * livesSetting;
                player.spareLives = spareLives;
                score = 0;

                player.score = score;
                player.flashTimer = 0;
                player.upgraded = false;
                stopFiring = false;
                gameOver = false;
                gameTick = 0;
                player.fireBlocked = false;
                player.gameOver = false;
                player.respawnTimer = 0;

                System.gc();
                gameMode = 2;

                sequencer.setState(1);

                // Odd levels play one track and even levels the other, so level 1 starts with the
                // first.
                if ((level & 1) == 1) soundPlayer.play(0, "/aud/ue.mid");
                else soundPlayer.play(0, "/aud/e.mid");

                soundPlayer.setVolume(28);
            }

            menuTimer++;
            // After 120 menu frames with no Start pending, the score table is shown.
            if ((menuTimer == 120) && (menuTarget == 9999))
            {
                loadScoreTable();
                gameMode = 5;
            }
        }


        //game state: draw options
        else if (gameMode == 3)
        {
            g.setFont(font);

            g.drawImage(titleImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

            pulse += pulseStep;
            if (pulse == 256) { pulse = 192; pulseStep = -64; }
            if (pulse == 0) { pulseStep = 64; }

            difficultyColor = 0xFFFFFF;
            livesColor = 0xFFFFFF;
            soundColor = 0xFFFFFF;
            backColor = 0xFFFFFF;

            // Up and down move over four entries and wrap around; left and right change the
            // selected setting and clamp it, so difficulty stays at 2 when right is pressed at 2.
            if (menuSelection == 0) difficultyColor = 0xFF0000 + pulse + (pulse * 0x100);
            if (menuSelection == 1) livesColor = 0xFF0000 + pulse + (pulse * 0x100);
            if (menuSelection == 2) soundColor = 0xFF0000 + pulse + (pulse * 0x100);
            if (menuSelection == 3) backColor = 0xFF0000 + pulse + (pulse * 0x100);

            if (downPressed)
            {
                menuSelection++;
                if (menuSelection == 4)
                    menuSelection = 0;
                downPressed = false;
            }
            if (upPressed)
            {
                menuSelection--;
                if (menuSelection == -1)
                    menuSelection = 3;
                upPressed = false;
            }

            g.setColor(difficultyColor);
            // Each setting value has its own label line, so a value outside the handled range
            // would draw no line.
            if (difficulty == 0) g.drawString("游戏难度: 简单", clipWidth / 2, (clipHeight / 2) + 13, Graphics.TOP | Graphics.HCENTER);
            if (difficulty == 1) g.drawString("游戏难度: 一般", clipWidth / 2, (clipHeight / 2) + 13, Graphics.TOP | Graphics.HCENTER);
            if (difficulty == 2) g.drawString("游戏难度: 困难", clipWidth / 2, (clipHeight / 2) + 13, Graphics.TOP | Graphics.HCENTER);

            g.setColor(livesColor);
            if (livesSetting == 0) g.drawString("生命: 1", clipWidth / 2, (clipHeight / 2) + 28, Graphics.TOP | Graphics.HCENTER);
            if (livesSetting == 1) g.drawString("生命: 3", clipWidth / 2, (clipHeight / 2) + 28, Graphics.TOP | Graphics.HCENTER);
            if (livesSetting == 2) g.drawString("生命: 5", clipWidth / 2, (clipHeight / 2) + 28, Graphics.TOP | Graphics.HCENTER);

            g.setColor(soundColor);
            if (soundSetting == 0) g.drawString("声音: 关", clipWidth / 2, (clipHeight / 2) + 43, Graphics.TOP | Graphics.HCENTER);
            if (soundSetting == 1) g.drawString("声音: 开", clipWidth / 2, (clipHeight / 2) + 43, Graphics.TOP | Graphics.HCENTER);

            g.setColor(backColor);
            g.drawString("返 回", clipWidth / 2, (clipHeight / 2) + 58, Graphics.TOP | Graphics.HCENTER);

            // Each change clears its own key flag, so one press moves the setting by one step.
            if (leftPressed && menuSelection == 0)
            {
                leftPressed = false;
                difficulty--;
                if (difficulty == -1)
                    difficulty = 0;
            }
            if (rightPressed && menuSelection == 0)
            {
                rightPressed = false;
                difficulty++;
                if (difficulty == 3)
                    difficulty = 2;
            }
            if (leftPressed && menuSelection == 1)
            {
                leftPressed = false;
                livesSetting--;
                if (livesSetting == -1)
                    livesSetting = 0;
            }
            if (rightPressed && menuSelection == 1)
            {
                rightPressed = false;
                livesSetting++;
                if (livesSetting == 3)
                    livesSetting = 2;
            }
            if (leftPressed && menuSelection == 2)
            {
                leftPressed = false;
                soundSetting--;
                if (soundSetting == -1)
                    soundSetting = 0;
                // Left on sound always calls pause and right always calls resume, even when the
                // setting was already at that end.
                soundPlayer.pause();
            }
            if (rightPressed && menuSelection == 2)
            {
                rightPressed = false;
                soundSetting++;
                if (soundSetting == 2)
                    soundSetting = 1;
                soundPlayer.resume();
            }
            // Back returns to the main menu with its cursor on Start.
            if (selectPressed && menuSelection == 3)
            {
                selectPressed = false;
                menuSelection = 0;
                gameMode = 1;
            }
        }


        //game state: main game logic and rendering
        else if (gameMode == 2)
        {
            //level scrolling update
            frameTotal++;
            // The background drives the scrolling, and the scene copies its offsets so the terrain
            // is drawn in step with it.
            background.update();

            //synchronize terrain scroll offsets
            scene.scrollY = background.scrollY;
            scene.scrollX = background.scrollX;
            scene.paint(g);

            //apply UI info
            player.spareLives = spareLives;
            // Values go into player before its update and are read back after it, so whatever
            // player holds after update, updateEnemies and draw is what this screen keeps.
            player.score = score;
            player.fireBlocked = stopFiring;
            player.gameOver = gameOver;

            //new player position
            player.playerX = playerX;
            player.playerY = playerY;

            player.update();
            player.updateEnemies();
            player.draw(g);

            //update player position
            playerX = player.playerX;
            playerY = player.playerY;

            //pull back state info
            spareLives = player.spareLives;
            score = player.score;
            stopFiring = player.fireBlocked;
            gameOver = player.gameOver;

            if (testMode)
            {
                // In test mode the stage is cut off at tick 450 by treating that tick as the stage
                // end.
                if (gameTick == 450)
                {
                    soundPlayer.stop(0);
                    stageLength = gameTick;
                }
            }

            //check for stage end or transition
            if (player.stageStatus() == 1 || player.endTimer == 0)
            {
                // The stage end is seen when stageStatus() returns 1 or endTimer is 0. At endTimer
                // 0 the clear tune plays, and in the other case the music stops. Either way
                // stageLength becomes the current tick, so the switch below fires 15 frames later.
                if (player.endTimer == 0)
                {
                    soundPlayer.play(0, "/aud/clear.mid");
                    soundPlayer.setVolume(1);
                }
                else soundPlayer.stop(0);
                stageLength = gameTick;
            }

            // endTimer at -1 means it is not counting. Once started it rises each frame and forces
            // gameOver on, and that flag is what sends the stage end to the SMS offer below.
            if (player.endTimer != -1)
            {
                player.endTimer++;
                gameOver = true;
            }

            //weapon firing
            fireWeapons();

            //update and render effects
            effects.update(player, frameDelay);

            if (testMode)
            {
                g.setColor(0xFF0000);
                versionTimer++;
                if (versionTimer > 10) g.drawString("版 本", clipWidth / 2, clipHeight - 16, Graphics.TOP | Graphics.HCENTER);
                else g.drawString("试玩", clipWidth / 2, clipHeight - 16, Graphics.TOP | Graphics.HCENTER);
                if (versionTimer > 20) versionTimer = 0;
            }

            //render enemy HP
            if (player.targetIndex != -1)
            {
                player.targetTimer++;
                if (player.targetTimer >= 10)
                {
                    player.targetTimer = 0;
                    player.targetIndex = -1;
                }
                else
                {
                    int ehp = player.objects[0][player.targetIndex].maxHp;
                    if (ehp > 1)
                    {
                        int adjhp = ehp / 2;
                        g.setColor(0x000000);
                        g.fillRect((clipWidth / 2) - adjhp, 18, adjhp * 2, 3);
                        ehp = player.objects[0][player.targetIndex].hp / 2;
                        if (ehp < (adjhp / 3)) g.setColor(0xFF0000);
                        else g.setColor(0xFFFF00);
                        g.fillRect((clipWidth / 2) - ehp, 19, ehp * 2, 1);
                    }
                }
            }

            //render energy meter
            g.setColor(0x000000);
            g.fillRect(2, clipHeight - 8, 25, 6);
            // Works in thousandths to keep integer precision; the bar is full (25 px) when energy
            // equals weaponLevel * 63. Example: weaponLevel 2 and energy 63 give 63000 / 126 =
            // 500, and 500 * 25 / 1000 = 12 px.
            int energyWidth = (player.energy * 1000) / (player.weaponLevel * 63); energyWidth = (energyWidth * 25) / 1000;
            g.setColor(0x00FF00);
            g.fillRect(2, clipHeight - 7, energyWidth, 4);

            //render weapon powerup notice
            if (player.upgraded)
            {
                // The upgrade notice stays for 20 frames, then the flag is cleared.
                player.flashTimer++;
                if (player.flashTimer >= 20) { player.flashTimer = 0; player.upgraded = false; }
                g.setColor(0xFFFFFF);
                g.drawString("武器升级!", clipWidth / 2, (clipHeight / 2) - 5, Graphics.TOP | Graphics.HCENTER);
            }

            //render score
            splitScoreDigits();
            // Score digits are drawn 9 px apart from the top-left corner, and one lives icon per
            // spare life goes on the row below.
            for (int i = 0; i < 6; i++) g.drawImage(digitImages[scoreDigits[i]], i * 9, 1, Graphics.LEFT | Graphics.TOP);

            //render lives
            for (int i = 0; i < spareLives; i++) g.drawImage(livesIcon, i * 9, 9, Graphics.LEFT | Graphics.TOP);

            //render stage end sequence
            sequencer.draw(g, gameTick, 0);
            sequencer.draw(g, gameTick, stageLength, gameOver, level);

            // Fires 15 frames after stageLength was set to a stage-end tick. gameOver picks
            // between the SMS offer for the next stage (smsMode 2) and the return to the menu or
            // to initials entry.
            if (gameTick == ( stageLength + frameDelay ))
            {
                //stage ended: go to SMS screen
                if (gameOver)
                {
                    gameMode = 6;
                    smsMode = 2;
                }

                //return to main menu or high score entry
                else
                {
                    loadTitleImage();
                    level = 1;
                    introTimer = 0;
                    menuTimer = 0;
                    menuTarget = 9999;
                    stopFiring = false;
                    gameOver = false;
                    selectPressed = false;
                    upPressed = false;
                    downPressed = false;

                    System.gc();

                    sequencer.setState(0);

                    // findSaveSlot gets score * 100, the same value the HUD shows. A -1 leads back
                    // to the menu; any other slot starts initials entry at A, -, - on the first
                    // letter.
                    saveSlot = recordStore.findSaveSlot(score * 100);

                    if (saveSlot == -1)
                    {
                        soundPlayer.play(0, "/aud/title.mid");
                        soundPlayer.setVolume(28);
                        gameMode = 1;
                    }
                    else
                    {
                        initials[0] = 1;
                        initials[1] = 0;
                        initials[2] = 0;
                        initialIndex = 0;
                        initialsTimer = 0;
                        gameMode = 4;
                    }

                    // In test mode the promotional screen replaces either destination.
                    if (testMode)
                    {
                        versionTimer = 0;
                        gameMode = 66;
                    }
                }
            }

            //blinking key hints
            if (frameTotal % 5 != 0)
            {
                // Resets the clip to the full 240x285 area before the two hint lines are drawn at
                // the bottom; they are hidden one frame in five, which makes them blink.
                g.setClip(0, 0, 240, 285);

                g.setColor(0x00FF00);
                g.drawString("按#键增加生命数量", 120, 273, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("按*键退出游戏", 120, 285, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // During play, * closes the game and # opens the extra-life SMS screen; each clears
            // its flag so it acts once.
            if (starPressed)
            {
                stop();
                starPressed = false;
            }
            if (hashPressed)
            {
                gameMode = 6;
                smsMode = 1;
                hashPressed = false;
            }

            gameTick++;
        }





        else if (gameMode == 66)
        {
            g.setFont(font);

            // Shows the promotional text, with the last line in the pulsing colour, for 75 frames,
            // then returns to the menu.
            pulse += pulseStep;
            if (pulse == 256) { pulse = 192; pulseStep = -64; }
            if (pulse == 0) { pulseStep = 64; }

            g.setColor(0x000028);
            g.setClip(0, 0, 240, 285);
            int col = 0xFF0000 + pulse + (pulse * 0x100);
            g.setColor(0xFFFFFF);
            g.drawString("Buy the", 64, 22, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Full Version", 64, 36, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Now!", 64, 50, Graphics.TOP | Graphics.HCENTER);
            g.setColor(col);
            g.drawString("www.fullgame.example", 64, 76, Graphics.TOP | Graphics.HCENTER);

            versionTimer++;
            if (versionTimer >= 75)
            {
                versionTimer = 0;
                gameMode = 1;
            }
        }




        else if (gameMode == 4)
        {
            g.setFont(font);

            g.drawImage(titleImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

            pulse += pulseStep;
            if (pulse == 256) { pulse = 192; pulseStep = -64; }
            if (pulse == 0) { pulseStep = 64; }

            int color = 0xFF0000 + pulse + (pulse * 0x100);

            g.setColor(0xFFFFFF);
            g.drawString("成绩不错！", clipWidth / 2, screenHeight - 28, Graphics.TOP | Graphics.HCENTER);

            // The letter being edited pulses in the menu colour, and the other two stay white.
            if (initialIndex == 0) g.setColor(color);
            else g.setColor(0xFFFFFF);
            g.drawString(letterTable[initials[0]], (clipWidth / 2) - 12, screenHeight - 16, Graphics.TOP | Graphics.HCENTER);

            if (initialIndex == 1) g.setColor(color);
            else g.setColor(0xFFFFFF);
            g.drawString(letterTable[initials[1]], (clipWidth / 2), screenHeight - 16, Graphics.TOP | Graphics.HCENTER);

            if (initialIndex == 2) g.setColor(color);
            else g.setColor(0xFFFFFF);
            g.drawString(letterTable[initials[2]], (clipWidth / 2) + 12, screenHeight - 16, Graphics.TOP | Graphics.HCENTER);

            if (rightPressed)
            {
                // Right and left wrap over the 27 entries (0 to 26). They are not cleared here, so
                // a held key keeps stepping one letter per frame.
                initials[initialIndex]++;
                if (initials[initialIndex] > 26) initials[initialIndex] = 0;
            }

            if (leftPressed)
            {
                initials[initialIndex]--;
                if (initials[initialIndex] < 0) initials[initialIndex] = 26;
            }

            // Select moves on to the next letter, which starts at A. After the third letter the
            // three-letter name is saved to saveSlot, the title music starts and the SMS ranking
            // screen follows.
            if (selectPressed)
            {
                selectPressed = false;
                initialIndex++;

                if (initialIndex == 3)
                {
                    String name = letterTable[initials[0]] + letterTable[initials[1]] + letterTable[initials[2]];
                    recordStore.saveInitials(saveSlot, name);

                    soundPlayer.play(0, "/aud/title.mid");
                    soundPlayer.setVolume(28);

                    gameMode = 6; smsMode = 3;

                    System.gc();
                }
                else initials[initialIndex] = 1;
            }

            sequencer.draw(g, initialsTimer, 0);

            initialsTimer++;
        }




        //game state: score table
        else if (gameMode == 5)
        {
            g.drawImage(titleImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

            pulse += pulseStep;
            if (pulse == 256) { pulse = 192; pulseStep = -64; }
            if (pulse == 0) { pulseStep = 64; }

            // Each row takes the next step of the same pulse cycle, so the brightness ripples down
            // the list. The colour is blue plus equal red and green, so pulse 128 gives 0x8080FF.
            int col1 =  pulse;
            int col2 = pulseStep;

            g.setColor(0x0000FF + (pulse * 0x100) + (pulse * 0x10000));
            for (int i = 0; i < 5; i++)
            {
                g.drawString(rankNumbers[i], 75, (clipHeight / 2) - 6 + (i * 10), Graphics.TOP | Graphics.HCENTER);
                g.drawString(rankNames[i], 135, (clipHeight / 2) - 6 + (i * 10), Graphics.TOP | Graphics.RIGHT);
                g.drawString(rankScores[i], 159, (clipHeight / 2) - 6 + (i * 10), Graphics.TOP | Graphics.HCENTER);

                col1 += col2;
                if (col1 == 256) { col1 = 192; col2 = -64; }
                if (col1 == 0) { col2 = 64; }

                int col = 0x0000FF + (col1 * 0x100) + (col1 * 0x10000);
                g.setColor(col);
            }

            menuTimer++;
            // Leaves 105 frames after entry, since menuTimer came in at 120, or at once on select.
            // Setting menuTimer to 45 makes the next idle trip to this table take 75 menu frames.
            if (menuTimer == 225 || selectPressed)
            {
                System.gc();
                selectPressed = false;
                menuTimer = 3 * frameDelay;
                gameMode = 1;
            }
        }




        //game state: SMS mode
        else if (gameMode == 6)
        {
            // Covers the whole area with a plain background on every frame; smsMode picks the
            // offer and its keys, with * sending the message and # declining. Each branch clears
            // its key flag and sets smsMode back to 0.
            g.setClip(0, 0, 240, 285);

            g.setColor(0x78BAD8);
            g.fillRect(0, 0, 240, 285);

            g.setColor(0xFF0000);
            if (smsMode == 1)
            {
                g.drawString("按*键可发送短信", 120, 102, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("来增加您的生命数.", 120, 122, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("短信资费: 1元/条.", 120, 142, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("按#键取消并返回游戏", 120, 162, Graphics.HCENTER | Graphics.BOTTOM);

                if (starPressed)
                {
                    // On a successful send, one life is added and the player returns to the start
                    // position. After a failed send, play resumes while player.spareLives is 0 or
                    // more; otherwise the game ends.
                    if (sendSms("5550100", "401070YOUR_APP_ID,GoodLuck!"))
                    {
                        // A successful send adds a life, puts the player back at the start
                        // position and resumes play.
                        spareLives++;

                        player.playerX = player.startX;
                        player.playerY = player.startY;
                        player.fireShot(0, -1, player.playerX, player.playerY, -1, -1);

                        gameMode = 2;
                    }
                    else
                    {
                        if (player.spareLives >= 0)
                        {
                            gameMode = 2;
                            player.reset();
                        }
                        else
                        {
                            player.fireBlocked = true;
                            loadTitleImage();
                            level = 1;
                            introTimer = 0;
                            menuTimer = 0;
                            menuTarget = 9999;
                            stopFiring = false;
                            gameOver = false;
                            selectPressed = false;
                            upPressed = false;
                            downPressed = false;

                            System.gc();

                            sequencer.setState(0);

                            saveSlot = recordStore.findSaveSlot(score * 100);

                            if (saveSlot == -1)
                            {
                                soundPlayer.play(0, "/aud/title.mid");
                                soundPlayer.setVolume(28);
                                gameMode = 1;
                            }
                            else
                            {
                                initials[0] = 1;
                                initials[1] = 0;
                                initials[2] = 0;
                                initialIndex = 0;
                                initialsTimer = 0;
                                gameMode = 4;
                            }
                        }
                    }

                    starPressed = false;
                    smsMode = 0;

                }
                else if (hashPressed)
                {
                    // Declining returns to play only while spare lives remain; otherwise the run
                    // ends with the same score check as the other exits.
                    if (spareLives > 0)
                    {
                        gameMode = 2;
                        player.reset();
                    }
                    else
                    {
                        player.fireBlocked = true;
                        loadTitleImage();
                        level = 1;
                        introTimer = 0;
                        menuTimer = 0;
                        menuTarget = 9999;
                        stopFiring = false;
                        gameOver = false;
                        selectPressed = false;
                        upPressed = false;
                        downPressed = false;

                        System.gc();

                        sequencer.setState(0);

                        saveSlot = recordStore.findSaveSlot(score * 100);

                        if (saveSlot == -1)
                        {
                            soundPlayer.play(0, "/aud/title.mid");
                            soundPlayer.setVolume(28);
                            gameMode = 1;
                        }
                        else
                        {
                            initials[0] = 1;
                            initials[1] = 0;
                            initials[2] = 0;
                            initialIndex = 0;
                            initialsTimer = 0;
                            gameMode = 4;
                        }
                    }

                    hashPressed = false;
                    smsMode = 0;

                }
            }

            if (smsMode == 2)
            {
                g.drawString("按*键可发送短信", 120, 102, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("来体验下一关卡!", 120, 122, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("短信资费: 1元/条.", 120, 142, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("按#键取消并退出游戏", 120, 162, Graphics.HCENTER | Graphics.BOTTOM);

                if (starPressed)
                {
                    if (sendSms("5550100", "401010YOUR_APP_ID,GoodLuck!"))
                    {
                        // After a successful send, level 4 ends the run and sends the player to
                        // the menu or to initials entry, while a lower level loads the next stage.
                        // Both paths hold this frame until 8000 ms have passed since the send
                        // returned before they change screen.
                        if (level == 4)
                        {
                            long tm = System.currentTimeMillis();

                            loadTitleImage();
                            level = 1;
                            introTimer = 0;
                            menuTimer = 0;
                            menuTarget = 9999;
                            stopFiring = false;
                            gameOver = false;
                            selectPressed = false;
                            upPressed = false;
                            downPressed = false;

                            System.gc();

                            sequencer.setState(0);

                            saveSlot = recordStore.findSaveSlot(score * 100);

                            while ((System.currentTimeMillis() - tm) < 8000) { }

                            if (saveSlot == -1)
                            {
                                soundPlayer.play(0, "/aud/title.mid");
                                soundPlayer.setVolume(28);
                                gameMode = 1;
                            }
                            else
                            {
                                initials[0] = 1;
                                initials[1] = 0;
                                initials[2] = 0;
                                initialIndex = 0;
                                initialsTimer = 0;
                                gameMode = 4;
                            }
                        }
                        else
                        {
                            long tm = System.currentTimeMillis();

                            level++;
                            update(level);
                            stageLength = 29999;

                            stopFiring = false;
                            gameOver = false;
                            gameTick = 0;

                            player.fireBlocked = false;
                            player.gameOver = false;
                            player.respawnTimer = 0;
                            // Setting endTimer back to -1 stops the end counter, so the new stage
                            // does not have gameOver forced on at once.
                            player.endTimer = -1;

                            System.gc();

                            sequencer.setState(1);

                            while ((System.currentTimeMillis() - tm) < 8000) { }

                            if ((level & 1) == 1) soundPlayer.play(0, "/aud/ue.mid");
                            else soundPlayer.play(0, "/aud/e.mid");

                            soundPlayer.setVolume(28);

                            gameMode = 2;
                        }
                    }
                    else
                    {
                        // A failed send ends the run just as declining does.
                        loadTitleImage();
                        level = 1;
                        introTimer = 0;
                        menuTimer = 0;
                        menuTarget = 9999;
                        stopFiring = false;
                        gameOver = false;
                        selectPressed = false;
                        upPressed = false;
                        downPressed = false;

                        System.gc();

                        sequencer.setState(0);

                        saveSlot = recordStore.findSaveSlot(score * 100);

                        if (saveSlot == -1)
                        {
                            soundPlayer.play(0, "/aud/title.mid");
                            soundPlayer.setVolume(28);
                            gameMode = 1;
                        }
                        else
                        {
                            initials[0] = 1;
                            initials[1] = 0;
                            initials[2] = 0;
                            initialIndex = 0;
                            initialsTimer = 0;
                            gameMode = 4;
                        }

                        if (testMode)
                        {
                            versionTimer = 0;
                            gameMode = 66;
                        }
                    }

                    starPressed = false;
                    smsMode = 0;

                }
                else if (hashPressed)
                {
                    loadTitleImage();
                    level = 1;
                    introTimer = 0;
                    menuTimer = 0;
                    menuTarget = 9999;
                    stopFiring = false;
                    gameOver = false;
                    selectPressed = false;
                    upPressed = false;
                    downPressed = false;

                    System.gc();
                    
                    sequencer.setState(0);

                    saveSlot = recordStore.findSaveSlot(score * 100);

                    if (saveSlot == -1)
                    {
                        soundPlayer.play(0, "/aud/title.mid");
                        soundPlayer.setVolume(28);
                        gameMode = 1;
                    }
                    else
                    {
                        initials[0] = 1;
                        initials[1] = 0;
                        initials[2] = 0;
                        initialIndex = 0;
                        initialsTimer = 0;
                        gameMode = 4;
                    }

                    if (testMode)
                    {
                        versionTimer = 0;
                        gameMode = 66;
                    }

                    hashPressed = false;
                    smsMode = 0;
                }
            }

            if (smsMode == 3)
            {
                g.drawString("按*键可发送短信", 120, 82, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("来查看您的分数在", 120, 102, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("网络上的排名.", 120, 122, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("短信资费: 1元/条.", 120, 142, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("按#键取消并退出游戏", 120, 162, Graphics.HCENTER | Graphics.BOTTOM);

                if (starPressed)
                {
                    // The message text carries the current score.
                    if (sendSms("5550100", "401060YOUR_APP_ID" + score + "i0i0"))
                    {

                        loadTitleImage();
                        level = 1;
                        introTimer = 0;
                        menuTimer = 0;
                        menuTarget = 9999;
                        stopFiring = false;
                        gameOver = false;
                        selectPressed = false;
                        upPressed = false;
                        downPressed = false;

                        System.gc();

                        sequencer.setState(0);

                        // Both outcomes go to the menu here, since the initials were already saved
                        // before this screen was shown.
                        saveSlot = recordStore.findSaveSlot(score * 100);

                        if (saveSlot == -1)
                        {
                            soundPlayer.play(0, "/aud/title.mid");
                            soundPlayer.setVolume(28);
                            gameMode = 1;
                        }
                        else
                        {
                            initials[0] = 1;
                            initials[1] = 0;
                            initials[2] = 0;
                            initialIndex = 0;
                            initialsTimer = 0;
                            gameMode = 1;
                        }

                    }
                    //a refused send leaves for the menu too
                    else gameMode = 1;

                    starPressed = false;
                    smsMode = 0;

                }
                else if (hashPressed)
                {
                    loadTitleImage();
                    level = 1;
                    introTimer = 0;
                    menuTimer = 0;
                    menuTarget = 9999;
                    stopFiring = false;
                    gameOver = false;
                    selectPressed = false;
                    upPressed = false;
                    downPressed = false;

                    System.gc();

                    sequencer.setState(0);

                    saveSlot = recordStore.findSaveSlot(score * 100);

                    if (saveSlot == -1)
                    {
                        soundPlayer.play(0, "/aud/title.mid");
                        soundPlayer.setVolume(28);
                        gameMode = 1;
                    }
                    else
                    {
                        initials[0] = 1;
                        initials[1] = 0;
                        initials[2] = 0;
                        initialIndex = 0;
                        initialsTimer = 0;
                        gameMode = 1;
                    }

                    hashPressed = false;
                    smsMode = 0;
                }
            }

            // The footer lines and the two short labels in the bottom corners are drawn under
            // every smsMode.
            g.drawString("加入qq群12345678", 120, 182, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("有机会获取更多游戏!", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);

            g.drawString("是", 13, 285, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("否", 227, 285, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Marks this frame finished so that run may ask for the next one; this also happens on
        // frames where the screen switched gameMode.
        repaintNeeded = true;
    }

    public boolean sendSms(String number, String message)
    {
        MessageConnection conn = null;
        boolean sent = true;

        try
        {
            String address = "sms://" + number;
            conn=(MessageConnection)Connector.open(address);
            TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(address);
            msg.setPayloadText(message);
            conn.send(msg);
        }

        catch(Throwable t)
        {
            // Catching Throwable makes any failure, a refused permission among them, count as not
            // sent.
            sent = false;
        }

        if (conn != null)
        {
            try { conn.close(); }
            catch (Exception ex) { return false; }
        }
        else { return false; }

        return sent;
    }

    boolean hashPressed = false, starPressed = false;
    int moveOffset = 0;

    /**
     * Each key is mapped twice: once through its game action (directions and fire) and once by key
     * code (2, 8, 4 and 6 as directions, 7 as select, plus * and #), and either route sets the
     * same flags. A flag stays set until keyReleased or a screen clears it.
     */
    public void keyPressed(int i)
    {

        int ga = getGameAction(i);

        switch (ga)
        {
        default:
            break;

        case UP: upPressed = true; break;
        case DOWN: downPressed = true; break;
        case LEFT: leftPressed = true; break;
        case RIGHT: rightPressed = true; break;
        case FIRE: selectPressed = true; break;
        }

        switch (i)
        {
        case KEY_NUM7: selectPressed = true; break;
        case KEY_NUM2: upPressed = true; break;
        case KEY_NUM8: downPressed = true; break;
        case KEY_NUM4: leftPressed = true; break;
        case KEY_NUM6: rightPressed = true; break;
        case KEY_STAR: starPressed = true; break;
        case KEY_POUND: hashPressed = true; break;
        }
    }

    /**
     * Mirrors keyPressed; a release clears the flag even when a screen has already used the press.
     */
    public void keyReleased(int i)
    {

        int ga = getGameAction(i);

        switch (ga)
        {
        default:
            break;

        case UP: upPressed = false; break;
        case DOWN: downPressed = false; break;
        case LEFT: leftPressed = false; break;
        case RIGHT: rightPressed = false; break;
        case FIRE: selectPressed = false; break;
        }

        switch (i)
        {
        case KEY_NUM7: selectPressed = false; break;
        case KEY_NUM2: upPressed = false; break;
        case KEY_NUM8: downPressed = false; break;
        case KEY_NUM4: leftPressed = false; break;
        case KEY_NUM6: rightPressed = false; break;
        case KEY_STAR: starPressed = false; break;
        case KEY_POUND: hashPressed = false; break;
        }
    }

    /**
     * The shutdown at the end of run calls into this app, and any exception there is caught and
     * ignored.
     */
    public void setMidletApp(AppHost h)
    {
        midletApp = h;
    }

    public void setGameThread(Thread t)
    {
        gameThread = t;
    }

    /**
     * Loops until stop is called, and does not sleep between passes. While paused it only watches
     * for select. Otherwise, once paint has finished the last frame (repaintNeeded true), it
     * clears the flag, applies movement in play mode and asks for a repaint; serviceRepaints then
     * waits until paint has run.
     */
    public void run()
    {
        //main game loop and game thread
        while (stopped == false)
        {
            if (paused == true)
            {
                // With playerHasSelectedOption set, a pause ends the thread outright and skips the
                // shutdown steps after the loop.
                if (playerHasSelectedOption == true) return;
                if (selectPressed == true)
                {
                    // Unpausing asks for a frame straight away.
                    repaintNeeded = true;
                    paused = false;
                }

                continue;
            }

            if (repaintNeeded)
            {
                repaintNeeded = false;

                //process input commands and move player when the game is in the game state
                if (gameMode == 2)
                {
                    // Select pauses play only when playerHasSelectedOption is set.
                    if (playerHasSelectedOption == true && selectPressed == true) paused = true;
                    // Each axis moves moveStep = 5 px per frame, with left and up winning when
                    // both keys on an axis are held.
                    if (leftPressed) { playerX -= moveStep; handleDirection(0, 1); }
                    else if (rightPressed) { playerX += moveStep; handleDirection(0, 2); }
                    else { handleDirection(0, 0); }
                    if (upPressed) { playerY -= moveStep; handleDirection(1, 1); }
                    else if (downPressed) { playerY += moveStep; handleDirection(1, 2); }
                    else { handleDirection(1, 0); }
                    // x is kept within 0 to screenWidth and y at no less than 0, and each clamp
                    // clears its key flag so the key must be pressed again. The bottom clamp
                    // applies only while player.posY is above levelHeight - 9; past that, playerY
                    // may go beyond screenHeight.
                    if (playerX > screenWidth) { playerX = screenWidth; rightPressed = false; }
                    if (playerX < 0) { playerX = 0; leftPressed = false; }
                    if (playerY > screenHeight)
                    {
                        if (player.posY < player.levelHeight - 9)
                        {
                            playerY = screenHeight;
                            downPressed = false;
                        }
                    }
                    if (playerY < 0) { playerY = 0; upPressed = false; }
                }

                //queue screen repaint
                repaint();
                serviceRepaints();
            }

        }

        //end app
        try
        {
            // After the loop the display is released and the host app is told to destroy itself,
            // and any exception there is ignored.
            display.setCurrent(null);
            midletApp.destroyApp(false);
            midletApp.notifyDestroyed();
        } catch (Exception e) { }
    }

    /**
     * Sets repaintNeeded so that run asks for a frame on its next pass.
     */
    public void resume()
    {
        //continue game
        repaintNeeded = true;
        paused = false;
    }

    /**
     * While paused, run asks for no frames until select is pressed or resume is called.
     */
    public void pause()
    {
        //pause game
        paused = true;
    }

    /**
     * Releases storage and sound and drops the helpers. The play code must not run after this,
     * since player, background, scene and effects become null.
     */
    public void destroy()
    {
        //release resources
        recordStore.close();
        soundPlayer.release();

        player = null;
        background = null;
        scene = null;
        effects = null;

        System.gc();
    }
}
