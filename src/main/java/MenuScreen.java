/*
 * Draws the main menu inside a 176-pixel design area, centred on wider screens, and moves a marker
 * image between the menu rows. Up and down keys change the selected row, and fire passes that row
 * to the midlet's screen switcher. The constructor loads the images and derives the row height
 * from the menu image height divided by the item count, and paint uses that height to place the
 * marker.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends FullCanvas{
	
	Image[] images = new Image[5];
	int x, height;
	int itemHeight=0;
	int selected = 0;
	int items = 4;
	
	
	int designWidth;
	int offsetX;
	
	boolean wrap=true;

	public MenuScreen() {
		offsetX=0;
		designWidth=176;
		if (getWidth()>designWidth){
			// Centres the design area, e.g. a 240-pixel screen gives (240-176)/2 = 32.
			offsetX = (getWidth()-designWidth)/2;	
		}
		
		height = getHeight();
		x = designWidth / 2;
		

		try {
			images[0] = Image.createImage("/pozadi.png");
			
			images[1] = Image.createImage("/lgg.png");
			images[2] = Image.createImage("/bg2006.png");
			images[3] = Image.createImage("/menu.png");
			images[4] = Image.createImage("/mic.png");
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Relies on the menu image having loaded; e.g. an 84-pixel image over 4 items gives 21,
		// plus 1 gives a 22-pixel row step.
		itemHeight=(images[3].getHeight()/items);
		itemHeight=itemHeight+1;
	}

	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		switch (action) {

		case Canvas.UP:
			selected--;
			if(wrap){
				if (selected == -1) {
					// With wrap on, Up from row 0 goes to row 3.
					selected = items - 1;
				}
			}
			else{
				// without wrapping, -1 selects the extra high score entry
				if (selected == -2) {
					selected = items - 1;
				}
			}
			break;
		case Canvas.DOWN:
			selected++;
			
			if(wrap){
				if (selected == items) {
					selected = 0;
				}
			}
			else{
				// Without wrap, Down past the last row lands on -1, and the next Down brings it to
				// 0.
				if (selected == items) {
					selected = -1;
				}
			}
			break;
		case Canvas.FIRE:
			runMenuItem(selected);
			break;
		default:
			break;

		}
		// Repaints after every key, including keys that change nothing.
		repaint();
	}

	private static void runMenuItem(int item) {
		ping m = ping.getInstance();
		switch (item) {
		case -1:
			m.showScreen(ping.HIGHSCORE);
			break;
		case 0:
			m.showScreen(ping.NEW_GAME);
			break;
		case 1:
			m.showScreen(ping.SOUND);

			break;
		case 2:
			m.showScreen(ping.SCORE);
			break;
		case 3:
			// Row 3 exits through destroyApp(true), which saves a changed record or sound setting
			// first.
			m.destroyApp(true);
			break;

		default:
			break;

		}
	}

	public final void paint(Graphics g) {
		
		// On screens wider than the design, fills the whole screen with a fixed colour and
		// translates, so the drawing below uses design coordinates.
		if (offsetX!=0){
			g.setColor(13,20,112);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.translate(offsetX, 0);
		}
		
		g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[1], x, 10, Graphics.TOP
		                | Graphics.HCENTER);
		g.drawImage(images[2], 5, height-3-images[2].getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[3], x,  10+images[1].getHeight(), Graphics.TOP
                | Graphics.HCENTER);
		// The marker sits just right of the menu image; e.g. with selected 2 and itemHeight 22 it
		// is drawn 44 pixels below the row 0 position.
		g.drawImage(images[4], x+images[3].getWidth()/2,
				15 + images[1].getHeight() + (itemHeight*selected), Graphics.TOP | Graphics.LEFT);

	}
	
}
