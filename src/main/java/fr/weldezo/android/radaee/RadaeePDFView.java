/*
 * React Native view that shows a PDF file read-only in the PDF library's layout view and reports
 * what happens to JavaScript. The path, initPosition and lowMemoryMode props each call initPdf.
 * initPdf waits until both path and position are known, tears down any open reader, sets the
 * reader options, opens the document and adds a fresh PDFLayoutView. The library then calls back
 * into this listener: the first displayed page jumps to initPosition, while page changes, taps and
 * link taps become JavaScript events through BridgeUtils. Reader lifecycle steps are reported to
 * the shared RadaeePluginCallback instance, and destroy must run when the view is dropped.
 */
package fr.weldezo.android.radaee;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ThemedReactContext;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePDFManager;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;
import com.radaee.viewlib.R;

import fr.weldezo.android.utils.BridgeUtils;

import java.util.HashMap;

public class RadaeePDFView extends RelativeLayout implements PDFLayoutView.PDFLayoutListener {
    /**
     * Null when no document is open or the last open failed; pdfOpen and getPageCount check this.
     */
    private Document document = null;
    /**
     * Parent of pdfView; each new reader view is added to it and each old one is removed from it.
     */
    private RelativeLayout rootView = null;
    private PDFLayoutView pdfView = null;
    private PDFViewController pdfController = null;
    /**
     * Never reset, so didShowReader is reported at most once for the lifetime of this view, even
     * across reopens.
     */
    private boolean mDidShowReader = false;
    private String pdfPath = null;
    /**
     * Stays null until the prop arrives, which keeps initPdf from opening anything too early.
     */
    private Integer initPosition = null;
    private ThemedReactContext reactContext;
    /**
     * Cleared on each reopen, so that the jump to initPosition happens once per opened document.
     */
    private boolean hasDisplayedPage = false;

    public RadaeePDFView(Context context) {
        super(context);
        init(context);
    }

    public RadaeePDFView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The library is initialized with the application context before any document or view is
        // created.
        Global.Init(this.getContext().getApplicationContext());

