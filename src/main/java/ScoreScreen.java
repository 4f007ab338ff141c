/*
 * Shows either the last game's score or the stored best score over a background, and keeps the
 * best score as one int record in the "skore" record store. The constructor loads the best score,
 * or 200 when the store is empty, and publishes itself through a static reference. setScore
 * switches to score mode and hideScore back to best mode. When a painted score beats the best,
 * drawScore raises best and sets newRecord. The midlet's destroyApp calls saveScore only when
 * isNewRecord is true.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ScoreScreen extends FullCanvas {

	Image background;
	Image scoreImage;
	Image bestScoreImage;
	
	Image recordImage;

	RecordStore store;
	boolean newRecord;

	boolean showing;
	int best;
	int score;
	/**
	 * Set by the constructor; getInstance returns null until a ScoreScreen has been built.
	 */
	static ScoreScreen instance;
	Font font;
	int designWidth;
	int offsetX;

	public ScoreScreen() {
		newRecord=false;
		showing=false;
		
		offsetX = 0;
		designWidth = 176;
		if (getWidth() > designWidth) {
			offsetX = (getWidth() - designWidth) / 2;
		}
		
		instance = this;
		try {
			background = Image.createImage("/pozadi.png");
			scoreImage= Image.createImage("/score.png");
			bestScoreImage= Image.createImage("/bscore.png");
			recordImage = Image.createImage("/rekord.png");
			
		} catch (Exception e) {
		}
		try {
			// Opens the store, creating it if absent, and closes it right after reading, so
			// saveScore must reopen it.
			store = RecordStore.openRecordStore("skore", true);
			

			if (store.getNumRecords() == 0) {
				best = 200;
			} else {
				loadScore();
			}
			store.closeRecordStore();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		
	}

	static ScoreScreen getInstance() {
		return instance;
	}
	
	public final boolean isNewRecord(){
		return newRecord;
	}
	
	/**
	 * Any key returns to the menu.
	 */
	public final void keyPressed(int keyCode) {
		ping.getInstance().showScreen(ping.MENU);

	}
	
	
	protected final void paint(Graphics g) {
		if (offsetX!=0){
			g.setColor(13, 20, 112);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			g.translate(offsetX, 0);
		}
		
		if (showing){
			drawScore(g);
		}
		else{
			drawBest(g);
		}
		
	}

	private void loadScore() {
		try {
			// Reads record ID 1, the single record that saveScore adds to a freshly created store.
			byte b[] = store.getRecord(1);
			ByteArrayInputStream baip = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(baip);

			// Reads the int that saveScore wrote with writeInt.
			best = dis.readInt();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setScore(int sc) {
		score = sc;
		showing=true;
	}

	public final void hideScore(){showing=false;}	
	
	public final void saveScore() {
		try {
			// Deleting and recreating the store keeps exactly one record; if any step throws, the
			// catch skips the rest and nothing is written.
			RecordStore.deleteRecordStore("skore");
			store = RecordStore.openRecordStore("skore", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(best);

			byte b[] = baos.toByteArray();
			store.addRecord(b, 0, b.length);

			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void drawScore(Graphics g) {
		
		
		int x = 0;
		g.drawImage(background, x, 0, Graphics.TOP | Graphics.LEFT);
		// Centres label and number together: e.g. screen 176, label 80, digits 40 gives 88-60 = 28
		// for the label's left edge.
		g.drawImage(scoreImage, getWidth()/2 - (font.stringWidth(score+"")+scoreImage.getWidth())/2, getHeight()/2, Graphics.LEFT
                | Graphics.VCENTER);
		
		
		// Best is raised during paint, so the record image shows only on the paint where the score
		// first exceeds best; later repaints see score equal to best.
		if(score>best){
			g.drawImage(recordImage, getWidth()/2, getHeight()/2+scoreImage.getHeight(), Graphics.TOP
	                | Graphics.HCENTER);
			newRecord=true;
			best=score;
		}
		
		// Puts the digits 10 pixels past the label's right edge (-5 +15); with the example above,
		// x = 28+80+10 = 118.
		x=getWidth()/2 - (font.stringWidth(score+"")+scoreImage.getWidth())/2 + scoreImage.getWidth()-5 +15;
		
		g.setColor(0xfffc00);
		g.setFont(font);
		g.drawString(score+"",x , getHeight() / 2- font.getHeight()/2, Graphics.TOP|Graphics.LEFT);

	}

	private void drawBest(Graphics g) {

		int x = 0;

		g.drawImage(background, x, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bestScoreImage, getWidth()/2 - (font.stringWidth(best+"")+bestScoreImage.getWidth())/2, getHeight()/2, Graphics.LEFT
                | Graphics.VCENTER);
		
		// Same centring as drawScore, with the digits 10 pixels right of the label.
		x=getWidth()/2 - (font.stringWidth(best+"")+bestScoreImage.getWidth())/2 + bestScoreImage.getWidth() +10;
		
		g.setColor(0xfffc00);
		g.setFont(font);
		g.drawString(best+"",x , getHeight() / 2- font.getHeight()/2, Graphics.TOP|Graphics.LEFT);

	}
	

}
