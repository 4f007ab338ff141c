/*
 * Acts as the MIDlet entry point and screen switcher. startApp builds each screen in turn while
 * ticking a loading screen, then shows the splash screen and starts its thread. showScreen
 * switches the Display by ID constant, and for NEW_GAME it resets and starts the game first.
 * destroyApp saves the best score and the sound setting only when each has changed, then calls
 * notifyDestroyed. Other screens reach the midlet through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ping extends MIDlet {

	Display display;
	static ping instance;

	LoadingScreen loadingScreen;
	GameCanvas gameScreen;
	MenuScreen menuScreen;
	SplashScreen splashScreen;
	SoundScreen soundScreen;
	ScoreScreen scoreScreen;

	static final int MENU = 1;
	static final int NEW_GAME = 2;
	static final int SOUND = 3;
	static final int SCORE = 4;
	static final int HIGHSCORE = 5;

	
	public final void showScreen(int ID) {

		switch (ID) {

		case MENU:
			display.setCurrent(menuScreen);
			break;

		case NEW_GAME:
			GameCanvas gs = GameCanvas.getInstance();
			gs.newGame();
			gs.startTimer();
			display.setCurrent(gameScreen);
			break;

		case SOUND:
			display.setCurrent(soundScreen);
			break;
		case SCORE:
			// SCORE falls through to HIGHSCORE after switching to best-score mode; HIGHSCORE keeps
			// whichever mode was set last.
			ScoreScreen.getInstance().hideScore();
		case HIGHSCORE:
			display.setCurrent(scoreScreen);
			break;
		}

	}

	static ping getInstance() {
		return instance;
	}
	
	public void startApp() {
		// A non-null display means startApp has already run, so a resume does not rebuild the
		// screens.
		if (display != null) {
			return; // po pauze hra pokracuje tam, kde byla
		}
		display = Display.getDisplay(this);
		// Set before any screen is built, since screens call getInstance from their key handlers.
		instance = this;

		loadingScreen = new LoadingScreen(4, "Nacitaji se tridy ...");
		display.setCurrent(loadingScreen);
		loadingScreen.tick();
		
		menuScreen = new MenuScreen();
		loadingScreen.tick();
		
		// GameCanvas is built before SoundScreen, whose constructor may call
		// GameCanvas.getInstance().
		gameScreen = new GameCanvas();
		loadingScreen.tick();
		
		splashScreen = new SplashScreen();
		loadingScreen.tick();
		
		soundScreen = new SoundScreen();
		loadingScreen.tick();
		
		scoreScreen = new ScoreScreen();
		loadingScreen.tick();
		
		display.setCurrent(splashScreen);
		new Thread(splashScreen).start();

	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		
		ScoreScreen s = ScoreScreen.getInstance();
		// Depends on ScoreScreen and SoundScreen having been built by startApp.
		if (s.isNewRecord()){
			s.saveScore();
		}
		
		SoundScreen so = SoundScreen.getInstance();
		if(so.isDone()){
			so.saveSound();
		}
		
		notifyDestroyed();
	}

}
