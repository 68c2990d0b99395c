/* Stand-in for the Radaee PDF library; see Document and README.md. */
package com.radaee.reader;

import android.widget.RelativeLayout;

import com.radaee.pdf.Page;

/** The reader's toolbar controller; this stand-in has no toolbar. */
public class PDFViewController {
    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
    }

    public void OnPageChanged(int pageno) {
    }

    public void OnAnnotTapped(Page.Annotation annot) {
    }

    public void OnBlankTapped() {
    }

    public void onDestroy() {
    }
}
