/*
 * Stand-in for the Radaee PDF library, which no registry serves: the members that RadaeePDFView
 * calls. Documents are read with PDFBox; the reader view (PDFLayoutView) is a plain stand-in
 * renderer. See README.md.
 */
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/** A PDF document, read with PDFBox. */
public class Document {
    private PDDocument pdf;

    /**
     * 0 on success, -1 for a wrong or missing password, -2 for an encryption it cannot handle, -3
     * for a file that is no PDF, -10 when no file is at the path.
     */
    public int Open(String path, String password) {
        File file = new File(path);
        if (!file.isFile()) {
            return -10;
        }
        try {
            pdf = Loader.loadPDF(file, password == null ? "" : password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return isEncryptedPdf(file) ? -2 : -3;
        }
    }

    /** A file with a PDF header and an encryption dictionary. */
    private static boolean isEncryptedPdf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            return text.startsWith("%PDF-") && text.contains("/Encrypt");
        } catch (IOException e) {
            return false;
        }
    }

    /** 0 once closed. */
    public int GetPageCount() {
        return pdf == null ? 0 : pdf.getNumberOfPages();
    }

    public float GetPageWidth(int pageno) {
        return pdf.getPage(pageno).getMediaBox().getWidth();
    }

    public float GetPageHeight(int pageno) {
        return pdf.getPage(pageno).getMediaBox().getHeight();
    }

    public Page GetPage(int pageno) {
        return new Page(pdf, pdf.getPage(pageno));
    }

    public void Close() {
        if (pdf != null) {
            try {
                pdf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pdf = null;
        }
    }
}
