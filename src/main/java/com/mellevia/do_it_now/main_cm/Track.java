package com.mellevia.do_it_now.main_cm;

public class Track {
    /**
     * Read by the adapter as seconds through DateUtils.formatElapsedTime.
     */
    private long duration;
    private String name;
    private boolean selected;

    public Track() {
    }

    /**
     * Only title and duration are kept; the id, icon and artist arguments are dropped.
     */
    public Track(int id, int iconId, String title, String artist, long duration) {
        this.duration = duration;
        this.name = title;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
