/*
 * Holds a section's id, title, index number, position and locked and hidden flags, and is
 * Serializable so it can be passed whole. The four-argument constructor sets both flags to false.
 * The two-argument constructor leaves them, the index number and the position null.
 */
package com.tordemex.tablet.library.data.model2;

import java.io.Serializable;

public class Section implements Serializable {
    private Integer id;
    private String indexNo;
    private String title;
    /**
     * Stored boxed, so it is null until a setter or the four-argument constructor fills it.
     */
    private Boolean locked;
    private Boolean hidden;
    private Integer position;

    /**
     * Sections built here must get setLocked before isLocked is called, because unboxing a null
     * locked throws.
     */
    public Section(Integer id, String title) {
        this.setId(id);
        this.setTitle(title);
    }

    public Section(Integer id, String title, String indexNo, Integer position) {
        this.setId(id);
        this.setTitle(title);
        this.setIndexNo(indexNo);
        this.setLocked(false);
        this.setHidden(false);
        this.setPosition(position);
    }


    public Integer getId() {
        return id;
    }

    public Integer getPosition() {
        return position;
    }

    public String getIndexNo() {
        return indexNo;
    }

    public String getTitle() {
        return title;
    }

    /**
     * May return null for sections built with the two-argument constructor.
     */
    public Boolean getHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setIndexNo(String indexNo) {
        this.indexNo = indexNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
