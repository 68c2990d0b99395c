/* Stand-in for the Radaee PDF library, read with PDFBox; see Document and README.md. */
package com.radaee.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

/** One page of a document. */
public class Page {
    private final PDDocument pdf;
    private final PDPage page;

    Page(PDDocument pdf, PDPage page) {
        this.pdf = pdf;
        this.page = page;
    }

    /** The annotation under a point in PDF coordinates (origin bottom left), or null. */
    public Annotation GetAnnotFromPoint(float x, float y) {
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation.getRectangle() != null && annotation.getRectangle().contains(x, y)) {
                    return new Annotation(annotation);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public class Annotation {
        private final PDAnnotation annotation;

        Annotation(PDAnnotation annotation) {
            this.annotation = annotation;
        }

        /** 2 for a link, 0 for any other kind. */
        public int GetType() {
            // Every kind but a link gives 0 here, where Radaee gives each annotation kind its own
            // type number, so only links can be told apart in this stub.
            return annotation instanceof PDAnnotationLink ? 2 : 0;
        }

        /** The link's web address, or null. */
        public String GetURI() {
            PDAction action = annotation instanceof PDAnnotationLink ? ((PDAnnotationLink) annotation).getAction() : null;
            return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
        }

        /** The index of the page the link goes to, or -1. */
        public int GetDest() {
            if (!(annotation instanceof PDAnnotationLink)) {
                return -1;
            }
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            try {
                PDDestination destination = link.getDestination();
                if (destination == null && link.getAction() instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) link.getAction()).getDestination();
                }
                if (destination instanceof PDPageDestination) {
                    PDPage target = ((PDPageDestination) destination).getPage();
                    return target != null ? pdf.getPages().indexOf(target) : ((PDPageDestination) destination).getPageNumber();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }
}
