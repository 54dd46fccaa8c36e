/*
 * Keeps the rows in memory and mirrors them in record 1 of a store named scores: the constructor
 * opens or creates the store, writes the default rows into an empty one and reads the rows back;
 * saveInitials shifts rows down, inserts one and rewrites the record. findSaveSlot must come
 * before saveInitials, which places the score findSaveSlot last saw. Storage failures are
 * swallowed and leave the rows in memory as they are.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The five-row high-score table, highest first, kept in one record of a MIDP record store.
 */
class RecordStore
{
    String names[] = { "---", "---", "---", "---", "---" };
    int scores[] = new int[5];
    //the score findSaveSlot placed, for saveInitials
    int pendingScore;
    /**
     * Named in full because this class's own name hides the MIDP RecordStore.
     */
    javax.microedition.rms.RecordStore store;

    public RecordStore()
    {
        try
        {
            store = javax.microedition.rms.RecordStore.openRecordStore("scores", true);
            // An empty store gets the default rows first, so record 1 exists to be read.
            if (store.getNumRecords() == 0) write();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < 5; i++)
            {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
        }
        catch (Exception e) { }
    }

    void write()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++)
            {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte data[] = bytes.toByteArray();
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        }
        catch (Exception e) { }
    }

    public String getRankName(int i)
    {
        return names[i];
    }

    public String getRankScore(int i)
    {
        return String.valueOf(scores[i]);
    }

    //the first row with a lower score, or -1
    public int findSaveSlot(int score)
    {
        pendingScore = score;
        // Strict comparison: a tie goes below the rows already holding that score, and a score no
        // higher than the last row gets -1.
        for (int i = 0; i < 5; i++)
            if (scores[i] < score) return i;
        return -1;
    }

    public void saveInitials(int slot, String name)
    {
        for (int i = 4; i > slot; i--)
        {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[slot] = name;
        scores[slot] = pendingScore;
        write();
    }

    public void close()
    {
        try { store.closeRecordStore(); }
        catch (Exception e) { }
    }
}
