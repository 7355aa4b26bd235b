/*
 * Holds one game push message and precomputes how it is shown. The constructor turns the
 * millisecond timestamp into a date string, a 24-hour time string and a weekday label, all in the
 * device's default time zone, so the getters only return stored values. Instances sort newest
 * first through compareTo. The checked, recent and old flags are plain mutable state that callers
 * set after construction.
 */
package com.sybenex.mplayer.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GameMessageData implements Comparable<GameMessageData>
{
    private String message;
    private String title;

    private String serverName;
    private String characterName;

    /**
     * Milliseconds since the epoch, as java.util.Date reads it; it drives both the derived strings
     * and the sort order.
     */
    private long timestamp;
    private boolean isChecked;

    private String date;
    private String time;
    private String dayOfWeek;

    /**
     * Both start false and change only through setRecent and setOld; nothing here derives them
     * from the timestamp.
     */
    private boolean isRecent = false;
    private boolean isOld = false;

    public GameMessageData(String title, String message, long timestamp, boolean isChecked)
    {
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.isChecked = isChecked;

        // The pattern gives a four-digit year, then a two-digit month and a two-digit day, each
        // followed by a dot; HH gives hours 00 to 23.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd.");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

        Date date = new Date(this.timestamp);

        this.date = sdfDate.format(date);
        this.time = sdfTime.format(date);


        int day;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so Saturday maps to 0
        day = calendar.get(Calendar.DAY_OF_WEEK) % 7;

        // The remainder is always 0 to 6, so one case always matches and dayOfWeek is never left
        // null. Sunday gives 1 and selects the second label, Monday gives 2, and so on.
        switch (day)
        {
            case 0:
                dayOfWeek = "토";
                break;
            case 1:
                dayOfWeek = "일";
                break;
            case 2:
                dayOfWeek = "월";
                break;
            case 3:
                dayOfWeek = "화";
                break;
            case 4:
                dayOfWeek = "수";
                break;
            case 5:
                dayOfWeek = "목";
                break;
            case 6:
                dayOfWeek = "금";
                break;
        }

    }

    public String getMessage()
    {
        return message;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDate()
    {
        return date;
    }

    public String getTime()
    {
        return time;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getDayOfWeek()
    {
        return dayOfWeek;

    }

    public boolean isRecent()
    {
        return isRecent;
    }

    public void setRecent(boolean isRecent)
    {
        this.isRecent = isRecent;
    }

    public boolean isOld()
    {
        return isOld;
    }

    public void setOld(boolean isOld)
    {
        this.isOld = isOld;
    }

    /**
     * The arguments are swapped, which gives descending order: with a at 100 and b at 200,
     * a.compareTo(b) is Long.compare(200, 100) = 1, so b sorts before a. Two messages with equal
     * timestamps compare as 0 even when their text differs.
     */
    @Override
    public int compareTo(GameMessageData data)
    {
        return Long.compare(data.getTimestamp(), this.getTimestamp());
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean checked)
    {
        isChecked = checked;
    }

    @Override
    public String toString()
    {
        return "GameMessageData{" +
               "message='" + message + '\'' +
               ", title=" + title +
               ", timestamp=" + timestamp +
               ", isChecked=" + isChecked +
               ", date='" + date + '\'' +
               ", time='" + time + '\'' +
               ", dayOfWeek='" + dayOfWeek + '\'' +
               ", isRecent=" + isRecent +
               ", isOld=" + isOld +
               '}';
    }

    /**
     * Reuses the class-name prefix but prints only the formatted date and time, which is enough to
     * check the timestamp conversion.
     */
    public String toDateString()
    {
        return "GameMessageData{" +
               "date='" + date + '\'' +
               ", time='" + time + '\'' +
               '}';
    }
}
