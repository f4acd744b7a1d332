package solvinix.com.utils;

import android.graphics.pdf.PdfDocument;
import android.view.View;

/**
 * Builds PDF documents from views.
 */
public class PDFFactory {

    /**
     * Adds a page of the view's size to the document and draws the view on it, as laid out.
     */
    public static PdfDocument pdfAddNewPage(PdfDocument document, View view) {
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), document.getPages().size() + 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        view.draw(page.getCanvas());
        document.finishPage(page);
        return document;
    }
}
