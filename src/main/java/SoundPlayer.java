/*
 * Plays looping MIDI resources on two channels: play closes what the channel held, builds and
 * realizes a new player and starts it unless paused, and release closes both. Because play honours
 * the paused flag, music chosen during a pause stays silent until resume starts every channel.
 * Failures in play, stop, resume and setVolume are caught, leaving that channel silent.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Music through MMAPI, a MIDI player a channel. pause() silences the music, and play() too,
 * until resume(). A phone that cannot play goes on silent.
 */
class SoundPlayer
{
    javax.microedition.media.Player players[] = new javax.microedition.media.Player[2];
    boolean paused = false;

    public void play(int channel, String path)
    {
        close(channel);
        try
        {
            javax.microedition.media.Player p = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            players[channel] = p;
            p.realize();
            // -1 repeats the music without end.
            p.setLoopCount(-1);
            if (!paused) p.start();
        }
        catch (Exception e) { }
    }

    public void setVolume(int level)
    {
        for (int i = 0; i < players.length; i++)
        {
            try
            {
                // An empty channel throws here and is skipped by the catch, as in stop and resume.
                VolumeControl vc = (VolumeControl) players[i].getControl("VolumeControl");
                vc.setLevel(level);
            }
            catch (Exception e) { }
        }
    }

    public void stop(int channel)
    {
        try { players[channel].stop(); }
        catch (Exception e) { }
    }

    public void pause()
    {
        paused = true;
        for (int i = 0; i < players.length; i++) stop(i);
    }

    public void resume()
    {
        paused = false;
        for (int i = 0; i < players.length; i++)
        {
            try { players[i].start(); }
            catch (Exception e) { }
        }
    }

    void close(int channel)
    {
        if (players[channel] != null) players[channel].close();
        players[channel] = null;
    }

    public void release()
    {
        for (int i = 0; i < players.length; i++) close(i);
    }
}
