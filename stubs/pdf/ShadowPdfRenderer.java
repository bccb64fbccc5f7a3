/*
 * Device stand-in: the PDF engine behind android.graphics.pdf.PdfRenderer, which the Robolectric
 * host lacks (its natives are missing). A Robolectric shadow, registered in robolectric.properties,
 * that hands the real work on to Apache PDFBox: the document's bytes are parsed, page sizes are
 * read in points and a page is rendered into the caller's bitmap, scaled to fill it (the default
 * transform; the callers here pass no clip and no transform).
 */
package pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // As on the device, the renderer owns the descriptor (close closes it); read from its start.
        this.input = input;
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) > 0) {
        }
        document = Loader.loadPDF(bytes.array());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) throws Exception {
        java.lang.reflect.Constructor<PdfRenderer.Page> constructor =
                PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
        constructor.setAccessible(true);
        return constructor.newInstance(realRenderer, index);
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
        }

        private boolean turned() {
            return owner.document.getPage(index).getRotation() % 180 != 0;
        }

        @Implementation
        protected int getWidth() {
            PDPage page = owner.document.getPage(index);
            return (int) (turned() ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
        }

        @Implementation
        protected int getHeight() {
            PDPage page = owner.document.getPage(index);
            return (int) (turned() ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int width = destination.getWidth();
            int height = destination.getHeight();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            owner.renderer.renderPageToGraphics(index, graphics, width / (float) getWidth(), height / (float) getHeight());
            graphics.dispose();
            destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
