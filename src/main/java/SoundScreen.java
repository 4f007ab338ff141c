/*
 * Lets the player toggle sound with the fire key and shows a label followed by an on or off image.
 * The setting is stored as int 1 or 0 in the "zvuk" record store. The constructor loads the stored
 * value and, when it is off, passes that to GameCanvas. Soft key 2 applies the current value to
 * GameCanvas and returns to the menu. The done flag records that the toggle was used, so the
 * midlet's destroyApp saves the setting only in that case.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SoundScreen extends FullCanvas {
	int designWidth = 176;
	int offsetX;
	Image background,okImage,noImage,soundImage;
	/**
	 * Stays true when the store has no record.
	 */
	boolean soundOn = true;
	boolean done=false;
	RecordStore store;
	static SoundScreen instance;

	public SoundScreen() {
		offsetX = 0;
		if (getWidth() > designWidth) {
			offsetX = (getWidth() - designWidth) / 2;
		}

		instance=this;
		try {
			background = Image.createImage("/pozadi.png");
			okImage = Image.createImage("/ok.png");
			noImage = Image.createImage("/ne.png");
			soundImage = Image.createImage("/zvuk.png");
		} catch (Exception e) {
			
		}
		
		try {		
			store = RecordStore.openRecordStore("zvuk", true);
			if (store.getNumRecords() == 0 ){
				soundOn=true;
			}
			else{
				loadSound();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSound() {
        try {
              byte b[]=store.getRecord(1);
              ByteArrayInputStream baip = new ByteArrayInputStream(b);
              DataInputStream dis = new DataInputStream(baip);

              int z=dis.readInt();
              // Only the value 1 means on; any other stored int turns sound off.
              if (z == 1) {
            	  soundOn = true;
			}
              else{
            	  soundOn=false;
            	  // Runs from the constructor; startApp builds GameCanvas before SoundScreen, so
            	  // the game canvas already exists at this point.
            	  GameCanvas.getInstance().setSound(false);

              }
          } catch (Exception e) {
              e.printStackTrace();
           }
        }
	
	public final void saveSound(){
		int z;
		if(soundOn)
			z=1;
		else
			z=0;
		try {
			// Delete and recreate so that the store holds only the one record that loadSound reads
			// as ID 1.
			RecordStore.deleteRecordStore("zvuk");
			store = RecordStore.openRecordStore("zvuk", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(z);

			byte b[] = baos.toByteArray();
			store.addRecord(b, 0, b.length);
			
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g) {

		if (offsetX != 0) {
			g.setColor(13, 20, 112);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.translate(offsetX, 0);
		}
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		
		// Centres the label horizontally; the on/off image is then placed directly against its
		// right edge.
		int x = getWidth() / 2 - soundImage.getWidth() / 2;
		int y = getHeight() / 2;
		
		g.drawImage(soundImage, x, y, Graphics.LEFT
                | Graphics.VCENTER);
		
		x=getWidth() / 2 + soundImage.getWidth() / 2;
		
		g.drawImage(soundOn?okImage:noImage, x, y, Graphics.LEFT
                | Graphics.VCENTER);
		
	}

	public final void keyPressed(int keyCode) {
		// Fire only flips the displayed value; the game receives it when soft key 2 is pressed.
		switch(getGameAction(keyCode)){
		case Canvas.FIRE:
			soundOn = !soundOn;
			repaint();
			// Stays true once set, even if the value is toggled back to its original state.
			done=true;
			break;
		}
		
		// Checked on the raw key code, outside the game-action switch.
		if(keyCode == KEY_SOFTKEY2){
			GameCanvas.getInstance().setSound(soundOn);
			ping.getInstance().showScreen(ping.MENU);
		}
	}

	public final boolean isDone(){
		return done;
	}
	
	static SoundScreen getInstance() {
		return instance;
	}
	
}
