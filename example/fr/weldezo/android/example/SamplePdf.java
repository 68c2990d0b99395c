package fr.weldezo.android.example;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;

/** Writes the small magazines that the example opens. */
public class SamplePdf {
    /** Page size, in points. */
    public static final float WIDTH = 200, HEIGHT = 300;

    /**
     * Two pages; the first has one link over its top left 100 x 100 points, to the web address or,
     * when it is null, to the second page.
     */
    public static File write(File file, String uri) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage first = new PDPage(new PDRectangle(WIDTH, HEIGHT));
            PDPage second = new PDPage(new PDRectangle(WIDTH, HEIGHT));
            document.addPage(first);
            document.addPage(second);
            PDAnnotationLink link = new PDAnnotationLink();
            // PDF coordinates start at the bottom left. With a height of 300, y = 300 - 100 = 200
            // places the 100 x 100 box over the page's top left corner.
            link.setRectangle(new PDRectangle(0, HEIGHT - 100, 100, 100));
            // The link gets either a URI action or a page destination, never both.
            if (uri != null) {
                PDActionURI action = new PDActionURI();
                action.setURI(uri);
                link.setAction(action);
            } else {
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(second);
                link.setDestination(destination);
            }
            first.getAnnotations().add(link);
            // Saved inside the try, before the document is closed; an existing file is
            // overwritten.
            document.save(file);
        }
        return file;
    }
}
