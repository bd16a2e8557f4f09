// Stand-in for PDFView of the android-pdf-viewer library (com.github.barteksc:android-pdf-viewer).
// No package registry reached here serves that library, and the pdfium renderer under it has no
// native build for this machine. This keeps only the members the app calls, under their real names.
// It draws nothing, but it does read the PDF: load() counts the page objects, reads the Info
// dictionary and the outline, keeps the current page and reports through the listeners.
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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A view that shows a PDF file, set up through fromFile(...) and its Configurator.
 */
public class PDFView extends RelativeLayout {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern DESTINATION = Pattern.compile("/D(?:est)?\\s*(\\[\\s*(\\d+)\\s+\\d+\\s+R|\\([^)]*\\)|<[0-9A-Fa-f\\s]*>)");
    private static final Pattern PAGE_IN_ARRAY = Pattern.compile("\\[\\s*(\\d+)\\s+\\d+\\s+R");
    private static final String[] INFO_KEYS = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer", "CreationDate", "ModDate"};

    private int pageCount = 0;
    private int currentPage = 0;
    private PdfDocument.Meta meta = null;
    private List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();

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
     * The top level of the outline; empty when the document has none or is not loaded yet.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return this.bookmarks;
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
                        final Map<Integer, String> objects = readObjects(text);
                        int pages = 0;
                        for (String dictionary : objects.values()) {
                            if (PAGE_TYPE.matcher(dictionary).find()) {
                                pages++;
                            }
                        }
                        if (pages == 0) {
                            throw new IOException("no page found in " + Configurator.this.file);
                        }
                        final int count = pages;
                        final PdfDocument.Meta meta = readMeta(text, objects);
                        final List<PdfDocument.Bookmark> bookmarks = readOutline(text, objects);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadComplete(Configurator.this, count, meta, bookmarks);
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
    private void loadComplete(Configurator configurator, int pageCount, PdfDocument.Meta meta, List<PdfDocument.Bookmark> bookmarks) {
        this.pageCount = pageCount;
        this.meta = meta;
        this.bookmarks = bookmarks;
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageCount);
        }
        this.currentPage = Math.max(0, Math.min(configurator.defaultPage, pageCount - 1));
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(this.currentPage, this.pageCount);
        }
    }

    /**
     * Maps each object number to its dictionary text (a stream object without its data). A later
     * definition, as an incremental update writes it, replaces an earlier one. Objects packed into
     * compressed object streams are unpacked into the map too.
     */
    private static Map<Integer, String> readObjects(String text) {
        Map<Integer, String> objects = new HashMap<>();
        Matcher matcher = OBJECT.matcher(text);
        int position = 0;
        while (matcher.find(position)) {
            int start = matcher.end();
            int end = text.indexOf("endobj", start);
            if (end < 0) {
                break;
            }
            int stream = text.indexOf("stream", start);
            String dictionary = text.substring(start, stream >= 0 && stream < end ? stream : end);
            if (stream >= 0 && stream < end) {
                // The keyword ends with one end of line, CR LF or LF; the data starts after it.
                int dataStart = text.startsWith("\r\n", stream + 6) ? stream + 8 : stream + 7;
                int dataEnd = text.indexOf("endstream", dataStart);
                if (dataEnd < 0) {
                    break;
                }
                end = Math.max(end, dataEnd);
                if (dictionary.contains("/ObjStm") && dictionary.contains("/FlateDecode")) {
                    unpackObjectStream(dictionary, inflate(text.substring(dataStart, dataEnd)), objects);
                }
            }
            objects.put(Integer.valueOf(matcher.group(1)), dictionary);
            position = Math.max(text.indexOf("endobj", end), end) + 6;
        }
        return objects;
    }

    /**
     * Latin-1 keeps every byte as one char, so offsets in the text are offsets in the file.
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
     * An object stream starts with N pairs "number offset"; offsets count from /First.
     */
    private static void unpackObjectStream(String dictionary, String content, Map<Integer, String> objects) {
        Integer count = intValue(dictionary, "/N");
        Integer first = intValue(dictionary, "/First");
        if (count == null || first == null || first > content.length()) {
            return;
        }
        String[] header = content.substring(0, first).trim().split("\\s+");
        for (int i = 0; i + 1 < header.length && i < 2 * count; i += 2) {
            int from = first + Integer.parseInt(header[i + 1]);
            int to = i + 3 < header.length ? first + Integer.parseInt(header[i + 3]) : content.length();
            if (from <= to && to <= content.length()) {
                objects.put(Integer.valueOf(header[i]), content.substring(from, to));
            }
        }
    }

    private static String inflate(String data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int read = inflater.inflate(buffer);
                if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (DataFormatException e) {
            Log.e("PDFView", "cannot inflate an object stream", e);
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * The Info dictionary named by the last trailer; an empty Meta when there is none.
     */
    private static PdfDocument.Meta readMeta(String text, Map<Integer, String> objects) {
        Map<String, String> info = new HashMap<>();
        Integer infoObject = lastReference(text, "/Info");
        String dictionary = infoObject != null ? objects.get(infoObject) : null;
        if (dictionary != null) {
            for (String key : INFO_KEYS) {
                String value = textValue(objects, dictionary, "/" + key);
                if (value != null) {
                    info.put(key, value);
                }
            }
        }
        return new PdfDocument.Meta(info);
    }

    /**
     * The outline of the catalog named by the last trailer; empty when there is none.
     */
    private static List<PdfDocument.Bookmark> readOutline(String text, Map<Integer, String> objects) {
        Integer root = lastReference(text, "/Root");
        String catalog = root != null ? objects.get(root) : null;
        if (catalog == null) {
            return new ArrayList<>();
        }
        List<Integer> pages = new ArrayList<>();
        collectPages(objects, refValue(catalog, "/Pages"), pages, new HashSet<Integer>());
        Integer names = refValue(catalog, "/Names");
        Integer destinations = names != null && objects.containsKey(names) ? refValue(objects.get(names), "/Dests") : refValue(catalog, "/Dests");
        Integer outlines = refValue(catalog, "/Outlines");
        String outlineRoot = outlines != null ? objects.get(outlines) : null;
        if (outlineRoot == null) {
            return new ArrayList<>();
        }
        return readBookmarks(objects, refValue(outlineRoot, "/First"), pages, destinations, new HashSet<Integer>());
    }

    /**
     * Walks the page tree in order; a node without /Kids is a page.
     */
    private static void collectPages(Map<Integer, String> objects, Integer node, List<Integer> pages, Set<Integer> seen) {
        String dictionary = node != null && seen.add(node) ? objects.get(node) : null;
        if (dictionary == null) {
            return;
        }
        Matcher kids = KIDS.matcher(dictionary);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                collectPages(objects, Integer.valueOf(kid.group(1)), pages, seen);
            }
        } else {
            pages.add(node);
        }
    }

    /**
     * Follows the /Next chain from the first item, reading each item's children from its /First.
     */
    private static List<PdfDocument.Bookmark> readBookmarks(Map<Integer, String> objects, Integer item, List<Integer> pages, Integer destinations, Set<Integer> seen) {
        List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
        while (item != null && seen.add(item) && objects.containsKey(item)) {
            String dictionary = objects.get(item);
            long pageIdx = pageIndex(objects, dictionary, pages, destinations);
            List<PdfDocument.Bookmark> children = readBookmarks(objects, refValue(dictionary, "/First"), pages, destinations, seen);
            bookmarks.add(new PdfDocument.Bookmark(textValue(objects, dictionary, "/Title"), pageIdx, children));
            item = refValue(dictionary, "/Next");
        }
        return bookmarks;
    }

    /**
     * The place in the page tree of the page an outline item goes to, by its /Dest or the /D of its
     * action, given as an array or as a name in the /Dests name tree; -1 when no page is found.
     */
    private static long pageIndex(Map<Integer, String> objects, String item, List<Integer> pages, Integer destinations) {
        Integer action = refValue(item, "/A");
        String target = action != null && objects.containsKey(action) ? item + objects.get(action) : item;
        Matcher destination = DESTINATION.matcher(target);
        if (!destination.find()) {
            return -1;
        }
        String page = destination.group(2) != null ? destination.group(2) : namedDestination(objects, destinations, destination.group(1), new HashSet<Integer>());
        return page != null ? pages.indexOf(Integer.valueOf(page)) : -1;
    }

    /**
     * Finds the name, as written in the file, in a name tree node or below it, and returns the
     * object number of the page its destination array starts with.
     */
    private static String namedDestination(Map<Integer, String> objects, Integer node, String name, Set<Integer> seen) {
        String dictionary = node != null && seen.add(node) ? objects.get(node) : null;
        if (dictionary == null) {
            return null;
        }
        Matcher entry = Pattern.compile(Pattern.quote(name) + "\\s*(?:(\\d+)\\s+\\d+\\s+R|\\[\\s*(\\d+)\\s+\\d+\\s+R)").matcher(dictionary);
        if (entry.find()) {
            if (entry.group(2) != null) {
                return entry.group(2);
            }
            String array = objects.get(Integer.valueOf(entry.group(1)));
            Matcher page = PAGE_IN_ARRAY.matcher(array != null ? array : "");
            return page.find() ? page.group(1) : null;
        }
        Matcher kids = KIDS.matcher(dictionary);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                String page = namedDestination(objects, Integer.valueOf(kid.group(1)), name, seen);
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    private static Integer lastReference(String text, String key) {
        Matcher matcher = Pattern.compile(key + "\\s+(\\d+)\\s+\\d+\\s+R\\b").matcher(text);
        Integer last = null;
        while (matcher.find()) {
            last = Integer.valueOf(matcher.group(1));
        }
        return last;
    }

    private static Integer refValue(String dictionary, String key) {
        Matcher matcher = Pattern.compile(key + "\\s+(\\d+)\\s+\\d+\\s+R\\b").matcher(dictionary);
        return matcher.find() ? Integer.valueOf(matcher.group(1)) : null;
    }

    private static Integer intValue(String dictionary, String key) {
        Matcher matcher = Pattern.compile(key + "\\s+(\\d+)").matcher(dictionary);
        return matcher.find() ? Integer.valueOf(matcher.group(1)) : null;
    }

    /**
     * A text string given literally "(...)" or in hex "<...>", directly or as an indirect object;
     * null when the key is absent. Strings with the UTF-16BE byte order mark are decoded as such,
     * others byte by byte.
     */
    private static String textValue(Map<Integer, String> objects, String dictionary, String key) {
        Integer reference = refValue(dictionary, key);
        if (reference != null && objects.containsKey(reference)) {
            dictionary = key + " " + objects.get(reference);
        }
        Matcher matcher = Pattern.compile(key + "\\s*(\\(|<(?!<))").matcher(dictionary);
        if (!matcher.find()) {
            return null;
        }
        StringBuilder bytes = new StringBuilder();
        int i = matcher.end();
        if (matcher.group(1).equals("(")) {
            int depth = 0;
            for (; i < dictionary.length(); i++) {
                char c = dictionary.charAt(i);
                if (c == '\\' && i + 1 < dictionary.length()) {
                    char next = dictionary.charAt(++i);
                    if (next >= '0' && next <= '7') {
                        int value = 0;
                        int digits = 0;
                        while (digits < 3 && i < dictionary.length() && dictionary.charAt(i) >= '0' && dictionary.charAt(i) <= '7') {
                            value = value * 8 + dictionary.charAt(i++) - '0';
                            digits++;
                        }
                        i--;
                        bytes.append((char) (value & 0xFF));
                    } else if (next == 'n') {
                        bytes.append('\n');
                    } else if (next == 'r') {
                        bytes.append('\r');
                    } else if (next == 't') {
                        bytes.append('\t');
                    } else if (next == 'b') {
                        bytes.append('\b');
                    } else if (next == 'f') {
                        bytes.append('\f');
                    } else if (next == '\r' || next == '\n') {
                        // A backslash at the end of a line continues the string on the next line.
                        if (next == '\r' && i + 1 < dictionary.length() && dictionary.charAt(i + 1) == '\n') {
                            i++;
                        }
                    } else {
                        bytes.append(next);
                    }
                } else if (c == ')' && depth == 0) {
                    break;
                } else {
                    depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                    bytes.append(c);
                }
            }
        } else {
            StringBuilder hex = new StringBuilder();
            for (; i < dictionary.length() && dictionary.charAt(i) != '>'; i++) {
                if (Character.digit(dictionary.charAt(i), 16) >= 0) {
                    hex.append(dictionary.charAt(i));
                }
            }
            if (hex.length() % 2 == 1) {
                hex.append('0');
            }
            for (int h = 0; h < hex.length(); h += 2) {
                bytes.append((char) Integer.parseInt(hex.substring(h, h + 2), 16));
            }
        }
        byte[] raw = bytes.toString().getBytes(StandardCharsets.ISO_8859_1);
        if (raw.length >= 2 && raw[0] == (byte) 0xFE && raw[1] == (byte) 0xFF) {
            return new String(raw, 2, raw.length - 2, StandardCharsets.UTF_16BE);
        }
        return bytes.toString();
    }
}
