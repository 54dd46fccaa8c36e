/**
 * The stage's scroll position: the map starts at its bottom and moves up a pixel a frame.
 */
class Background
{
    int scrollX = 0;
    int scrollY = 0;

    void init(int level, int columns, int rows)
    {
        //same start as TileMap.loadTileset
        scrollX = 0;
        // Example: 10 rows give 710 - 497 = 213, so update reaches the top after 213 frames; a map
        // of 7 rows or fewer starts at 0.
        scrollY = Math.max(0, (rows * 71) - 497);
    }

    void update()
    {
        if (scrollY > 0)
            scrollY--;
    }
}
