/*
 * Holds one status entry's fields and manages its attached picture. formatTime renders createdAt,
 * read as Unix seconds in GMT+8, as HH:mm for today, as month and day with suffix characters
 * within the current year, or as year-month-day otherwise. loadPicture first tries a copy in the
 * PIC record store under pictureRecordId and falls back to an HTTP request with this object as
 * callback. onData decodes the downloaded bytes, saves them into the store and records the new
 * record id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.sina.weibo.MainController;

public final class WeiboStatus
    implements ResponseCallback
{

    public WeiboStatus(MainController controller)
    {
        // -1 means no stored picture, so the first loadPicture goes straight to the network.
        pictureRecordId = -1;
        retweetText = "";
        visible = true;
        app = controller;
    }

    public final void formatTime()
    {
        Calendar createdCal = Calendar.getInstance();
        createdCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // createdAt is in seconds, so it is multiplied by 1000 for Date's milliseconds.
        createdCal.setTime(new Date(createdAt * 1000L));
        StringBuffer timeBuf = new StringBuffer();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        currentCal.setTime(new Date(System.currentTimeMillis()));
        // Same day means same year, month and day of month in GMT+8.
        if(createdCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && createdCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) && createdCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH))
        {
            String hourStr = String.valueOf(createdCal.get(Calendar.HOUR_OF_DAY));
            // Hours and minutes are zero-padded to two digits, e.g. 9 and 5 become 09:05.
            if(hourStr.length() < 2)
                timeBuf.append("0");
            timeBuf.append(hourStr);
            timeBuf.append(":");
            String minuteStr = String.valueOf(createdCal.get(Calendar.MINUTE));
            if(minuteStr.length() < 2)
                timeBuf.append("0");
            timeBuf.append(minuteStr);
        } else
        if(createdCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR))
        {
            timeBuf.append(String.valueOf(createdCal.get(Calendar.MONTH) + 1));
            timeBuf.append("\u6708");
            timeBuf.append(String.valueOf(createdCal.get(Calendar.DAY_OF_MONTH)));
            timeBuf.append("\u65E5");
        } else
        {
            timeBuf.append(String.valueOf(createdCal.get(Calendar.YEAR)));
            // Month and day are not padded here, e.g. month 3 and day 7 print as 3 and 7.
            String month = String.valueOf(createdCal.get(Calendar.MONTH) + 1);
            timeBuf.append("-");
            timeBuf.append(month);
            String day = String.valueOf(createdCal.get(Calendar.DAY_OF_MONTH));
            timeBuf.append("-");
            timeBuf.append(day);
        }
        timeText = timeBuf.toString();
    }

    public final void loadPicture()
    {
        if(pictureRecordId >= 0)
        {
            RecordStore rs = null;
            try
            {
                rs = RecordStore.openRecordStore("PIC", true);
                // An empty store is closed and skipped, leaving picture null so the network
                // request below runs.
                if(rs.getNumRecords() == 0)
                {
                    rs.closeRecordStore();
                } else
                {
                    // A record holds a 4-byte length followed by that many image bytes, as written
                    // by savePicture.
                    ByteArrayInputStream data = new ByteArrayInputStream(rs.getRecord(pictureRecordId));
                    DataInputStream dis = new DataInputStream(data);
                    int len = dis.readInt();
                    if(len > 0)
                    {
                        byte buf[] = new byte[len];
                        for(int i = 0; i < len; i++)
                            buf[i] = dis.readByte();

                        try
                        {
                            // A decode failure is printed and picture keeps its previous value.
                            picture = Image.createImage(buf, 0, buf.length);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        dis.close();
                    }
                    // Stage 41 is signalled whenever a record was read, even one stored with
                    // length 0.
                    app.onStageReady(41, 0);
                    rs.closeRecordStore();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // On a store error the record store is closed through RmsStore.close, and the
                // network path runs unless picture was already set.
                RmsStore.close(rs);
            }
            // Returns only when a stored picture was obtained; otherwise it falls through to the
            // download.
            if(picture != null)
                return;
        }
        app.network.request(0, 0, picUrl, null, this, HttpRequestQueue.defaultRetries);
        app.statusText = "\u4E0B\u8F7D\u56FE\u7247";
        app.setConnecting(true);
    }

    public final void cancel()
    {
        app.setConnecting(false);
    }

    public final boolean onData(int flags, byte data[])
    {
        try
        {
            // A payload that cannot be decoded returns false before the connecting flag and status
            // text are cleared.
            picture = Image.createImage(data, 0, data.length);
            // Each successful download adds a new record, and pictureRecordId is replaced by the
            // new id.
            pictureRecordId = savePicture(data);
        }
        catch(RuntimeException e)
        {
            return false;
        }
        app.setConnecting(false);
        app.statusText = null;
        app.onStageReady(41, 0);
        return true;
    }

    private static int savePicture(byte buf[])
    {
        int id = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // A null buffer is stored as length 0, which loadPicture reads back as no image.
            if(buf != null)
            {
                dos.writeInt(buf.length);
                for(int i = 0; i < buf.length; i++)
                    dos.writeByte(buf[i]);

            } else
            {
                dos.writeInt(0);
            }
        }
        catch(IOException e) { }
        byte data[] = baos.toByteArray();
        RecordStore rs = null;
        try
        {
            baos.close();
            rs = RecordStore.openRecordStore("PIC", true);
            id = rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            RmsStore.close(rs);
        }
        // Returns -1 when opening the store or adding the record fails.
        return id;
    }

    public final void appendRetweet()
    {
        // text is changed only when retweetText is non-empty; the prefix with rootNick goes in
        // front of the existing text.
        if(retweetText != null && !"".equals(retweetText))
            text = (new StringBuffer()).append("\n\u8F6C\u53D1\u4E86 @").append(rootNick).append(" \u7684\u5FAE\u535A:").append(text).toString();
    }

    public Image picture;
    public String picUrl;
    public int pictureRecordId;
    public String mblogId;
    public String authorId;
    public String rootNick;
    public String nick;
    public String text;
    public String retweetText;
    public String timeText;
    public String portraitUrl;
    /**
     * Unix time in seconds, as read by formatTime.
     */
    public long createdAt;
    public int commentCount;
    public Image avatar;
    public boolean verified;
    public int repostCount;
    public boolean visible;
    private MainController app;
}
