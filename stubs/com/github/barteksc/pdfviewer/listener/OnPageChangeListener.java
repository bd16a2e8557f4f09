// Stand-in for OnPageChangeListener of the android-pdf-viewer library (com.github.barteksc:android-pdf-viewer),
// which no package registry reached here serves. It keeps the real name and method.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when the shown page changes; page counts from 0.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
