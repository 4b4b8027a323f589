// Stand-in backend, media: logos, Aztec codes (zxing), thumbnails, EXIF orientation, PDFs (pdfbox) and zips.
package standin.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Media {
    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A plain square of one colour. */
    static byte[] solidPng(int rgb, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, size, size);
        g.dispose();
        return png(image);
    }

    /** The text as an Aztec code, 6 px per module with a 4-module white margin. */
    static byte[] aztecPng(String text) {
        BitMatrix m = new AztecWriter().encode(text, BarcodeFormat.AZTEC, 0, 0);
        int scale = 6, margin = 4, w = (m.getWidth() + 2 * margin) * scale, h = (m.getHeight() + 2 * margin) * scale;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int mx = x / scale - margin, my = y / scale - margin;
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        return png(image);
    }

    /** An upright PNG (EXIF orientation 3, 6, 8 applied) at most 240 px on its longer side, or null when ImageIO reads no image. */
    static byte[] thumbnail(byte[] data, int orientation) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return null;
            int quarter = orientation == 6 ? 1 : orientation == 3 ? 2 : orientation == 8 ? 3 : 0;
            double f = Math.min(1.0, 240.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
            BufferedImage thumb = quarter % 2 == 1 ? new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB) : new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.rotate(quarter * Math.PI / 2, thumb.getWidth() / 2.0, thumb.getHeight() / 2.0);
            g.drawImage(src, (thumb.getWidth() - w) / 2, (thumb.getHeight() - h) / 2, w, h, Color.WHITE, null);
            g.dispose();
            return png(thumb);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The EXIF Orientation tag of a JPEG, 0 when it has none. */
    static int exifOrientation(byte[] d) {
        try {
            if ((d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) return 0;
            for (int p = 2; (d[p] & 0xFF) == 0xFF && (d[p + 1] & 0xFF) != 0xDA; p += 2 + u16(d, p + 2, false)) {
                if ((d[p + 1] & 0xFF) != 0xE1 || !new String(d, p + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) continue;
                int tiff = p + 10;
                boolean le = d[tiff] == 'I';
                int ifd = tiff + (le ? u16(d, tiff + 4, true) | u16(d, tiff + 6, true) << 16 : u16(d, tiff + 4, false) << 16 | u16(d, tiff + 6, false));
                for (int i = 0, n = u16(d, ifd, le); i < n; i++)
                    if (u16(d, ifd + 2 + i * 12, le) == 0x0112) return u16(d, ifd + 2 + i * 12 + 8, le);
                return 0;
            }
        } catch (RuntimeException e) {
            // truncated or malformed file
        }
        return 0;
    }

    private static int u16(byte[] d, int o, boolean le) {
        return le ? (d[o] & 0xFF) | (d[o + 1] & 0xFF) << 8 : (d[o] & 0xFF) << 8 | (d[o + 1] & 0xFF);
    }

    /** One page per image, each page the size of its image. */
    static byte[] pdf(List<byte[]> images) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (byte[] data : images) {
                PDImageXObject image = PDImageXObject.createFromByteArray(doc, data, "image");
                PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.drawImage(image, 0, 0);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private Media() { }
}
