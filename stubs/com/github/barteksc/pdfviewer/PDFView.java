package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PDF viewer, which renders through native Android libraries: it draws no page.
 * It opens the file with PDFBox to count the pages and reports loading and page changes.
 */
public class PDFView extends View {
    private int pageCount;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void jumpTo(int page) {
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageCount);
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** The stand-in shows no page, so which comes first does not matter. */
        public Configurator defaultPage(int page) {
            return this;
        }

        /** The stand-in shows no page, so there is nothing to swipe. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /** The stand-in shows no page, so there is nothing to scroll. */
        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        /** Counts the pages, then reports them once the view is attached, as the viewer loads in the background. */
        public void load() {
            try (PDDocument document = PDDocument.load(file)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException e) {
                Log.e("PDFView", "cannot load " + file, e);
                return;
            }
            if (onLoadCompleteListener != null) post(() -> onLoadCompleteListener.loadComplete(pageCount));
        }
    }
}
