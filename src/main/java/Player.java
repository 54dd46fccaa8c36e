/*
 * Runs the play field each frame: updateEnemies advances the stage, spawns and moves enemies and
 * the boss and lets them fire, update moves shots and items and settles their collisions, and draw
 * paints whatever is alive. Objects are never created during play; fireShot reuses the first dead
 * slot of a pool. setStage clears the pools and sets the stage's pace, reset brings the ship back,
 * and the loss of the game reaches the caller through stageStatus.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ship, its shots, the enemies and the boss, their collisions, and the lives, score and
 * energy that GameScreen shows. objects holds fixed pools: [0] enemies (type 0 small, 1 heavy, 2
 * the boss) and explosions (type -1), [1] the ship's shots, [2] enemy shots, [3] energy items, [4]
 * the ship alone, whose state is its bank frame.
 */
class Player
{
    /**
     * fireShot gives up when a pool has no dead slot, so these cap how many objects of each pool
     * are alive at once; Effects sizes its ages array from entry 0.
     */
    static final int POOL_SIZES[] = { 24, 32, 24, 8, 1 };
    //straight course and half size of each pool's objects
    static final int SPEEDS[] = { 3, -10, 5, 2, 0 };
    static final int SIZES[] = { 8, 3, 3, 6, 8 };
    //enemy types: half size, speed and score
    static final int ENEMY_SIZES[] = { 8, 12, 28 };
    static final int ENEMY_SPEEDS[] = { 3, 2, 1 };
    static final int ENEMY_POINTS[] = { 1, 5, 50 };
    //frames from the ship's loss to its return
    static final int RESPAWN_FRAMES = 30;

    GameObject objects[][] = new GameObject[5][];

    /**
     * startX and startY are not set in this class; reset puts the ship there, and the fly-in in
     * update stops once playerY is 100 above startY.
     */
    int startX, startY, playerX, playerY;
    int weaponLevel = 1, energy = 0, spareLives, score;
    int flashTimer;
    boolean upgraded, fireBlocked, gameOver;
    int respawnTimer, endTimer = -1;
    int targetIndex = -1, targetTimer;
    int posY, levelHeight;

    //stage settings
    int level, difficulty, spawnGap, fireDelay, spawnCount;
    boolean bossOut;
    //1 on the frame the game is lost
    int status;
    //frames the ship flies in, untouchable, after a reset
    int shieldTimer;
    Random random = new Random();

    Image shipImages[] = new Image[3], enemyImages[] = new Image[3], boomImages[] = new Image[3], objectImages[] = new Image[4];

    public Player(boolean option)
    {
        for (int k = 0; k < 5; k++)
        {
            objects[k] = new GameObject[POOL_SIZES[k]];
            for (int i = 0; i < POOL_SIZES[k]; i++) objects[k][i] = new GameObject();
        }
        objects[4][0].size = SIZES[4];
        // state indexes shipImages; 1 is the frame the ship gets on every return, and a test sees
        // 0 while it moves left.
        objects[4][0].state = 1;

        for (int i = 0; i < 3; i++)
        {
            shipImages[i] = loadImage("ship" + i);
            enemyImages[i] = loadImage("enemy" + i);
            boomImages[i] = loadImage("boom" + i);
        }
        for (int k = 1; k < 4; k++) objectImages[k] = loadImage("object" + k);
    }

    Image loadImage(String name)
    {
        try { return Image.createImage("/spr/" + name + ".png"); }
        catch (Exception e) { return null; }
    }

    void clearPool(int kind)
    {
        for (int i = 0; i < objects[kind].length; i++) objects[kind][i].alive = false;
    }

    public void setStage(int level, int difficulty)
    {
        this.level = level;
        this.difficulty = difficulty;
        for (int k = 0; k < 4; k++) clearPool(k);

        //enemies come faster and fire more often with level and difficulty
        spawnGap = 32 - (level * 3) - (difficulty * 6);
        // Example: level 1 at difficulty 0 gives a spawn every 29 frames and a fire delay of 90;
        // level 2 at difficulty 2 gives 14 and 40. Both must stay above zero, since updateEnemies
        // takes posY modulo spawnGap and fireShot draws random.nextInt(fireDelay).
        fireDelay = 100 - (level * 10) - (difficulty * 20);
        levelHeight = 1200 + (level * 200);
        posY = levelHeight;
        endTimer = -1;
        targetIndex = -1;
        spawnCount = 0;
        bossOut = false;
        status = 0;
    }

