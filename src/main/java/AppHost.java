/*
 * Starts the game: the first startApp builds a GameScreen on this MIDlet's display, gives it the
 * MIDlet and a new thread of its own, then starts that thread to run it. Later startApp calls,
 * pauseApp and destroyApp only pass resume, pause and destroy on to the screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. The phone creates it by class name and calls startApp, which
 * builds the GameScreen and its loop the first time and resumes them after a pause.
 */
public class AppHost extends MIDlet
{
    GameScreen screen;

    public void startApp()
    {
        //later starts resume the paused loop
        if (screen != null)
        {
            screen.resume();
            return;
        }

        //first start: the screen makes itself current
        screen = new GameScreen(Display.getDisplay(this));
        screen.setMidletApp(this);
        Thread thread = new Thread(screen);
        screen.setGameThread(thread);
        thread.start();
    }

    public void pauseApp()
    {
        screen.pause();
    }

    public void destroyApp(boolean unconditional)
    {
        screen.destroy();
    }
}
