// Stand-in for OnLoadCompleteListener of the android-pdf-viewer library (com.github.barteksc:android-pdf-viewer),
// which no package registry reached here serves. It keeps the real name and method.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called once the document is loaded, with its page count.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
