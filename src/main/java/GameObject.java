/**
 * One object of Player's pools: an enemy, an explosion, a shot, an energy item or the ship.
 */
class GameObject
{
    boolean alive = false;
    //enemy kind 0 and up, -1 an explosion
    int type;
    //animation or bank frame
    int state;
    int hp, maxHp;
    /**
     * x,y is the centre, where draw centres the image and hits measures from; dx,dy are added each
     * frame.
     */
    int x, y, dx, dy;
    //half the width and height, for collisions
    int size;
    //frames until an enemy fires
    int fireTimer;
}
