/*
 * Draws transitions over a finished frame from the current tick and a start tick: the steps since
 * start set how far two black bars have closed in from the top and bottom edges. The opening wipe
 * runs the bars back out, the banner runs them in with a caption on the menus, and the stage-end
 * draw runs them in, holds them shut and picks its caption by gameOver.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Screen transitions: the opening wipe, the closing banner before play or the menu, and the
 * stage-end caption over the closing wipe.
 */
class Sequencer
{
    int width, height, frameDelay;
    //1 while a stage or the intro runs, 0 on the menus
    int state = 0;

    public Sequencer(int width, int height, int frameDelay)
    {
        this.width = width;
        this.height = height;
        this.frameDelay = frameDelay;
    }

    public void setState(int s)
    {
        state = s;
    }

    //black bars from the top and bottom edges, covering the screen at step frameDelay
    void drawBars(Graphics g, int step)
    {
        // Example at height 285 and frameDelay 10: step 5 gives bars of 71 pixels, step 10 bars of
        // 142, leaving the middle row open.
        int h = ((height / 2) * step) / frameDelay;
        g.setColor(0x000000);
        g.fillRect(0, 0, width, h);
        g.fillRect(0, height - h, width, h);
    }

    void drawCaption(Graphics g, String text)
    {
        g.setColor(0x802000);
        g.fillRect(0, (height / 2) - 12, width, 24);
        g.setColor(0xFFFFFF);
        g.drawString(text, width / 2, (height / 2) - 8, Graphics.TOP | Graphics.HCENTER);
    }

    //the opening wipe over the frames start .. start+frameDelay
    public void draw(Graphics g, int timer, int start)
    {
        int step = timer - start;
        if (step >= 0 && step <= frameDelay) drawBars(g, frameDelay - step);
    }

    //the closing banner over the frames start .. start+frameDelay; 9999 is no start
    public void drawBanner(Graphics g, int timer, int start)
    {
        int step = timer - start;
        if (start == 9999 || step < 0 || step > frameDelay) return;
        drawBars(g, step);
        if (state == 0) drawCaption(g, "准备出击!");
    }

    //from the stage end on: the closing wipe with the cleared or lost caption
    public void draw(Graphics g, int tick, int end, boolean gameOver, int level)
    {
        int step = tick - end;
        if (step < 0) return;
        // Past frameDelay the bars stay shut.
        drawBars(g, (step > frameDelay) ? frameDelay : step);
        if (gameOver) drawCaption(g, "第" + level + "关 完成!");
        else drawCaption(g, "游戏结束");
    }
}
