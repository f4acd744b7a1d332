package solvinix.com.shadows;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * PdfDocument's native side, which Robolectric lacks (its document would stay "closed"): pages are
 * drawn on Robolectric's canvas, and writeTo writes a PDF of empty pages of the document's page
 * sizes.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    PdfDocument realDocument;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** a canvas of Robolectric's own (as new Canvas() makes) for the page */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> pages = realDocument.getPages();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[pages.size() + 3];
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        offsets[1] = pdf.length();
        pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets[2] = pdf.length();
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets[i + 3] = pdf.length();
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pages.get(i).getPageWidth()).append(' ').append(pages.get(i).getPageHeight()).append("] >> endobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(offsets.length).append("\n0000000000 65535 f \n");
        for (int i = 1; i < offsets.length; i++) {
            pdf.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        pdf.append("trailer << /Size ").append(offsets.length).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
