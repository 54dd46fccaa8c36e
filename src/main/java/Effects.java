/**
 * Runs the explosions (type -1 in pool 0) for frameDelay frames each and frees the objects of
 * pools 0..3 that left the screen.
 */
class Effects
{
    int screenWidth = 240;
    int screenHeight = 285;

    //frames each explosion of pool 0 has run, by slot
    int ages[] = new int[Player.POOL_SIZES[0]];

    void setScreenSize(int w, int h)
    {
        screenWidth = w;
        screenHeight = h;
    }

    void reset(int level)
    {
        for (int i = 0; i < ages.length; i++)
            ages[i] = 0;
    }

    void update(Player player, int frameDelay)
    {
        // Pool 4, the ship, is never freed here; pool 0's explosions are aged as well as bounded.
        for (int k = 0; k < 4; k++)
        {
            for (int i = 0; i < player.objects[k].length; i++)
            {
                GameObject o = player.objects[k][i];
                if (k == 0)
                {
                    if (o.alive && o.type == -1)
                    {
                        //three animation frames over the explosion's life
                        o.state = (ages[i] * 3) / frameDelay;
                        // Example with frameDelay 10: ages 0-3 show frame 0, 4-6 frame 1 and 7-9
                        // frame 2, and the explosion dies when its age reaches 10, so state never
                        // passes 2, the last of boomImages.
                        ages[i]++;
                        if (ages[i] >= frameDelay) o.alive = false;
                    }
                    // A slot that is dead or holds something else goes back to 0, so the next
                    // explosion put there starts at its first frame.
                    if (!o.alive || o.type != -1) ages[i] = 0;
                }

                //a margin lets enemies come in from above
                if (o.x < -32 || o.x > screenWidth + 32 || o.y < -32 || o.y > screenHeight + 32)
                    o.alive = false;
            }
        }
    }
}
