// Stand-in for OnPageErrorListener of the android-pdf-viewer library (com.github.barteksc:android-pdf-viewer),
// which no package registry reached here serves. It keeps the real name and method.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when a page cannot be rendered.
 */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
