// Stand-in for DefaultScrollHandle of the android-pdf-viewer library
// (com.github.barteksc:android-pdf-viewer), which no package registry reached here serves.
// The stand-in PDFView draws no pages, so this handle has nothing to scroll and stays a plain view.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The handle a PDFView shows at its edge for fast scrolling.
 */
public class DefaultScrollHandle extends RelativeLayout {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
