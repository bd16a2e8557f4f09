// Stand-in for PdfDocument of the pdfium-android library (com.github.barteksc:pdfium-android).
// No package registry reached here serves that library, and its native pdfium library has no
// build for this machine. This keeps only the members the app calls, under their real names;
// android-pdf-viewer's stand-in PDFView fills Meta from the PDF file itself and makes no Bookmark.
package com.shockwave.pdfium;

import java.util.List;
import java.util.Map;

/**
 * An opened PDF document; here only the holder of its metadata and outline types.
 */
public class PdfDocument {

    /**
     * The entries of the document's Info dictionary. A missing entry reads as null.
     */
    public static class Meta {
        private final Map<String, String> info;

        /**
         * Takes the Info dictionary by its PDF key names ("Title", "Author", ...).
         */
        public Meta(Map<String, String> info) {
            this.info = info;
        }

        public String getAuthor() {
            return this.info.get("Author");
        }

        public String getCreationDate() {
            return this.info.get("CreationDate");
        }

        public String getCreator() {
            return this.info.get("Creator");
        }

        public String getKeywords() {
            return this.info.get("Keywords");
        }

        public String getModDate() {
            return this.info.get("ModDate");
        }

        public String getProducer() {
            return this.info.get("Producer");
        }

        public String getSubject() {
            return this.info.get("Subject");
        }

        public String getTitle() {
            return this.info.get("Title");
        }
    }

    /**
     * One entry of the document outline, with its nested entries.
     */
    public static class Bookmark {
        private final String title;
        private final long pageIdx;
        private final List<Bookmark> children;

        /**
         * pageIdx counts from 0; -1 means the entry names no page.
         */
        public Bookmark(String title, long pageIdx, List<Bookmark> children) {
            this.title = title;
            this.pageIdx = pageIdx;
            this.children = children;
        }

        public List<Bookmark> getChildren() {
            return this.children;
        }

        public long getPageIdx() {
            return this.pageIdx;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean hasChildren() {
            return !this.children.isEmpty();
        }
    }
}