        // The context must be a ThemedReactContext, as the view manager passes; any other context
        // makes this cast throw ClassCastException.
        this.reactContext = (ThemedReactContext) context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root that was passed in, so rootView is this
        // view itself and the inflated layout becomes its child.
        this.rootView = (RelativeLayout) inflater.inflate(fr.weldezo.android.R.layout.magazine_pdf, this, true);
    }

    /**
     * Called from every prop setter; it does nothing until both path and initPosition are set,
     * then opens again on each later prop change, in place of the reader opened before.
     */
    public void initPdf() {
        if (this.pdfPath == null || this.initPosition == null) {
            return;
        }
        // A reader is already open, so destroy closes its controller, view and document, and the
        // old view is detached before the new one is built.
        if (this.pdfView != null) {
            this.destroy();
            this.rootView.removeView(this.pdfView);
            this.pdfView = null;
            this.pdfController = null;
            this.hasDisplayedPage = false;
        }

        RadaeePDFManager rManager = new RadaeePDFManager();
        // The license is activated again from resources on every open.
        rManager.activateLicense(
                this.getContext(),
                getResources().getInteger(fr.weldezo.android.R.integer.radaee_license_type),
                getResources().getString(fr.weldezo.android.R.string.radaee_license_company_name),
                getResources().getString(fr.weldezo.android.R.string.radaee_license_email),
                getResources().getString(fr.weldezo.android.R.string.radaee_license_key));
        rManager.setReaderViewMode(6);
        rManager.setReaderBGColor(this.reactContext.getResources().getColor(android.R.color.black));
        rManager.setThumbnailBGColor(this.reactContext.getResources().getColor(android.R.color.black));
        rManager.toggleToolbar(false);
        // willShowReader is reported before the document opens, even if the open then fails.
        RadaeePluginCallback.getInstance().willShowReader();
        // Opens without a password; openDocument has already sent onSuccess or onFailure by the
        // time pdfOpen runs.
        this.openDocument(this.pdfPath, null);

        this.pdfOpen();
    }

    /**
     * Each step is null-checked, so this can run before any document has opened; it is called both
     * by the view manager when the view is dropped and by initPdf before a reopen.
     */
    public void destroy() {
        RadaeePluginCallback.getInstance().willCloseReader();

        if (this.pdfController != null) {
            this.pdfController.onDestroy();
        }

        if (pdfView != null) {
            this.pdfView.PDFClose();
        }

        if (this.document != null) {
            this.document.Close();
        }
        Global.RemoveTmp();

        RadaeePluginCallback.getInstance().didCloseReader();
    }

    @Override
    public void OnPDFOpenURI(final String url) {
    }

    public void pdfOpen() {
        if(this.document != null) {
            // Every successful open gets a new layout view that fills the parent.
            this.pdfView = new PDFLayoutView(getContext());
            this.pdfView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.pdfView.PDFOpen(this.document, RadaeePDFView.this);
            this.pdfView.setReadOnly(true);

            this.rootView.addView(this.pdfView);
            // The controller is built after the view is attached to rootView.
            this.pdfController = new PDFViewController(this.rootView, this.pdfView);

            // The first onPageChange reports initPosition and the page count before the jump to
            // that page has happened.
            BridgeUtils.sendEventToJavascript(RadaeePDFView.this, reactContext, RadaeePDFViewManager.ON_PAGE_CHANGE_EVENT, new HashMap<String, Object>() {{
               put("position", initPosition);
               put("pageCount", getPageCount());
            }});
        } else {
            Log.d("RadaeePDFView", "Error Document null, can't open");
        }
    }


    public void openDocument(final String filepath, final String password) {
         this.document = new Document();
         // A return value of 0 means success; any other value drops the document, so pdfOpen skips
         // it.
         final int ret = this.document.Open(filepath, password);
         if (ret != 0) {
             this.document = null;
         }
         this.ProcessOpenResult(ret);
    }

    public void ProcessOpenResult(int ret) {
        if( ret == 0 ) {
            BridgeUtils.sendEventToJavascript(RadaeePDFView.this, this.reactContext, RadaeePDFViewManager.ON_SUCCESS_EVENT, null);
        }
        else {
            String error;
            // Known codes map to library messages; for example, -10 sends {"error":
            // failed_invalid_path text}, and any code not listed gets the unknown-failure message.
            switch (ret) {
                case -1:
                    error = this.getResources().getString(R.string.failed_invalid_password);
                    break;
                case -2:
                    error = this.getResources().getString(R.string.failed_encryption);
                    break;
                case -3:
                    error = this.getResources().getString(R.string.failed_invalid_format);
                    break;
                case -10:
                    error = this.getResources().getString(R.string.failed_invalid_path);
                    break;
                default:
                    error = this.getResources().getString(R.string.failed_unknown);
            }
            BridgeUtils.sendEventToJavascript(RadaeePDFView.this, this.reactContext, RadaeePDFViewManager.ON_FAILURE_EVENT, new HashMap<String, Object>() {{
                put("error", error);
            }});
        }
    }

    public void setPath(String path) {
        this.pdfPath = path;
        this.initPdf();
    }

    public void setInitPosition(int position) {
        this.initPosition = position;
        this.initPdf();
    }

    /**
     * The count is returned as a string to match the event payloads, or null when no document is
     * open.
     */
    public String getPageCount() {
        if (this.document != null) {
            return Integer.toString(this.document.GetPageCount());
        }

        return null;
    }

    public void setNavigationMode(final Boolean lowMemoryMode) {
        // A cleared prop arrives as null and counts as false.
        if (Boolean.TRUE.equals(lowMemoryMode)) {
            // Global.navigationMode is a library-wide static, so it changes the mode for every PDF
            // view, while initPdf reopens only this one.
            Global.navigationMode = 1;
        } else {
            Global.navigationMode = 0;
        }

        this.initPdf();
    }

    @Override
    public void onPDFPageRendered(final int pageno)
    {
        // Both render callbacks share this check, so whichever render comes first reports
        // didShowReader.
        if (!this.mDidShowReader)
        {
            RadaeePluginCallback.getInstance().didShowReader();
            this.mDidShowReader = true;
        }
    }

    @Override
    public void onPDFCacheRendered(final int pageno)
    {
        if (!this.mDidShowReader)
        {
            RadaeePluginCallback.getInstance().didShowReader();
            this.mDidShowReader = true;
        }
    }

    @Override
    public void onPDFSearchFinished(boolean has_next)
    {

    }

    @Override
    public void OnPDFPageModified(int pageno)
    {

    }

    @Override
    public void OnPDFZoomEnd()
    {

    }

    @Override
    public void OnPDFZoomStart()
    {

    }

    @Override
    public void OnPDFSelectEnd(String text)
    {

    }

    @Override
    public void OnPDFOpenAttachment(String file)
    {
    }

    @Override
    public void OnPDFOpenSound(int[] sndfmt, String file)
    {
    }

    @Override
    public void OnPDFOpenMovie(String file)
    {
    }

    @Override
    public void OnPDFOpen3D(String file)
    {
    }

    @Override
    public void OnPDFOpenJS(String code)
    {
    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage page) {
        // The first display after each open jumps to initPosition, and the flag keeps later draws
        // from pulling the reader back to it.
        if (!this.hasDisplayedPage) {
            this.pdfView.PDFGotoPage(this.initPosition);
            this.hasDisplayedPage = true;
        }
    }

    @Override
    public void OnPDFPageChanged(final int pageno)
    {
        // The controller is told about the change before JavaScript and the plugin callback are.
        if ( this.pdfController != null ) this.pdfController.OnPageChanged(pageno);

        BridgeUtils.sendEventToJavascript(RadaeePDFView.this, this.reactContext, RadaeePDFViewManager.ON_PAGE_CHANGE_EVENT, new HashMap<String, Object>() {{
            // Unlike the first report from pdfOpen, the position here is sent as a string.
            put("position", Integer.toString(pageno));
            put("pageCount", getPageCount());
        }});

        RadaeePluginCallback.getInstance().didChangePage(pageno);
    }


    @Override
    public void OnPDFAnnotTapped(VPage page, Page.Annotation annot)
    {
        // The controller is notified even when the tap hit no annotation.
        if ( this.pdfController != null ) this.pdfController.OnAnnotTapped(annot);

        if ( annot != null ) {
            RadaeePluginCallback.getInstance().onAnnotTapped(annot);

            // type 2 is a link annotation
            if ( annot.GetType() == 2 ) {
                // A link that has a URI is handed to JavaScript; only a link without one and with
                // a destination other than -1 jumps to that page inside the document.
                if (annot.GetURI() != null) {
                    BridgeUtils.sendEventToJavascript(RadaeePDFView.this, this.reactContext, RadaeePDFViewManager.ON_CLICK_LINK, new HashMap<String, Object>() {{
                        put("link", annot.GetURI());
                    }});
                } else if ( annot.GetDest() != -1 ) {
                    this.pdfView.PDFGotoPage(annot.GetDest());
                }
            }
        }
    }

    @Override
    public void OnPDFBlankTapped() {
        // The tap event is sent to JavaScript before the controller and the plugin callback are
        // notified.
        BridgeUtils.sendEventToJavascript(RadaeePDFView.this, this.reactContext, RadaeePDFViewManager.ON_TAP_EVENT, null);
        if ( this.pdfController != null )this.pdfController.OnBlankTapped();
        RadaeePluginCallback.getInstance().onBlankTapped(this.pdfView.PDFGetCurrPage());
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y) {
        float zoom = layout.vGetZoom();
        // Example, taking zoomLevel as 3 and starting at zoom 1 with step 1: taps give 2, 3, 4; at
        // 4 the step flips to -1, so the next taps give 3, 2, 1; at 1 it flips back to +1, and
        // being at minimum scale also resets it to +1.
        if ( this.pdfView.PDFGetScale() <= this.pdfView.PDFGetMinScale() ) Global.zoomStep = 1;
        if ( (zoom > Global.zoomLevel && Global.zoomStep > 0) || (zoom == 1.0 && Global.zoomStep < 0)	){
            Global.zoomStep = -Global.zoomStep;
        }

        zoom += Global.zoomStep;

        int ix = (int)x;
        int iy = (int)y;

        // The document position under the tap is the anchor that the zoom keeps in place.
        int[] doc = layout.vGetPos(ix, iy);
        layout.vZoomSet( ix, iy, doc, zoom );

        RadaeePluginCallback.getInstance().onDoubleTapped(this.pdfView.PDFGetCurrPage(), x, y);

        return true;
    }

    @Override
    public void OnPDFLongPressed(PDFLayout layout, float x, float y) {
        // Long presses are only forwarded to the plugin callback, with the current page and the
        // touch point.
        RadaeePluginCallback.getInstance().onLongPressed(this.pdfView.PDFGetCurrPage(), x, y);
    }
}
