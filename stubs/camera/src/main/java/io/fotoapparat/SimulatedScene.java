// Part of the Fotoapparat stand-in: draws what the simulated camera films, a light document with printed fields on a
// dark desk. Sensor images are turned 90 degrees counter-clockwise, as a phone's back sensor sees a portrait scene.
package io.fotoapparat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

final class SimulatedScene {
    /**
     * This is one fixed value, while a real Android device reports each camera's own sensor
     * orientation, often 270 for a front camera.
     */
    static final int SENSOR_ROTATION = 90;
    private static final String[] FIELDS = {"Document No", "AB 1234567", "Holder", "JANE SMITH", "Address",
            "12 HIGH ST", "City", "SPRINGFIELD", "Reg No", "WX 12345", "Make", "FORD", "Model", "FOCUS",
            "Colour", "BLUE", "Year", "2015", "Engine", "1596 CM3", "Fuel", "PETROL", "Seats", "5", "Mass",
            "1350 KG", "Valid to", "2030-12-31"};

    private SimulatedScene() {
    }

    // portrait scene, width x height
    static BufferedImage upright(int width, int height, boolean lit) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(lit ? new Color(95, 90, 85) : new Color(60, 56, 52));
        g.fillRect(0, 0, width, height);
        g.setColor(lit ? new Color(250, 250, 246) : new Color(228, 228, 220));
        g.fillPolygon(new Polygon(new int[]{w(width, .10), w(width, .91), w(width, .89), w(width, .08)},
                new int[]{w(height, .06), w(height, .08), w(height, .94), w(height, .92)}, 4));
        Font label = new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, height / 45));
        Font value = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, height / 34));
        int rows = FIELDS.length / 4;
        for (int i = 0; i < FIELDS.length / 2; i++) {
            int x = w(width, i / rows == 0 ? .15 : .58);
            int y = w(height, .13 + .8 * (i % rows) / rows);
            g.setColor(new Color(70, 70, 70));
            g.setFont(label);
            g.drawString(FIELDS[2 * i], x, y);
            g.setColor(new Color(20, 20, 20));
            g.setFont(value);
            g.drawString(FIELDS[2 * i + 1], x, y + value.getSize() + label.getSize() / 2);
        }
        g.dispose();
        return image;
    }

    // the scene as the sensor sees it: turning it clockwise by SENSOR_ROTATION makes it upright
    static BufferedImage sensor(int width, int height, boolean lit) {
        BufferedImage upright = upright(height, width, lit);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, upright.getRGB(height - 1 - y, x));
            }
        }
        return image;
    }

    static int[] argb(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    static byte[] nv21(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = argb(image);
        byte[] out = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = rgb[y * width + x];
                int r = (c >> 16) & 0xff, gr = (c >> 8) & 0xff, b = c & 0xff;
                out[y * width + x] = (byte) Math.round(.299 * r + .587 * gr + .114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    out[uv++] = (byte) clamp(Math.round(.5 * r - .4187 * gr - .0813 * b + 128));
                    out[uv++] = (byte) clamp(Math.round(-.1687 * r - .3313 * gr + .5 * b + 128));
                }
            }
        }
        return out;
    }

    static byte[] jpeg(BufferedImage image, int quality) {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    private static int w(int size, double fraction) {
        return (int) Math.round(size * fraction);
    }

    private static long clamp(long v) {
        return Math.max(0, Math.min(255, v));
    }
}