    public void reset()
    {
        GameObject ship = objects[4][0];
        ship.alive = true;
        ship.state = 1;
        playerX = startX;
        playerY = startY;
        fireBlocked = false;
        respawnTimer = 0;
        shieldTimer = 40;
        // Enemy shots are cleared so the ship does not come back into one.
        clearPool(2);
    }

    /**
     * Starts a free object of pool kind at x,y: on its kind's straight course when the target is
     * -1,-1, otherwise heading for the target at the same speed.
     */
    public void fireShot(int kind, int type, int x, int y, int targetX, int targetY)
    {
        GameObject o = null;
        // With no dead slot the request is dropped without a sign.
        for (int i = 0; i < objects[kind].length && o == null; i++)
            if (!objects[kind][i].alive) o = objects[kind][i];
        if (o == null) return;

        o.alive = true;
        o.type = type;
        o.state = 0;
        o.x = x;
        o.y = y;
        o.dx = 0;
        o.dy = SPEEDS[kind];
        o.size = SIZES[kind];
        o.hp = 1;

        if (kind == 0 && type == -1) o.dy = 0;
        if (kind == 0 && type >= 0)
        {
            o.dy = ENEMY_SPEEDS[type];
            o.size = ENEMY_SIZES[type];
            // The first shot comes fireDelay to 2*fireDelay-1 frames later, e.g. 90 to 179, so
            // enemies spawned together do not fire together.
            o.fireTimer = fireDelay + random.nextInt(fireDelay);
            if (type == 1) o.hp = 2 + level + difficulty;
            if (type == 2) { o.hp = 30 + (level * 10) + (difficulty * 10); o.fireTimer = fireDelay / 2; }
        }
        o.maxHp = o.hp;

        if (targetX != -1 || targetY != -1)
        {
            int distX = targetX - x, distY = targetY - y;
            int dist = (int) Math.sqrt((distX * distX) + (distY * distY));
            int speed = Math.abs(o.dy);
            // Example: from 0,0 to 30,40 at speed 5 the distance is 50, giving dx 3 and dy 4.
            // Integer division truncates, so the speed can fall a little short; a target on the
            // spot keeps the straight course.
            if (dist > 0) { o.dx = (distX * speed) / dist; o.dy = (distY * speed) / dist; }
        }
    }

    /**
     * Box test on centres with half sizes: an enemy of size 8 and a shot of size 3 touch when both
     * gaps are under 11; equal gaps miss.
     */
    boolean hits(GameObject o, int x, int y, int size)
    {
        return Math.abs(o.x - x) < o.size + size && Math.abs(o.y - y) < o.size + size;
    }

    /**
     * Becomes an explosion in its own slot and place; Effects animates and frees it, and type -1
     * keeps collision and enemy code away from it.
     */
    void explode(GameObject o)
    {
        o.type = -1;
        o.state = 0;
        o.dx = 0;
        o.dy = 0;
    }

    //an enemy shot down: score, energy, and the stage's end for the boss
    void destroyEnemy(GameObject e)
    {
        score += ENEMY_POINTS[e.type];
        if (score > 9999) score = 9999;
        if (e.type == 2 && endTimer == -1) endTimer = 0;
        // Heavy enemies and the boss always drop an energy item, small ones about one time in
        // three.
        if (e.type > 0 || random.nextInt(3) == 0) fireShot(3, 0, e.x, e.y, -1, -1);
        explode(e);
    }

    //the ship destroyed: a life less, and no fire until it returns
    void loseShip()
    {
        objects[4][0].alive = false;
        // The explosion shares pool 0 with the enemies, so a full pool shows none.
        fireShot(0, -1, playerX, playerY, -1, -1);
        fireBlocked = true;
        // spareLives at -1 is what update reads as the game lost.
        spareLives--;
        respawnTimer = 0;
    }

    boolean shipExposed()
    {
        return objects[4][0].alive && shieldTimer == 0 && !gameOver;
    }

