/*
 * Shows a full-screen loading bar: "Loading ..." above a centred row that gains one block picture
 * for each tick call, out of steps slots.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LoadingScreen extends FullCanvas {
    int steps;
    int ticks;
    int centerX;
    int centerY;
    int imageWidth;
    int imageHeight;
    int fontHeight;
    Image image;
    Font font;

    /**
     * Geometry and font height are cached once from the canvas size at construction.
     */
    public LoadingScreen(int steps, String text) {
        this.steps = steps;
        this.ticks = 0;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = font.getHeight();
        this.centerX = getWidth() / 2;
        this.centerY = getHeight() / 2;
        try {
            this.image = Image.createImage("/s5.png");
        }
        catch (Exception exception) {
        }
        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
    }

    /**
     * Each call adds one picture and requests a repaint; after more than steps calls the row
     * extends past its centred width.
     */
    public final void tick() {
        this.ticks++;
        this.repaint();
    }

    public final void paint(final Graphics g) {
        g.setColor(13, 20, 112);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(this.font);
        g.setColor(255, 255, 255);
        g.drawString("Loading ...", this.centerX, this.centerY - this.imageHeight / 2 - this.fontHeight, Graphics.TOP | Graphics.HCENTER);
        // The row starts half of steps picture widths left of centre, so the finished row is
        // centred. For example, steps 4, width 20 and centerX 88 place pictures at 48, 68, 88 and
        // 108.
        for (int i = 0; i < this.ticks; ++i) {
            g.drawImage(this.image, this.centerX - this.steps * this.imageWidth / 2 + i * this.imageWidth, this.centerY - this.imageHeight / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
