// Stand-in event server (stands in for the event's image hosting): plain placeholder images.
package eventserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * A small solid-colour PNG for each image name; the name picks the colour, so different images
 * look different.
 */
public class PlaceholderImage {
    private static final Color[] PALETTE = {
            new Color(0xE4572E), new Color(0x29335C), new Color(0xF3A712), new Color(0x4C956C),
            new Color(0x8E5572), new Color(0x2E86AB), new Color(0xA23B72), new Color(0x6B705C)
    };

    public static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(PALETTE[Math.abs(name.hashCode() % PALETTE.length)]);
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
