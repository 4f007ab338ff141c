/*
 * Runs a brick-breaking game on a full-screen canvas. A paddle moved by the left and right keys
 * deflects one or more balls into a grid of blocks read from level resources, and damaged blocks
 * may drop bonuses that change the paddle, the ball speed or bouncing for a limited time. A 20 ms
 * timer drives the loop: updateGame (collisions, scoring, lives, level change), updateBonuses
 * (expiry of timed effects), updateSprites (movement), then the paddle shift. Key handlers only
 * set paddleDx, paused and ballAttached, which the timer thread reads. Painting the pause or
 * game-over overlay stops the timer, and resetBall restores the shared bonus state after each lost
 * ball or level change.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class GameCanvas extends FullCanvas
{

    /**
     * selectedBall is only the ball aimBall last worked on; paddle is drawn directly by drawScene
     * from paddleImages[paddleImageIndex + 1], not through drawSprites.
     */
    Sprite selectedBall, paddle;
    /**
     * paddleImages also holds the ball pictures: index 0 is the normal ball and 1 the non-bouncing
     * ball, chosen by ball kind, and 2 to 4 are the small, normal and big paddles. blockImages is
     * indexed by block kind and bonusImages by bonus kind.
     */
    Image paddleImages[], blockImages[], bonusImages[];
    Image effectImages[], backgroundImage, panelImage, pauseImage, gameOverImage, scoresImage;
    Font font;
    Vector blocks, bonuses, balls;
    /**
     * While ballAttached is set, balls that touch the paddle stick to it until FIRE. While
     * ballBounces is false, balls damage blocks without bouncing off them.
     */
    boolean ballAttached, 	                 
            ballBounces = true,             
            soundEnabled = true;            
    /**
     * paddleDx is the per-tick paddle shift set from the keys, and paddleStep is negative while
     * controls are reversed. swing accumulates paddle movement and is overwritten by aimBall.
     * speedLevel stays within minSpeedLevel..maxSpeedLevel, bonusDuration counts timer ticks, and
     * blockCount is the number of hits left before the level is cleared.
     */
    int paddleDx = 0,                        
            paddleStep = 4,                        
            swing,                           
            level = 1,                       
            tickCount = 0,                   
            launchAngle = 270,                  
            speedLevel = 0,                   
            blockGap = 5,                   
            activeBonusCount = 0,             
            bonusDuration = 200,              
            minSpeedLevel = -1,                  
            maxSpeedLevel = 3,                   
            collisionDistanceSq,              
            paddleImageIndex = 2,            
            lives = 3,                        
            blockCount,                       
            score = 0,                        
            xOffset = 0;  
    /**
     * Each row is {bonus kind, ticks remaining}. Only the first activeBonusCount rows are live,
     * and they are kept in the order the bonuses were caught.
     */
    int activeBonuses[][];                   
    boolean gameOver,                          
            paused;                         
    Random random;                             
    int screenWidth;  
    Timer timer;
    TimerTask timerTask;
    /**
     * Static so the timer task and other screens can reach the canvas; it is set in the
     * constructor.
     */
    static GameCanvas instance;
    Trajectory trajectory;

    /**
     * A timer is created only when none exists, so a second call while running does nothing.
     * stopTimer sets it back to null so that a later call can resume the loop.
     */
    public final void startTimer(){
        if (timer == null) {
            timerTask = new TimerTask() {
                public final void run()
                {
                    updateGame();

                    // Every third tick runs updateGame a second time, so the logic advances four
                    // steps per three 20 ms ticks.
                    if (tickCount == 2) {
                        updateGame();
                        tickCount = 0;
                    } else {
                        tickCount++;
                    }

                    // Movement comes after updateGame, so velocities reversed by collisions take
                    // effect in this tick's move.
                    updateBonuses();
                    updateSprites(balls);
                    updateSprites(bonuses);

                    // The paddle may slide at most half its width past either edge of the
                    // 176-pixel area. A shift that would leave that range is dropped entirely
                    // rather than clamped.
                    if ((paddle.getX() + paddleDx) >= (-paddle.getWidth() / 2) &&
                            (paddle.getRight() + paddleDx) <= (screenWidth + (paddle.getWidth()) / 2)) {
                        paddle.shift(instance, paddleDx, 0);
                    }

                    // swing builds up while a key is held and is cleared by keyReleased.
                    swing += paddleDx;
                    
                    // Forces queued repaints to be painted now, on the timer thread.
                    serviceRepaints();

                }
            };
            timer = new Timer();
            timer.schedule(timerTask, 0, 20);
        }
    }

    /**
     * Cancelling discards the task, so startTimer has to build a new one.
     */
    private void stopTimer()
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    static GameCanvas getInstance() {
        return instance;
    }

    /**
     * Loads every image, sets the game-area geometry, then starts a new game; newGame needs the
     * images and screenWidth to be ready. The timer is not started here, so startTimer has to be
     * called separately.
     */
    public GameCanvas()
    {
        // Room for up to 100 simultaneous active bonus entries.
        activeBonuses = new int[100][2];
        blocks = new Vector();
        bonuses = new Vector();
        balls = new Vector();
        paddleImages = new Image[5];
        blockImages = new Image[7];
        bonusImages = new Image[9];
        effectImages = new Image[4];
        random = new Random();
        trajectory = new Trajectory();
        instance = this;
        try {
            /** Nahrát rastry pálky */
            paddleImages[0] = Image.createImage("/mic.png");
            paddleImages[1] = Image.createImage("/mic_u.png");
            paddleImages[2] = Image.createImage("/padlo_s.png");
            paddleImages[3] = Image.createImage("/padlo.png");
            paddleImages[4] = Image.createImage("/padlo_b.png");



            /** Nahrát rastry bloků */
            blockImages[0] = Image.createImage("/s0.png");
            blockImages[1] = Image.createImage("/s1.png");
            blockImages[2] = Image.createImage("/s2.png");
            blockImages[3] = Image.createImage("/s3.png");
            blockImages[4] = Image.createImage("/s4.png");
            blockImages[5] = Image.createImage("/s5.png");
            blockImages[6] = Image.createImage("/beton.png");

            /** Nahrát rastry bonusů */
            bonusImages[0] = Image.createImage("/bonus1.png");
            bonusImages[1] = Image.createImage("/bonus2.png");
            bonusImages[2] = Image.createImage("/bonus3.png");
            bonusImages[3] = Image.createImage("/bonus4.png");
            bonusImages[4] = Image.createImage("/bonus5.png");
            bonusImages[5] = Image.createImage("/bonus6.png");
            bonusImages[6] = Image.createImage("/bonus7.png");
            bonusImages[7] = Image.createImage("/bonus8.png");
            bonusImages[8] = Image.createImage("/bonus9.png");

            /** Nahrát rastry efektů */
            effectImages[0] = Image.createImage("/ef1.png");
            effectImages[1] = Image.createImage("/ef3.png");
            effectImages[2] = Image.createImage("/ef2.png");
            effectImages[3] = Image.createImage("/ef4.png");

            /** Nahrát ostatní rastry */
            backgroundImage = Image.createImage("/pozadi.png");
            panelImage = Image.createImage("/panel.png");
            pauseImage = Image.createImage("/pause.png");
            gameOverImage = Image.createImage("/gameover.png");
            scoresImage = Image.createImage("/scores.png");

        } catch (Exception exception) {
            // A failed load is only printed; the images after the failing one in this block stay
            // null.
            exception.printStackTrace();
        }
        // Squared distance below which a ball is tested against a block: half a block height plus
        // one ball height, squared. For example, a block height of 10 and a ball height of 6 give
        // (5 + 6)^2 = 121.
        collisionDistanceSq = (blockImages[0].getHeight() / 2 + paddleImages[0].getHeight()) * (blockImages[0].getHeight() / 2 + paddleImages[0].getHeight());


        // screenWidth is still 0 at this point; resetBall, reached through newGame below, moves
        // the paddle to its centred start position.
        paddle = new Sprite(1, (screenWidth - paddleImages[3].getWidth()) / 2, ((getHeight() - paddleImages[3].getHeight()) - 15), paddleImages[3].getWidth(), paddleImages[3].getHeight(), false);
        System.out.println("X : " + trajectory.getX() + " Y : " + trajectory.getY());
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        screenWidth = 176;
        // xOffset is half the extra width, and paint translates by it. For example, a 240-pixel
        // screen gives (240 - 176) / 2 = 32.
        if (getWidth() > screenWidth) {
            xOffset = (getWidth() - screenWidth) / 2;
        }                         // game area width is 176, centered on wider screens

        newGame();
    }

    /**
     * The draw order sets the layering: background, then paddle, balls, blocks and bonuses, then
     * the 15-pixel bottom panel and HUD, then the overlays on top.
     */
    public final void paint(Graphics g)
    {
        // On wider screens the whole screen is filled with the border colour, and all later
        // drawing is shifted right by xOffset.
        if (xOffset != 0) {
            g.setColor(13, 20, 112);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.translate(xOffset, 0);
        }
        /** Nakreslit pozadí */
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x0);
        drawScene(g);
        g.drawImage(panelImage, 0, getHeight() - 15, Graphics.TOP | Graphics.LEFT);
        drawHud(g);

        // drawPaused and drawGameOver also stop the timer, so the game freezes when the overlay is
        // painted, not when the flag is set.
        if (paused) {
            drawPaused(g);
        }
        if (gameOver) {
            drawGameOver(g);
        }
    }

    public final void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);

        // While paused, only the second soft key (resume) and 0 (back to menu) act. On the
        // game-over screen, any key hands the score to ScoreScreen and opens the high-score
        // screen.
        if (paused || gameOver) {

            if (paused) {
                if (keyCode == KEY_SOFTKEY2) {
                    paused = false;
                    repaint();
                    // The repaint removes the overlay, and startTimer builds a fresh timer because
                    // drawPaused cancelled the old one.
                    startTimer();
                }
                if (keyCode == KEY_NUM0) {
                    stopTimer();
                    ping.getInstance().showScreen(ping.MENU);
                }
            } else {
                ScoreScreen.getInstance().setScore(score);
                ping.getInstance().showScreen(ping.HIGHSCORE);
            }

        } else {
            switch (gameAction) {
                // FIRE releases a caught ball and drops the catch bonus (kind 1) from the active
                // list, so its HUD icon disappears. updateSprites then clears the ball's hit flag.
                case FIRE:
                    if (ballAttached) {
                        ballAttached = false;
                        removeBonus(1);
                        repaintHud();
                    }
                    break;
                // The sign of paddleStep decides the direction, so reversed controls swap LEFT and
                // RIGHT without any change here.
                case LEFT:
                    paddleDx = -paddleStep;
                    break;
                case RIGHT:
                    paddleDx = paddleStep;
                    break;
                default:
                    break;
            }

            // Only the flag is set here; the repaint draws the overlay, and drawPaused stops the
            // timer.
            if (keyCode == KEY_SOFTKEY2) {
                paused = true;
                repaint();
            }
        }
    }

    /**
     * Any key release stops the paddle, even if another direction key is still held.
     */
    public final void keyReleased(int keyCode)
    {
        paddleDx = 0;
        swing = 0;
    }

    /**
     * Restores the per-life defaults: paddle centred above the panel, speed level 0, normal paddle
     * picture, un-reversed controls, no falling bonuses, active entries dropped by zeroing the
     * count, bouncing on. It then spawns a fresh ball stuck to the paddle.
     */
    private void resetBall()
    {
        /** reset pálky */
        paddle.setPosition(screenWidth / 2 - paddle.getWidth() / 2,
                getHeight() - paddleImages[3].getHeight() - 15);
        speedLevel = 0;
        setBallSpeed(speedLevel);
        paddleImageIndex = 2;
        paddle.setImage(paddleImages[paddleImageIndex + 1], this);


        // abs undoes a reversed-controls bonus that was still active when the ball was lost.
        paddleStep = Math.abs(paddleStep);

        /** reset bonusů */
        bonuses.removeAllElements();
        activeBonusCount = 0;
        ballBounces = true;

        /** reset míčků */
        balls.removeAllElements();
        activeBonusCount = 0;
        spawnBall();
        repaint();
        repaintHud();
    }

    /**
     * Starts over at level 1 with score 0 and 3 lives. It does not touch the timer, so after game
     * over the loop runs again only once startTimer is called.
     */
    public final void newGame()
    {
        level = 1;
        clearBlocks();
        loadLevel(level);

        score = 0;
        paused = false;
        gameOver = false;
        resetBall();
        lives = 3;
    }

    /**
     * Each sprite picks its picture by its kind, so every kind must be a valid index into the
     * given array.
     */
    private void drawSprites(Vector vector, Image aimage[], Graphics g)
    {
        for (int i = 0; i < vector.size(); i++) {
            ((Sprite) vector.elementAt(i)).draw(g, aimage[((Sprite) vector.elementAt(i)).getKind()], effectImages);
        }
    }

    /**
     * Sprites not flagged as hit move by their own velocity. Hit balls are held on the paddle:
     * while ballAttached they get the paddle's shift under the same bounds test, so they keep
     * their place on it. Once released, their flag is cleared and they move from the next tick.
     */
    public final void updateSprites(Vector vector)
    {
        for (int i = 0; i < vector.size(); i++) {
            if (!((Sprite) vector.elementAt(i)).isHit()) {
                ((Sprite) vector.elementAt(i)).move(instance);
            } else if (ballAttached) {
                if ((paddle.getX() + paddleDx) >= (-paddle.getWidth() / 2) &&
                        (paddle.getRight() + paddleDx) <= (screenWidth + (paddle.getWidth()) / 2)) {
                    ((Sprite) balls.elementAt(i)).shift(instance, paddleDx, 0);
                }
            } else {
                ((Sprite) balls.elementAt(i)).setHit(false);
            }
        }
    }

    /**
     * Balls are drawn from paddleImages because ball kinds 0 and 1 index the ball pictures in that
     * array.
     */
    private void drawScene(Graphics g)
    {
        g.drawImage(paddleImages[paddleImageIndex + 1], paddle.getX(), paddle.getY(), Graphics.TOP | Graphics.LEFT);
        drawSprites(balls, paddleImages, g);
        drawSprites(blocks, blockImages, g);
        drawSprites(bonuses, bonusImages, g);
    }

    /**
     * One logic step in three passes: balls against the walls, the bottom edge and the paddle;
     * falling bonuses against the paddle and the bottom; then each ball against the blocks.
     */
    public final void updateGame() {
        int i = 0;
        Sprite ball = null;
        Sprite block = null;
        int kind;

               
        for (i = 0; i < balls.size(); i++) {
            ball = (Sprite) balls.elementAt(i);
            // The ball kind selects its picture: 1 while the non-bouncing bonus is active,
            // otherwise 0.
            if (!ballBounces) {
                ball.setKind(1);

            } else {
                ball.setKind(0);
            }


            // Each wall hit snaps the ball back inside and reverses the velocity component across
            // that wall.
            if (ball.getX() <= 0) {

                ball.setPosition(0, ball.getY());
                ball.scaleVelocity(-1, 1);
                playTone(3);
            }

            if (ball.getRight() > screenWidth) {

                ball.setPosition(screenWidth - ball.getHeight(), ball.getY());
                ball.scaleVelocity(-1, 1);
                playTone(3);
            }
            if (ball.getY() <= 0) {

                ball.setPosition(ball.getX(), 0);
                ball.scaleVelocity(1, -1);
                playTone(3);
            }

            // A ball whose bottom passes the top of the 15-pixel panel is lost. A life is taken
            // only when it was the last ball, and with lives left resetBall puts a new ball on the
            // paddle.
            if (ball.getBottom() > getHeight() - 15) {
                ball.repaintArea(instance);
                balls.removeElementAt(i);

                if (balls.size() == 0) {
                    lives--;
                    /** konec? */

                    if (lives == 0) {
                        gameOver = true;
                        repaint();
                    } else {
                        resetBall();
                    }
                }
            }
            // On a nonzero contact side, aimBall replaces the velocity according to where the ball
            // met the paddle. If the catch bonus is active, the ball is then flagged hit so
            // updateSprites carries it until FIRE.
            if (ball.collide(paddle, true) != 0) {
                playTone(2);
                System.out.println("Kolize!!!!§");
                /** Změna směru pohybu míče **/
                swing = swing / 2;
                aimBall(i);

                /** Jestli je míč přilepený **/
                if (ballAttached && !((Sprite) balls.elementAt(i)).isHit()) {
                    ((Sprite) balls.elementAt(i)).setHit(true);
                    ((Sprite) balls.elementAt(i)).repaintArea(instance);
                }
            }
        }  /** konec míčů */

          /** Konec pohybu míčů */


                /**
                 * Kolize mezi pálkou a bonusy
                 */
                 for (i = 0; i < bonuses.size(); i++) {
            // At most one bonus is handled per step, because the loop breaks after removing a
            // caught or fallen bonus.
            if (((Sprite) bonuses.elementAt(i)).collide(paddle, false) != 0) {
                kind = ((Sprite) bonuses.elementAt(i)).getKind();
                switch (kind) {

                    case 1: // mic
                        ballAttached = true;
                        break;

                    case 2: // rychlost kulicky
                        // Speed changes are clamped. At level 3 a further speed-up leaves the
                        // level at 3, but it still gets a timer entry whose expiry lowers the
                        // speed.
                        if (speedLevel < maxSpeedLevel) {
                            speedLevel++;
                        }

                        setBallSpeed(speedLevel);
                        break;

                    case 3: // pomaleni kulicek
                        if (speedLevel > minSpeedLevel) {
                            speedLevel--;
                        }

                        setBallSpeed(speedLevel);
                        break;

                    case 0: // vice kulicek
                        spawnExtraBall();
                        break;

                    case 4: // reversed controls paddle
                        // Negating the step flips the controls; expiry in updateBonuses or
                        // resetBall restores the sign.
                        paddleStep *= -1;
                        break;

                    case 5: // fireball kulicky
                        ballBounces = false;
                        break;

                    case 6: // big paddle
                        // Index 3 selects the big paddle picture and gives aimBall a deflection
                        // factor of 2 instead of 3 (index 1 gives 4). Either size change also ends
                        // the catch effect.
                        paddleImageIndex = 3;
                        ballAttached = false;
                        paddle.setImage(paddleImages[paddleImageIndex + 1], this);
                        removeBonus(1);
                        break;

                    case 7: // small paddle
                        paddleImageIndex = 1;
                        ballAttached = false;
                        paddle.setImage(paddleImages[paddleImageIndex + 1], this);
                        removeBonus(1);
                        break;

                    case 8: // life
                        lives++;
                        break;
                }

                // Except for the two speed kinds, catching a bonus that is already active replaces
                // its entry, so its countdown restarts instead of stacking. Speed bonuses stack,
                // and each is undone one step on expiry.
                if ((kind != 2) && (kind != 3)) {
                    removeBonus(kind);
                }

                // Every caught kind gets an entry, including kinds with no timed effect (0, 6, 7,
                // 8). These expire after bonusDuration ticks, about 4 s at the 20 ms period, and
                // drawHud hides them.
                activeBonuses[activeBonusCount][0] = kind;
                activeBonuses[activeBonusCount][1] = bonusDuration;
                activeBonusCount++;


                ((Sprite) bonuses.elementAt(i)).repaintArea(instance);
                bonuses.removeElementAt(i);
                break;
            }
            // Bonuses that fall past the bottom of the screen are dropped without effect.
            if (((Sprite) bonuses.elementAt(i)).getBottom() > getHeight()) {
                ((Sprite) bonuses.elementAt(i)).repaintArea(instance);

                bonuses.removeElementAt(i);
                break;
            }
        }

        /** Kolize míče s bloky */
        for (i = 0; i < balls.size(); i++) {
            ball = (Sprite) balls.elementAt(i);

            for (int j = 0; j < blocks.size(); j++) {
                block = (Sprite) blocks.elementAt(j);
                kind = block.getKind();

                // A cheap squared-distance test skips blocks that are too far away for contact.
                if (block.distanceSquared(ball) >= collisionDistanceSq) {
                    continue;
                }

                int side = ball.collide(block, ballBounces);

                // Sides 1 and 2 reverse horizontal motion, and 3 and 4 reverse vertical motion.
                // With bouncing off, the ball keeps its course but the block is still damaged
                // below.
                if (ballBounces) {
                    switch (side) {
                        case 3:
                            ball.scaleVelocity(1, -1);
                            break;

                        case 1:
                            ball.scaleVelocity(-1, 1);
                            break;

                        case 4:
                            ball.scaleVelocity(1, -1);
                            break;

                        case 2:
                            ball.scaleVelocity(-1, 1);
                            break;
                    }
                }


                // Kind 6 blocks are never damaged and add nothing to blockCount.
                if (block.getKind() == 6) {
                    playTone(4);
                }

                if ((side != 0) && block.getKind() != 6) {

                    // Each hit scores 10 and may drop a bonus at the block's position. The roll is
                    // drawn here, and maybeSpawnBonus makes its own 20% test first.
                    score += 10;
                    repaintHud();
                    playTone(1);

                    int blockX = block.getX();
                    int blockY = block.getY();
                    maybeSpawnBonus(Math.abs(random.nextInt()) % 100, blockX, blockY);

                    // A block's kind is its hits left minus one: kind 0 is removed and others drop
                    // one kind. For example, kind 2 goes 2, 1, 0, removed over three hits,
                    // matching the 3 that loadLevel added to blockCount.
                    if (--kind == -1) {
                        blocks.removeElementAt(j);

                    } else {
                        block.setKind(kind);
                    }
                    // The position was saved before removal so that the freed area is repainted.
                    repaint(blockX, blockY, blockImages[0].getWidth(), blockImages[0].getHeight());

                    // blockCount counts hits, not blocks; reaching zero moves to the next level.
                    blockCount--;
                    if (blockCount == 0) {
                        nextLevel();
                    }
                    // A ball damages at most one block per step.
                    break;
                }
            }

        }

    }

    /**
     * Sets the ball's velocity from its offset against the paddle centre: the angle is 90 minus
     * offset times factor, mirrored on the left side and clamped to 20..160. It is then turned
     * into x and y components at scale 10 and halved.
     */
    private void aimBall(int i)
    {
        int direction = 0;

        selectedBall = (Sprite) balls.elementAt(i);
        int ballCenter = selectedBall.getX() + (selectedBall.getWidth() / 2);
        int paddleCenter = paddle.getX() + (paddle.getWidth() / 2);

        if (ballCenter > paddleCenter) {
            direction = 1;
            // On the right side the offset is measured from the ball's left edge; on the left side
            // it is measured from the ball centre.
            swing = selectedBall.getX() - paddleCenter;
        } else {
            direction = -1;
            swing = paddleCenter - ballCenter;
        }

        // The factor 5 - paddleImageIndex is 4 for the small paddle, 3 for the normal one and 2
        // for the big one. For example, a normal paddle with offset 10 gives 90 - 30 = 60, or 180
        // - 60 = 120 on the left side.
        launchAngle = 90 - swing * (5 - paddleImageIndex);


        if (direction == -1) {
            launchAngle = 180 - launchAngle;
        }

        if (launchAngle < 20) {
            launchAngle = 20;
        }
        if (launchAngle > 160) {
            launchAngle = 160;
        }

        System.out.println(launchAngle);
        trajectory.setPolar(launchAngle, 10);

        int x = trajectory.getX();
        // Negated because screen y grows downward, so every angle from 20 to 160 sends the ball
        // upward.
        int y = -trajectory.getY();


        // An x of -1..1 would halve to 0. A centred ball (angle 90) gets x = -2, so its velocity
        // is (-1, -5).
        if (x / 2 == 0) {
            x = 2 * direction;
        }

        ((Sprite) balls.elementAt(i)).setVelocity(x / 2, y / 2);

        System.out.println("X : " + x + " Y : " + y + " Uhel : " + launchAngle);
    }

    /**
     * Called once per timer tick. Each entry counts down, and at zero its timed effect is undone:
     * slow-down expiry raises the speed, speed-up expiry lowers it, controls are un-reversed and
     * bouncing returns. The entry is then removed by shifting later rows left.
     */
    public final void updateBonuses()
    {
        for (int i = 0; i < activeBonusCount; i++) {
            activeBonuses[i][1]--;

            if (activeBonuses[i][1] == 0) {
                switch (activeBonuses[i][0]) {

                    case 3:
                        if (speedLevel < maxSpeedLevel) {
                            speedLevel++;
                        }

                        setBallSpeed(speedLevel);
                        break;

                    case 2:
                        if (speedLevel > minSpeedLevel) {
                            speedLevel--;
                        }

                        setBallSpeed(speedLevel);
                        break;

                    case 4:
                        if (paddleStep < 0) {
                            paddleStep *= -1;
                        }
                        break;

                    case 5:
                        ballBounces = true;
                        break;
                }

                // The shift reads row j + 1, so fewer than 100 entries may be active.
                for (int j = i; j < activeBonusCount; j++) {
                    activeBonuses[j][0] = activeBonuses[j + 1][0];
                    activeBonuses[j][1] = activeBonuses[j + 1][1];
                }

                activeBonusCount--;
                repaintHud();
            }
        }

    }

    /**
     * Applies only to balls now in play; spawnExtraBall sets speedLevel on each new ball itself.
     */
    private void setBallSpeed(int speed)
    {

        for (int j = 0; j < balls.size(); j++) {
            ((Sprite) balls.elementAt(j)).setSpeed(speed);
        }

    }

    /**
     * Cells are one block width plus blockGap wide and one block height tall, with no vertical
     * gap. For example, 20x10 blocks at column 2, row 1 land at (50, 10).
     */
    private void createBlock(int kind, int col, int row)
    {
        Sprite sprite = new Sprite(kind, col * blockImages[0].getWidth() + blockGap * col,
                row * blockImages[0].getHeight(),
                blockImages[0].getWidth(), blockImages[0].getHeight(), false);
        blocks.addElement(sprite);
    }

    /**
     * Replaces all balls with one centred just above the paddle and aimed by the last launchAngle.
     * At the start, 270 gives getX 0 and getY -10, so the velocity is (0, 5). The ball is flagged
     * hit and ballAttached is set, so it rides the paddle until FIRE.
     */
    private void spawnBall()
    {
        balls.removeAllElements();
        Sprite sprite = new Sprite(0, paddle.getX() + (paddle.getWidth() / 2) -
                paddleImages[0].getWidth() / 2, paddle.getY() - paddleImages[0].getHeight(),
                paddleImages[0].getWidth(), paddleImages[0].getHeight(), true);
        trajectory.setPolar(launchAngle, 10);
        sprite.setVelocity(trajectory.getX() / 2, -trajectory.getY() / 2);
        sprite.setHit(true);
        balls.addElement(sprite);
        ballAttached = true;
    }

    /**
     * Maps a sound id to a Manager.playTone note number; unknown ids keep 80. A MediaException is
     * ignored and no tone plays.
     */
    private void playTone(int sound)
    {
        int note = 80;

        switch (sound) {
            case 1:
                note = 80;
                break;

            case 2:
                note = 50;
                break;

            case 3:
                note = 100;
                break;

            case 4:
                note = 70;
                break;
        }

        if (soundEnabled) {
            try {
                Manager.playTone(note, 1, 2000);
            } catch (MediaException e) {
                return;
            }
        }
    }

    /**
     * Starts at the first ball's position, so balls must not be empty. A random angle is retried
     * until the vertical component survives halving and the velocity differs from the first
     * ball's.
     */
    private void spawnExtraBall()
    {
        Sprite sprite = new Sprite(0, ((Sprite) balls.elementAt(0)).getX(),
                ((Sprite) balls.elementAt(0)).getY(),
                paddleImages[0].getWidth(), paddleImages[0].getHeight(), true);
        do {
            trajectory.setPolar(Math.abs(random.nextInt()) % 360, 10);
        } while (trajectory.getY() / 2 == 0 || (trajectory.getX() / 2 == ((Sprite) balls.elementAt(0)).getDx() && trajectory.getY() / 2 == ((Sprite) balls.elementAt(0)).getDy()));

        sprite.setVelocity(trajectory.getX() / 2, trajectory.getY() / 2);
        // Needed because setBallSpeed only reaches balls that already exist.
        sprite.setSpeed(speedLevel);
        balls.addElement(sprite);
    }

    private void clearBlocks()
    {
        blocks.removeAllElements();
    }

    /**
     * The game ends after level 10; otherwise ball and paddle are reset and the next level file is
     * loaded.
     */
    private void nextLevel()
    {
        level++;

        if (level == 11) {
            gameOver = true;
            repaint();
        } else
        {
            resetBall();
            loadLevel(level);
        }
    }

    /**
     * Reads resource level<i>.jak byte by byte. A newline starts the next row, digits 0 to 6
     * create a block of that kind at the current column, and any other byte leaves the cell empty.
     * Reading stops at the end, at 100 columns or at 11 rows. Levels of 25 and above only cause a
     * repaint.
     */
    private void loadLevel(int i)
    {
        InputStream inputstream = null;
        int k = 0;
        int col = 0;
        int row = 0;

        if (i < 25) {
            level = i;
            clearBlocks();
            String s = "level" + i + ".jak";
            blockCount = 0;
            // Any exception, including a missing resource, is swallowed and leaves the blocks read
            // so far.
            try {
                inputstream = getClass().getResourceAsStream("/" + s);

                while ((k = inputstream.read()) != -1 && col < 100 && row < 11) {
                    switch (k) {
                        case '\n':
                            row++;
                            // Set to -1 because the col++ after the switch brings it to 0.
                            col = -1;
                            break;

                        case '0':
                            createBlock(0, col, row);
                            // Each breakable block adds its kind plus one hits; for example, '3'
                            // adds 4.
                            blockCount++;
                            break;

                        case '1':
                            createBlock(1, col, row);
                            blockCount += 2;
                            break;

                        case '2':
                            createBlock(2, col, row);
                            blockCount += 3;
                            break;

                        case '3':
                            createBlock(3, col, row);
                            blockCount += 4;
                            break;

                        case '4':
                            createBlock(4, col, row);
                            blockCount += 5;
                            break;

                        case '5':
                            createBlock(5, col, row);
                            blockCount += 6;
                            break;

                        case '6':
                            createBlock(6, col, row);
                            break;
                    }
                    col++;
                }

            } catch (Exception exception) {
            }
        }

        repaint();
    }

    private void createBonus(int kind, int x, int y)
    {
        Sprite sprite = new Sprite(kind, x, y, bonusImages[0].getWidth(), bonusImages[0].getHeight(), false);
        sprite.setVelocity(0, 4);
        bonuses.addElement(sprite);
    }

    /**
     * Passes a 20% chance first, then roll picks the kind: below 5 gives 6 or 8 with even odds,
     * 5–9 gives 0, 10–29 gives 1, 30–59 gives 6 or 7, and 60–99 gives 3, 4 or 5. Kind 2 is never
     * produced here, and an extra ball (kind 0) comes from 20% × 5% = 1% of hits.
     */
    private void maybeSpawnBonus(int roll, int x, int y)
    {
        if (Math.abs(random.nextInt()) % 100 < 20) {
            int s = 0;
            if (roll < 5) {
                if (Math.abs(random.nextInt()) % 2 == 1) {
                    s = 6;
                } else {
                    s = 8;
                }
            } else if (roll < 10) {
                s = 0;
            } else if (roll < 30) {
                s = 1;
            } else if (roll < 60) {
                s = 6 + Math.abs(random.nextInt()) % 2;
            } else if (roll < 100) {
                s = 3 + Math.abs(random.nextInt()) % 3;
            } else {
                return;
            }
            createBonus(s, x, y);
        }
    }

    /**
     * Draws the score beside its label, lives as ball icons 5 px apart from x = 2, and active
     * timed bonuses as icons from 40 px left of the area's right edge, 5 px apart. Kinds 0, 6, 7
     * and 8 are skipped.
     */
    private void drawHud(Graphics g)
    {
        int rX = screenWidth - 40;
        int actualY = (getHeight() - paddleImages[0].getHeight()) - 3;
        int temp;

        g.setFont(font);
        g.setColor(255, 252, 0);
        g.drawString("" + score, screenWidth / 2 + scoresImage.getWidth() / 2 + 5 - 10, actualY - 3,
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(scoresImage, screenWidth / 2 - scoresImage.getWidth() / 2 - 10, actualY - 3, Graphics.TOP |
                Graphics.LEFT);
        for (int i = 0; i < lives; i++) {
            g.drawImage(paddleImages[0], 2 + i * 5, actualY, Graphics.TOP | Graphics.LEFT);
        }

        int bonusIndex = 0;

        for (int index = 0; index < activeBonusCount; index++) {
            if ((temp = activeBonuses[index][0]) != 0 && (temp != 6) && (temp != 7) && (temp != 8)) {
                g.drawImage(bonusImages[temp], rX + (bonusIndex * 5), actualY - 3,
                        Graphics.TOP | Graphics.LEFT);
                bonusIndex++;
            }
        }
    }

    /**
     * Repaints only the panel strip at the bottom, leaving the play field alone.
     */
    private void repaintHud()
    {
        repaint(0, getHeight() - panelImage.getHeight(), screenWidth, panelImage.getHeight());
    }

    /**
     * Removes only the first entry of the given kind by shifting later rows left. If none matches,
     * the list is unchanged, but the HUD is repainted either way.
     */
    private void removeBonus(int kind)
    {
        for (int j = 0; j < activeBonusCount; j++) {
            if (activeBonuses[j][0] != kind) {
                continue;
            }
            for (int k = j; k < activeBonusCount; k++) {
                activeBonuses[k][0] = activeBonuses[k + 1][0];
                activeBonuses[k][1] = activeBonuses[k + 1][1];
            }

            activeBonusCount--;
            System.out.println("KKKDEEE ::" + kind);
            break;
        }

        repaintHud();
    }

    /**
     * Stopping the timer inside paint halts the loop as soon as the overlay shows; the next key
     * press then leaves for the high-score screen.
     */
    private void drawGameOver(Graphics g)
    {
        stopTimer();
        g.drawImage(gameOverImage, screenWidth / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawPaused(Graphics g)
    {
        stopTimer();
        g.drawImage(pauseImage, screenWidth / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Read by playTone before every tone.
     */
    public final void setSound(boolean enabled)
    {
        soundEnabled = enabled;
    }
}
