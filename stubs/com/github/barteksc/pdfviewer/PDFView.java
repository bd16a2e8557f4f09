// Stand-in for PDFView of the android-pdf-viewer library (com.github.barteksc:android-pdf-viewer).
// No package registry reached here serves that library, and the pdfium renderer under it has no
// native build for this machine. This keeps only the members the app calls, under their real names.
// It draws nothing: load() counts the page objects, reads the plain literal strings of the Info
// dictionary, keeps the current page and reports through the listeners. It shows no outline.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that shows a PDF file, set up through fromFile(...) and its Configurator.
 */
public class PDFView extends RelativeLayout {

    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final String[] INFO_KEYS = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer", "CreationDate", "ModDate"};

    private int pageCount = 0;
    private int currentPage = 0;
    private PdfDocument.Meta meta = null;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Null until a document has been loaded.
     */
    public PdfDocument.Meta getDocumentMeta() {
        return this.meta;
    }

    /**
     * Always empty: this view reads no outline.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    /**
     * Collects the settings for one file; load() applies them.
     */
    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * No page is drawn here, so there are no annotations to render.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * No page is drawn here, so the handle has nothing to scroll and is not shown.
         */
        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        /**
         * No page is drawn here, so there is no gap between pages to set.
         */
        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * No page is rendered here, so no page can fail to render and the listener is never called.
         */
        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            return this;
        }

        /**
         * Reads the file off the main thread, then on the main thread reports the page count and
         * shows the default page (kept within the document). A file that cannot be read or has no
         * page is logged, as the library does when no error listener is set.
         */
        public void load() {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String text = readFile(Configurator.this.file);
                        int pages = 0;
                        Matcher page = PAGE_TYPE.matcher(text);
                        while (page.find()) {
                            pages++;
                        }
                        if (pages == 0) {
                            throw new IOException("no page found in " + Configurator.this.file);
                        }
                        final int count = pages;
                        final PdfDocument.Meta meta = readMeta(text);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadComplete(Configurator.this, count, meta);
                            }
                        });
                    } catch (IOException | RuntimeException e) {
                        Log.e("PDFView", "load pdf error", e);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the main thread in the library's order: onLoad first, then the default page.
     */
    private void loadComplete(Configurator configurator, int pageCount, PdfDocument.Meta meta) {
        this.pageCount = pageCount;
        this.meta = meta;
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageCount);
        }
        this.currentPage = Math.max(0, Math.min(configurator.defaultPage, pageCount - 1));
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(this.currentPage, this.pageCount);
        }
    }

    /**
     * Latin-1 keeps every byte as one char.
     */
    private static String readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /**
     * The entries of the Info object named by the last trailer that are written as plain literal
     * strings "(...)"; an empty Meta when there is none.
     */
    private static PdfDocument.Meta readMeta(String text) {
        Map<String, String> info = new HashMap<>();
        Matcher reference = Pattern.compile("/Info\\s+(\\d+)\\s+\\d+\\s+R\\b").matcher(text);
        String number = null;
        while (reference.find()) {
            number = reference.group(1);
        }
        if (number != null) {
            Matcher object = Pattern.compile("(?<!\\d)" + number + "\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL).matcher(text);
            for (String key : INFO_KEYS) {
                Matcher value = Pattern.compile("/" + key + "\\s*\\(([^()\\\\]*)\\)").matcher(object.find(0) ? object.group(1) : "");
                if (value.find()) {
                    info.put(key, value.group(1));
                }
            }
        }
        return new PdfDocument.Meta(info);
    }
}
