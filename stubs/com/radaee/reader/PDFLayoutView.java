/*
 * Stand-in for the Radaee PDF library's reader view, a renderer: it shows the current page number
 * on a solid background and reports what a reader reports (page displayed and changed, taps on
 * links and blanks, double taps, long presses). See Document and README.md.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        void OnPDFOpenURI(String url);

        void onPDFPageRendered(int pageno);

        void onPDFCacheRendered(int pageno);

        void onPDFSearchFinished(boolean hasNext);

        void OnPDFPageModified(int pageno);

        void OnPDFZoomEnd();

        void OnPDFZoomStart();

        void OnPDFSelectEnd(String text);

        void OnPDFOpenAttachment(String file);

        void OnPDFOpenSound(int[] sndfmt, String file);

        void OnPDFOpenMovie(String file);

        void OnPDFOpen3D(String file);

        void OnPDFOpenJS(String code);

        void onPDFPageDisplayed(Canvas canvas, VPage page);

        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(VPage page, Page.Annotation annot);

        void OnPDFBlankTapped();

        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void OnPDFLongPressed(PDFLayout layout, float x, float y);
    }

    private final PDFLayout layout = new PDFLayout();
    private final VPage shownPage = new VPage();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Document document;
    private PDFLayoutListener listener;
    private int currentPage = 0;

    public PDFLayoutView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(48);
        textPaint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.OnPDFDoubleTapped(layout, e.getX(), e.getY());
                    invalidate();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.OnPDFLongPressed(layout, e.getX(), e.getY());
                }
            }
        });
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
        currentPage = 0;
        invalidate();
    }

    /** This stand-in edits nothing, so it is always read-only. */
    public void setReadOnly(boolean readOnly) {
    }

    public void PDFClose() {
        document = null;
        listener = null;
    }

    /** Moves to a page of the document, and reports it, when it is not the one shown. */
    public void PDFGotoPage(int pageno) {
        if (document == null || pageno < 0 || pageno >= document.GetPageCount() || pageno == currentPage) {
            return;
        }
        currentPage = pageno;
        invalidate();
        listener.OnPDFPageChanged(pageno);
    }

    public int PDFGetCurrPage() {
        return currentPage;
    }

    public float PDFGetScale() {
        return layout.vGetZoom();
    }

    public float PDFGetMinScale() {
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document == null) {
            return;
        }
        // This stub draws no page content, unlike the Radaee reader view, which renders the PDF
        // page itself; the shown page is never drawn.
        canvas.drawColor(Color.DKGRAY);
        canvas.drawText((currentPage + 1) + " / " + document.GetPageCount(), getWidth() / 2f, getHeight() / 2f, textPaint);
        listener.onPDFPageDisplayed(canvas, shownPage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** The shown page fills the view's width or height at zoom 1, from its top left corner. */
    private void tap(float x, float y) {
        if (listener == null) {
            return;
        }
        float width = document.GetPageWidth(currentPage);
        float height = document.GetPageHeight(currentPage);
        float scale = Math.min(getWidth() / width, getHeight() / height) * layout.vGetZoom();
        Page.Annotation annot = document.GetPage(currentPage).GetAnnotFromPoint(x / scale, height - y / scale);
        if (annot != null) {
            listener.OnPDFAnnotTapped(shownPage, annot);
        } else {
            listener.OnPDFBlankTapped();
        }
    }
}
