/*
 * Shows a PDF with the barteksc PDFView, taken from one of two intent extras. A "url" is
 * downloaded in the background to tmp.pdf in the app files directory, with a progress bar. A
 * "fileName" names an asset that is first copied into the files directory, because the viewer
 * loads from a File. When both extras are present, the url wins. The activity also serves as the
 * viewer's listener: page changes update the title with the file name and a 1-based page number,
 * and a completed load logs the document metadata and outline.
 */
package com.tordemex.tablet.library.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.tordemex.pauliuniversal.R;
import com.shockwave.pdfium.PdfDocument;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class PDFViewActivity extends AppCompatActivity implements OnPageChangeListener, com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener, OnPageErrorListener {

    private static final String TAG = PDFViewActivity.class.getSimpleName();

    /**
     * Passed as the default page when a file loads, and updated on every page change.
     */
    Integer currentPage = 0;
    PDFView pdfView;
    /**
     * Always assigned before loadPdf in both load paths, because onPageChanged reads its name.
     */
    File file;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);
        pdfView = findViewById(R.id.pdfView);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
        Intent in = getIntent();
        String pdfURL = in.getStringExtra("url");
        String pdfFilename = in.getStringExtra("fileName");
        // If neither extra is present, nothing is loaded and the viewer stays empty.
        if(pdfURL != null) {
            PdfDownloadTask downloadTask = new PdfDownloadTask();
            downloadTask.execute(pdfURL);
        }
        else if(pdfFilename != null){
            copyAssetAndLoad(pdfFilename);
        }
    }

    private void loadPdf(File file){

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("application/pdf");

        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.defaultPage(currentPage);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(10);
        configurator.onPageError(this);
        configurator.load();
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        // Only the bytes actually read are written, so a short last chunk is copied correctly.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void copyAssetAndLoad(String assetFilename) {
        AssetManager assetManager = getAssets();
        File file = new File(getFilesDir(), assetFilename);


        try {
            InputStream in = assetManager.open(assetFilename);
            // MODE_PRIVATE replaces any earlier copy, so each launch writes the asset again.
            OutputStream out = openFileOutput(file.getName(), Context.MODE_PRIVATE);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        this.file = file;
        loadPdf(file);
    }

    /**
     * Recursive walk of the bookmark tree; each level adds one "-" to the indent, so top entries
     * show "-" and their children show "--".
     */
    public void logOutline(List<PdfDocument.Bookmark> toc, String indent) {

        for (PdfDocument.Bookmark ti : toc) {
            Log.e(TAG, String.format("%s %s, p %d", indent, ti.getTitle(), ti.getPageIdx()));
            if (ti.hasChildren())
                logOutline(ti.getChildren(), indent + "-");
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        // The viewer reports zero-based pages, so page 0 of 12 is shown as "name 1 / 12".
        setTitle(String.format("%s %s / %s", file.getName(), page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());
        logOutline(pdfView.getTableOfContents(), "-");
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "Cannot load page " + page);
    }


    // Async task to download pdf file
    class PdfDownloadTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... aurl) {

            String tmpfn = "tmp.pdf";
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();

                input = new BufferedInputStream(conexion.getInputStream(), 8192);
                output = new FileOutputStream(getFilesDir().toString() + "/" + tmpfn);

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of bytes received, computed in long arithmetic so large files do
                    // not overflow. For example, 512 of 2048 bytes gives "25".
                    String vl = "" + (int) ((total * 100) / lenghtOfFile);
                    publishProgress(vl);
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A failed download leaves no file, so neither a partial nor an earlier one is shown.
                new File(getFilesDir(), tmpfn).delete();
                Log.e("Error: ", e.getMessage());
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    Log.e("Error: ", e.getMessage());
                }
            }
            // The same fixed name is returned whether or not the download succeeded; onPostExecute
            // decides by checking whether the file exists.
            return tmpfn;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and turns the percentage string back into the bar's 0 to 100
            // range.
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            // A failed download deleted the file, so the exists check skips loading in that case.
            File file = new File(getFilesDir(), "/" + result);
            if (file.exists()) {
                PDFViewActivity.this.file = file;
                loadPdf(file);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown on the UI thread before the background download begins.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
