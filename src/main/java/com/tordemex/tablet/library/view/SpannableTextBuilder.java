package com.tordemex.tablet.library.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

/**
 * Builds a styled text piece by piece. Styled pieces and bullet items each end their own line,
 * plain pieces are appended as they are.
 */
public class SpannableTextBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    /**
     * Appends unstyled text, e.g. line breaks between blocks.
     */
    public void append(CharSequence plain) {
        this.text.append(plain);
    }

    /**
     * Appends the text styled with the given span and ends the line.
     */
    public void appendStyled(CharSequence styled, Object span) {
        int start = this.text.length();
        this.text.append(styled);
        this.text.setSpan(span, start, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.text.append("\n");
    }

    /**
     * Appends the text as a bullet line: the bullet covers the whole line, the span the text.
     */
    public void appendBulletItem(CharSequence item, BulletSpan bullet, Object span) {
        int start = this.text.length();
        this.text.append(item);
        this.text.setSpan(span, start, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.text.append("\n");
        this.text.setSpan(bullet, start, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * @return the text built so far; further spans may be set on it
     */
    public SpannableStringBuilder build() {
        return this.text;
    }
}
