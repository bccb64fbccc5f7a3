/*
 * Device stand-in: the PDF engine behind android.graphics.pdf.PdfDocument, which the Robolectric
 * host lacks (its natives are missing, so startPage finds the document closed). A Robolectric
 * shadow, registered in robolectric.properties, that hands the real work on to Apache PDFBox: each
 * page's canvas draws into a bitmap of the page's size (one pixel a point), finishPage adds it to
 * the document as a page of that size, and writeTo writes the PDF.
 */
package pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private PDDocument document;
    private Bitmap pageBitmap;

    @Implementation
    protected void __constructor__() {
        document = new PDDocument();
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws Exception {
        pageBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        java.lang.reflect.Constructor<PdfDocument.Page> constructor =
                PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        constructor.setAccessible(true);
        return constructor.newInstance(new Canvas(pageBitmap), pageInfo);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) throws IOException {
        int width = pageBitmap.getWidth();
        int height = pageBitmap.getHeight();
        int[] pixels = new int[width * height];
        pageBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        PDPage pdfPage = new PDPage(new PDRectangle(width, height));
        document.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
            content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
        }
        pageBitmap.recycle();
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        document.save(out);
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }
}
