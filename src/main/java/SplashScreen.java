/*
 * Shows a background with a centred image that key presses step through: the first press changes
 * frame 1 to 2, and the next press goes to the menu. run, which the midlet starts on its own
 * thread, repaints 50 times at 10 ms intervals and once more after 500 ms, without changing the
 * frame.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends FullCanvas implements Runnable {

	Image[] images = new Image[5];
	int frame;// frame 0 is background
	int x, y;
	int height;
	int designWidth;
	int offsetX;

	public SplashScreen() {
		frame = 1;
		offsetX = 0;
		designWidth = 176;
		if (getWidth() > designWidth) {
			offsetX = (getWidth() - designWidth) / 2;
		}

		height = getHeight();
		x = designWidth / 2;
		y = height / 2;

		try {
			images[0] = Image.createImage("/pozadi.png");
			images[2] = Image.createImage("/lgg.png");
			images[1] = Image.createImage("/jaksoft.png");
			images[3] = Image.createImage("/bg2006.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void paint(Graphics g) {
		// Both branches draw the same background; the wide-screen branch first fills the screen
		// and translates by the centring offset.
		if (offsetX==0){
			g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[3], 5, height-3-images[3].getHeight(), Graphics.TOP | Graphics.LEFT);
			
		}
		else{
			g.setColor(13,20,112);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.translate(offsetX,0	);
			g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[3], 5, height-3-images[3].getHeight(), Graphics.TOP | Graphics.LEFT);
			
		}
		

		g.drawImage(images[frame], x, y, Graphics.HCENTER
				| Graphics.VCENTER);

	}

	protected final void keyPressed(int keyCode) {
		// The frame stops at 2, so the press after that opens the menu.
		if (frame < 2) {
			frame++;
			repaint();
		} else {
			ping.getInstance().showScreen(ping.MENU);
		}

	}

	public final void run() {

		for (int i = 0; i < 50; i++) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
		}
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		repaint();

	}
}