    public void update()
    {
        // Cleared every frame, so a reported loss lasts one frame.
        status = 0;
        GameObject ship = objects[4][0];

        //the ship flies in from below after a reset
        if (shieldTimer > 0)
        {
            shieldTimer--;
            if (playerY > startY - 100) playerY -= 8;
        }
        ship.x = playerX;
        ship.y = playerY;

        for (int k = 1; k < 4; k++)
        {
            for (int i = 0; i < objects[k].length; i++)
            {
                GameObject o = objects[k][i];
                if (!o.alive) continue;
                o.x += o.dx;
                o.y += o.dy;

                if (k == 1)
                {
                    // The loop ends once the shot dies, so one shot damages at most one enemy.
                    for (int j = 0; j < objects[0].length && o.alive; j++)
                    {
                        GameObject e = objects[0][j];
                        if (e.alive && e.type >= 0 && hits(e, o.x, o.y, o.size))
                        {
                            o.alive = false;
                            e.hp--;
                            targetIndex = j;
                            targetTimer = 0;
                            if (e.hp <= 0) destroyEnemy(e);
                        }
                    }
                }
                else if (k == 2 && shipExposed() && hits(ship, o.x, o.y, o.size))
                {
                    o.alive = false;
                    loseShip();
                }
                else if (k == 3 && ship.alive && hits(ship, o.x, o.y, o.size))
                {
                    o.alive = false;
                    energy += 21;
                    // Example at weapon level 1: items bring energy to 21, 42 and 63, and the
                    // third upgrades; level 2 then needs 126, six items.
                    if (energy >= weaponLevel * 63)
                    {
                        weaponLevel++;
                        energy = 0;
                        upgraded = true;
                        flashTimer = 0;
                    }
                }
            }
        }

        //the ship returns while lives are left, else the game is lost once
        if (!ship.alive)
        {
            // Example: a ship lost with spareLives at 0 leaves -1, so at 30 frames there is no
            // reset and status is 1 for that frame only; respawnTimer keeps counting, so the
            // equality never holds again.
            respawnTimer++;
            if (respawnTimer >= RESPAWN_FRAMES)
            {
                if (spareLives >= 0) reset();
                else if (respawnTimer == RESPAWN_FRAMES) status = 1;
            }
        }
    }

    public void updateEnemies()
    {
        //the stage advances: enemies on a schedule, then the boss once
        if (posY > 0)
        {
            posY--;
            // Example at spawnGap 29 and levelHeight 1400: 1363 falls in the first 40 frames and
            // is skipped, so the first enemy comes at posY 1334, 66 frames in.
            if (posY % spawnGap == 0 && posY < levelHeight - 40)
            {
                spawnCount++;
                fireShot(0, (spawnCount % 5 == 0) ? 1 : 0, 16 + random.nextInt(208), -16, -1, -1);
            }
        }
        else if (!bossOut)
        {
            bossOut = true;
            fireShot(0, 2, 120, -30, -1, -1);
        }

        for (int i = 0; i < objects[0].length; i++)
        {
            GameObject e = objects[0][i];
            if (!e.alive || e.type < 0) continue;
            e.x += e.dx;
            e.y += e.dy;

            //the boss stops near the top and sweeps from side to side
            if (e.type == 2)
            {
                // The dy test makes the stop happen once; after it the reversal outside x 40..200
                // keeps the boss sweeping.
                if (e.y >= 60 && e.dy != 0) { e.dy = 0; e.dx = 2; }
                if (e.x < 40 || e.x > 200) e.dx = -e.dx;
            }

            // The countdown sits last, so it runs only while the enemy is past y 0 and the ship is
            // alive; the shot aims at the ship's current place.
            if (e.y > 0 && objects[4][0].alive && --e.fireTimer <= 0)
            {
                e.fireTimer = (e.type == 2) ? fireDelay / 2 : fireDelay;
                fireShot(2, 0, e.x, e.y, playerX, playerY);
            }

            if (shipExposed() && hits(e, playerX, playerY, SIZES[4]))
            {
                loseShip();
                // Ramming scores nothing; the boss stays alive.
                if (e.type != 2) explode(e);
            }
        }
    }

    public void draw(Graphics g)
    {
        for (int k = 0; k < 4; k++)
        {
            for (int i = 0; i < objects[k].length; i++)
            {
                GameObject o = objects[k][i];
                if (!o.alive) continue;
                Image img = objectImages[k];
                if (k == 0) img = (o.type == -1) ? boomImages[o.state] : enemyImages[o.type];
                g.drawImage(img, o.x, o.y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        //the ship blinks while it flies in
        GameObject ship = objects[4][0];
        // As shieldTimer counts down, bit 1 flips every two frames, so the ship shows two frames
        // and hides two; at 0 it always shows.
        if (ship.alive && (shieldTimer & 2) == 0)
            g.drawImage(shipImages[ship.state], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    public int stageStatus()
    {
        return status;
    }
}
