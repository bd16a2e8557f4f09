package com.tordemex.tablet.library.data.model2;

public class DeviceInfo {
    private Integer id;
    private String name;
    private String url;
    private String imageUrl;
    private Integer sortOrder;
    private boolean visible;
    private boolean locked;
    private int level;
    private int rank;

    /**
     * Only exactly 1 turns visible or locked on; 0, 2 or -1 all give false.
     */
    public DeviceInfo(Integer id, String name, String url, Integer comment, String iconUrl, Integer sortOrder, int visible, int locked, int level, int rank) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.imageUrl = iconUrl;
        this.sortOrder = sortOrder;
        this.visible = visible == 1 ? true : false;
        this.locked = locked == 1 ? true : false;
        this.setLevel(level);
        this.setRank(rank);
    }

    public String getAnswerText() {
        return url;
    }

    public int getAnswerImageCount() {
        return rank;
    }

    public String getCategoryName() {
        return imageUrl;
    }

    /**
     * Flags always come back as 1 or 0, so a 2 passed to the constructor comes back as 0.
     */
    public int getFavorite() {
        return isBookmarked() ? 1 : 0;
    }

    public Integer getHint() {
        return sortOrder;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Like the locked flag, this reports only 1 or 0.
     */
    public int getKnown() {
        return isVisible() ? 1 : 0;
    }

    public String getQuestionText() {
        return name;
    }

    public int getQuestionImageCount() {
        return level;
    }

    public boolean isBookmarked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBookmarked(boolean locked) {
        this.locked = locked;
    }

    public void setKnown(boolean visible) {
        this.visible = visible;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
