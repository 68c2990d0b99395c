/*
 * Opens PDFs in the RadaeePDFView component and checks the events it sends. It also checks what
 * its embedded PDFLayoutView reader does on draws, taps and double taps, and how the view handles
 * prop changes and being dropped. Sample files are written by SamplePdf into a temporary folder:
 * one with a web link, and one written with a null link that the tap test expects to jump to
 * another page. The reader is taken to be the view's last child. Each tap is a paired down and up
 * followed by 500 ms of main-looper time.
 */
package fr.weldezo.android.radaee;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFLayoutView;

import fr.weldezo.android.example.ReactHost;
import fr.weldezo.android.example.SamplePdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadaeePDFViewTest {
    /**
     * JUnit deletes the folder after each test, so every test writes its own files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReactHost host;

    @Before
    public void start() {
        host = new ReactHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private File magazineWithWebLink() throws IOException {
        return SamplePdf.write(folder.newFile("web.pdf"), "https://example.org/article");
    }

    private RadaeePDFView open(File pdf, int initPosition) {
        RadaeePDFView view = host.createView("RadaeePDFView", JavaOnlyMap.of("initPosition", initPosition, "path", pdf.getPath()));
        host.idle();
        return view;
    }

    /**
     * After a reopen the newest reader is the last child, which the low-memory test counts on.
     */
    private static PDFLayoutView reader(RadaeePDFView view) {
        return (PDFLayoutView) view.getChildAt(view.getChildCount() - 1);
    }

    private static void draw(PDFLayoutView reader) {
        // Needs a laid-out reader, since createBitmap throws on a zero width or height.
        reader.draw(new Canvas(Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * A down and an up 10 ms apart at one point make a single tap; two of these 100 ms apart make
     * a double tap.
     */
    private static void touch(PDFLayoutView reader, float x, float y, long time) {
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void tap(PDFLayoutView reader, float x, float y) {
        touch(reader, x, y, SystemClock.uptimeMillis());
        // Advancing the looper 500 ms lets delayed tap handling, such as a single-tap
        // confirmation, fire before assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Pulls the error text from each onFailure event in the order the events were sent.
     */
    private List<String> failures() {
        List<String> errors = new java.util.ArrayList<>();
        for (Object data : host.dataOf("onFailure")) {
            errors.add(((JavaOnlyMap) data).getString("error"));
        }
        return errors;
    }

    @Test
    public void opensThePdfAndTheFirstPageDisplayedJumpsToInitPosition() throws IOException {
        RadaeePDFView view = open(magazineWithWebLink(), 1);
        // Opening sends one onSuccess and one onPageChange whose position is the number 1 and
        // whose page count is the string "2".
        assertEquals(1, host.dataOf("onSuccess").size());
        assertEquals(Arrays.asList(JavaOnlyMap.of("position", 1, "pageCount", "2")), host.dataOf("onPageChange"));

        // The first draw displays a page and triggers the jump to initPosition; the second draw
        // must not trigger another one.
        draw(reader(view));
        draw(reader(view));

        assertEquals(1, reader(view).PDFGetCurrPage());
        // The jump's own page change reports the position as the string "1", unlike the number in
        // the first event.
        assertEquals(JavaOnlyMap.of("position", "1", "pageCount", "2"), host.dataOf("onPageChange").get(1));
        assertEquals(2, host.dataOf("onPageChange").size());
    }

    @Test
    public void eachOpenFailureGivesTheLibrarysMessage() throws IOException {
        File secret = folder.newFile("secret.pdf");
        // PDFBox re-saves the sample with owner and user passwords, so the copy opens only with a
        // password.
        try (PDDocument document = Loader.loadPDF(magazineWithWebLink())) {
            document.protect(new StandardProtectionPolicy("owner", "reader", new AccessPermission()));
            document.save(secret);
        }
        // The same file under a security handler that no reader has (a name of the same length).
        File unknownEncryption = folder.newFile("unknown.pdf");
        // ISO-8859-1 maps each byte to one char and back, so the binary content survives apart
        // from the replaced name.
        String bytes = new String(Files.readAllBytes(secret.toPath()), StandardCharsets.ISO_8859_1);
        Files.write(unknownEncryption.toPath(), bytes.replace("/Standard", "/Foobar12").getBytes(StandardCharsets.ISO_8859_1));
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));

        open(new File(folder.getRoot(), "missing.pdf"), 0);
        open(secret, 0);
        open(unknownEncryption, 0);
        RadaeePDFView view = open(text, 0);
        // A code none of the files produced is fed straight to the result handler to reach its
        // fallback message.
        view.ProcessOpenResult(-4);

        // One message per failed open in order, then the fallback; no failed open sends onSuccess
        // or a page change.
        assertEquals(Arrays.asList("Access denied or invalid file path", "Invalid password", "Unsupported encryption",
                "Damaged or invalid format", "Unknown error"), failures());
        assertEquals(0, host.dataOf("onSuccess").size());
        assertEquals(0, host.dataOf("onPageChange").size());
    }

    @Test
    public void tapsReachJavaScriptAndLinksToAPageGoThere() throws IOException {
        PDFLayoutView webReader = reader(open(magazineWithWebLink(), 0));
        PDFLayoutView pageReader = reader(open(SamplePdf.write(folder.newFile("goto.pdf"), null), 0));

        // The top-left tap hits the web link; the bottom-right tap hits no link and becomes the
        // single onTap.
        tap(webReader, 5, 5);
        tap(webReader, webReader.getWidth() - 5, webReader.getHeight() - 5);
        tap(pageReader, 5, 5);

        assertEquals(Arrays.asList(JavaOnlyMap.of("link", "https://example.org/article")), host.dataOf("onClickLink"));
        assertEquals(1, host.dataOf("onTap").size());
        // A link to a page moves the reader there instead of sending onClickLink or onTap.
        assertEquals(1, pageReader.PDFGetCurrPage());
    }

    @Test
    public void doubleTapsZoomInByTheStepThenOut() throws IOException {
        PDFLayoutView reader = reader(open(magazineWithWebLink(), 0));
        float[] scales = new float[4];

        // Each round is a double tap at one point; the scale climbs 2, 3, 4, and the fourth double
        // tap brings it back to 3.
        for (int i = 0; i < scales.length; i++) {
            long time = SystemClock.uptimeMillis();
            touch(reader, 50, 50, time);
            touch(reader, 50, 50, time + 100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            scales[i] = reader.PDFGetScale();
        }

        assertEquals("[2.0, 3.0, 4.0, 3.0]", Arrays.toString(scales));
    }

    @Test
    public void lowMemoryModeSetsTheNavigationModeAndReopensInPlaceAndDroppingClosesTheDocument() throws IOException {
        RadaeePDFView view = open(magazineWithWebLink(), 0);
        PDFLayoutView first = reader(view);
        // Global.navigationMode is static and shared by every reader: true sets 1, false sets 0
        // and null is treated like false, leaving it at 0 for later tests.
        host.setProps("RadaeePDFView", view, JavaOnlyMap.of("lowMemoryMode", true));
        assertEquals(1, Global.navigationMode);
        host.setProps("RadaeePDFView", view, JavaOnlyMap.of("lowMemoryMode", false));
        assertEquals(0, Global.navigationMode);
        host.setProps("RadaeePDFView", view, JavaOnlyMap.of("lowMemoryMode", null));
        assertEquals(0, Global.navigationMode);
        // Each change reopens the document in place, so the old reader is replaced and exactly one
        // reader remains among the children.
        PDFLayoutView reader = reader(view);
        int readers = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            readers += view.getChildAt(i) instanceof PDFLayoutView ? 1 : 0;
        }
        assertEquals(1, readers);
        // The replaced reader no longer reports link taps.
        tap(first, 5, 5);
        assertTrue(host.dataOf("onClickLink").isEmpty());

        host.dropView("RadaeePDFView", view);
        tap(reader, 5, 5);

        // After the drop the document is closed: the page count reads "0" and taps on the current
        // reader send nothing.
        assertEquals("0", view.getPageCount());
        assertTrue(host.dataOf("onClickLink").isEmpty());
    }
}
