/*
 * Holds one question and answer record with its category name, hint, image counts and known and
 * bookmarked flags. The constructor turns the integer flags into booleans. getKnown and
 * getFavorite turn them back into 1 or 0, so a stored value such as 2 comes back as 0. Only the
 * flags and image counts can change after construction.
 */
package com.tordemex.tablet.library.data.model2;

public class DeviceInfo {
    /**
     * The id and hint are boxed and may be null, and their getters pass null straight through.
     */
    private Integer id;
    private String questionText;
    private String answerText;
    private String categoryName;
    private Integer hint;
    private boolean known;
    private boolean bookmarked;
    private int questionImageCount;
    private int answerImageCount;

    /**
     * Only exactly 1 turns known or bookmarked on; 0, 2 or -1 all give false.
     */
    public DeviceInfo(Integer id, String questionText, String answerText, Integer category, String categoryName, Integer hint, int known, int bookmarked, int questionImageCount, int answerImageCount) {
        this.id = id;
        this.questionText = questionText;
        this.answerText = answerText;
        this.categoryName = categoryName;
        this.hint = hint;
        this.known = known == 1 ? true : false;
        this.bookmarked = bookmarked == 1 ? true : false;
        // Image counts go through their setters without any checking, so zero or negative values
        // are kept as given.
        this.setQuestionImageCount(questionImageCount);
        this.setAnswerImageCount(answerImageCount);
    }

    public String getAnswerText() {
        return answerText;
    }

    public int getAnswerImageCount() {
        return answerImageCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * A record built with bookmarked 1 returns 1 here; after setBookmarked(false) it returns 0.
     */
    public int getFavorite() {
        return isBookmarked() ? 1 : 0;
    }

    public Integer getHint() {
        return hint;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Like the bookmarked flag, this reports only 1 or 0.
     */
    public int getKnown() {
        return isKnown() ? 1 : 0;
    }

    public String getQuestionText() {
        return questionText;
    }

    public int getQuestionImageCount() {
        return questionImageCount;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isKnown() {
        return known;
    }

    public void setAnswerImageCount(int answerImageCount) {
        this.answerImageCount = answerImageCount;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setKnown(boolean known) {
        this.known = known;
    }

    public void setQuestionImageCount(int questionImageCount) {
        this.questionImageCount = questionImageCount;
    }
}
