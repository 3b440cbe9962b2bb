/*
 * Part of the cloud stand-in: the pictures it hands out, drawn when asked: product cards and the
 * slide captcha (a background with a gap and the piece that fills it).
 */
package stubs.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Images {

    static final int CAPTCHA_W = 300, CAPTCHA_H = 150, PIECE = 40;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** A plain card coloured after the name. */
    static byte[] card(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        return png(img);
    }

    /** The captcha: [background with a gap at (x, y), the piece]. */
    static byte[][] captcha(int x, int y, int seed) {
        BufferedImage bg = new BufferedImage(CAPTCHA_W, CAPTCHA_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        for (int i = 0; i < CAPTCHA_W; i += 10) {
            g.setColor(new Color((seed * 31 + i * 7) & 0xffffff));
            g.fillRect(i, 0, 10, CAPTCHA_H);
        }
        BufferedImage piece = bg.getSubimage(x, y, PIECE, PIECE);
        BufferedImage mark = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D m = mark.createGraphics();
        m.drawImage(piece, 0, 0, null);
        m.dispose();
        g.setColor(new Color(0, 0, 0, 140));
        g.fillRect(x, y, PIECE, PIECE);
        g.dispose();
        return new byte[][]{png(bg), png(mark)};
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
