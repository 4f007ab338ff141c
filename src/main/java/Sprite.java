/*
 * Models a rectangular game object with position, size, velocity, speed, kind and a hit flag, plus
 * an optional trail of three past positions. move applies velocity combined with speed and shifts
 * the trail. Before and after each change in position it calls repaintArea, so the canvas redraws
 * both the old and the new area, including the trail. collide works out which side of this sprite
 * overlaps another sprite and can push this sprite out. draw paints the sprite's image and two
 * randomly chosen trail images.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	int x;
	int y;
	int width;
	int height;
    int dx = 0;
    int dy = 0;
    int prevDx;
    int prevDy;
    
    int kind;
    int marginX;
    int marginY;
    int speed;
    boolean hit;
    
    /**
     * trail[0] holds the newest position and trail[2] the oldest; each move shifts them by one.
     */
    int[][] trail;
    boolean trailEnabled;
    
    Random random = new Random();
    int offsetX;

	public Sprite(int kind, int x, int y, int width, int height, boolean trail) {
		this.trail = null;
		offsetX = 0;
		this.width = width;
		this.height = height;
		this.hit = false;
		this.x = x;
		this.y = y;
		this.kind = kind;
		
		//tailing
		this.trailEnabled = trail;
		if (trailEnabled){
			// All three points start at the spawn position, so no trail is drawn away from the
			// sprite at first.
			this.trail = new int[3][2];
			for (int i = 0; i < 3; i++) {
				this.trail[i][0] = x;
				this.trail[i][1] = y;
			}
		}

	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getRight() {
		return x + width;
	}

	public final int getBottom() {
		return y + height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getDx() {
		return dx;
	}

	public final int getDy() {
		return dy;
	}

	public final int getKind() {
		return kind;
	}

	/**
	 * Compares centres and skips the square root; e.g. centres (10,10) and (13,14) give 9+16 = 25.
	 */
	public final int distanceSquared(Sprite other) {
		int x1 = x + (width / 2);
		int y1 = y + (height / 2);
		int x2 = other.getX() + (other.getWidth() / 2);
		int y2 = other.getY() + (other.getHeight() / 2);

		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	public final boolean isHit() {
		return hit;
	}
	
	/**
	 * Requires the trail array, which exists only for sprites built with trail true; true
	 * collapses every point onto the current position.
	 */
	private void updateTrail(boolean b) {
		if (b) {
			for (int i = 0; i < trail.length; i++) {
				trail[i][0] = x;
				trail[i][1] = y;
				trailEnabled=true;
			}
		} else {
			trailEnabled=false;
		}
	}
	
	public final void setKind(int kind) {
	        this.kind = kind;
	    }
	
	public final void setSpeed(int speed) {
	        this.speed = speed;
	    }

	public final void setHit(boolean isHit) {
		this.hit = isHit;
		// A hit sprite loses its trail; clearing hit brings the trail back, starting at the
		// current position.
		updateTrail(!hit);
	}

	public final void setImage(Image image, Canvas c) {
		// invalidate rect
		repaintArea(c);
		// Keeps the horizontal centre when the size changes: e.g. x 50, width 20, new image 30
		// gives x 45.
		x = (image.getWidth() > width) ? x - (image.getWidth() - width)
				/ 2 : x + (width - image.getWidth()) / 2;
		width = image.getWidth();
		height = image.getHeight();
		// vytahne okraj obrazovky
		if (x < 0) {
			x = 0;
			repaintArea(c);

		} else if (x + width > c.getWidth()) {
			x = c.getWidth() - width;
			repaintArea(c);

		}
	}
	
	/**
	 * Returns 0 for no contact, 1 when this sprite's right side meets the other's left edge, 2 for
	 * its left side, 3 for its bottom and 4 for its top. The last matching test sets the returned
	 * side, but only the first matching test moves the sprite. All tests use edges computed before
	 * any push.
	 */
	public final int collide(Sprite o,boolean pushOut) {
		int leftX = x+marginX;
		int topY = y+marginY;
		int rightX = x + width - marginX;
		int bottomY = y + height - marginY;
		int ox = o.getX();
        int oy = o.getY();
        int oRight = ox + o.getWidth();
        int oBottom = oy + o.getHeight();
        
        // The gaps between opposite edges act as overlap depths; the side with the smallest gap is
        // taken as the contact side.
        int leftDist   = Math.abs(leftX - o.getRight());
        int topDist    = Math.abs(topY - o.getBottom());
        int rightDist  = Math.abs(o.getX() - getRight());
        int bottomDist = Math.abs(o.getY() - getBottom());
        int collideSide=0;
        
        if (bottomY >= oy && topY <= oBottom && rightX >= ox && leftX <= ox && rightDist < bottomDist && rightDist <=topDist) {
        	if(pushOut  )
        		x = o.getX() - (width+1) + marginX;
        	collideSide=1;
        }
        if (bottomY >= oy && topY <= oBottom && leftX <= oRight && rightX >= oRight && leftDist <= topDist && leftDist <= bottomDist) {
        	if(pushOut && collideSide==0)
        		x = o.getRight()+1 - marginX;
        	collideSide=2;
        }
        if (rightX >= ox && leftX <= oRight && bottomY >= oy && topY <= oy && bottomDist <= rightDist && bottomDist <= leftDist) {
        	if(pushOut && collideSide==0)
        		y = o.getY() - (height+1) + marginY;
        	collideSide=3;
        }
        if (rightX >= ox && leftX <= oRight && bottomY >= oBottom && topY <= oBottom && topDist < leftDist && topDist < rightDist) {
        	if(pushOut && collideSide==0)
        		y = o.getBottom()+1 - marginY;
        	collideSide=4;
        }
        return collideSide;
	}
	
	public final void move(Canvas c) {

		// invalidate rect
		repaintArea(c);
		
		// mx ends equal to speed, since the sign removed by abs is restored.
		int mx=Math.abs(speed);
		if (speed<0)
			mx=-mx;
		int my = mx;
		mx+=dx;
		my+=dy;
		
		//if dx and dy are negate substract
		if (dx < 0) {
			mx = dx - speed;
		}
		if (dy < 0) {
			my = dy - speed;
		}

		// translate image
		if (dx != 0) {
			// An axis with zero velocity does not move; if speed cancels the velocity, e.g. speed
			// -3 and dx 3, the raw dx is used.
			x += (mx!=0?mx:dx);
		}
		if (dy != 0) {
			y += (my!=0?my:dy);
		}

		
		//if trailing is enabled, update whole trail
		if(trailEnabled){
			int lx=x;
			int ly=y;
			int oldx;
			int oldy;
			// Each point takes the one before it and the oldest is dropped.
			for (int i = 0; i < trail.length; i++) {

				oldx = trail[i][0];
				oldy = trail[i][1];

				trail[i][0] = lx;
				trail[i][1] = ly;

				lx = oldx;
				ly = oldy;
			}
		}

		// invalidate rect
		repaintArea(c);

	}

	public final void setVelocity(int dx, int dy) {

		prevDx = this.dx;
		prevDy = this.dy;
		// When the sprite was at rest, the previous velocity takes the new values instead of 0,0.
		if(prevDx==0 && prevDy==0){
			prevDx=dx;
			prevDy=dy;
		}
		this.dx = dx;
		this.dy = dy;

	}

	public final void scaleVelocity(int dx, int dy) {
		// Multiplies rather than sets, e.g. (-1,1) reverses the horizontal direction.
		this.dx *= dx;
		this.dy *= dy;
	}

	public final void shift(Canvas c, int x, int y) {
		//inValidate rect 
		repaintArea(c);
		
		this.x += x;
		// Positive y moves the sprite up.
		this.y -= y;
		
		//inValidate rect 
		repaintArea(c);

	}

	public final void setPosition(int x, int y) {
		this.x=x;
		this.y=y;
	}

	public final void repaintArea(Canvas c) {
		// preinvalidate rect
		if (trailEnabled) {
			int dx;
			int dy;
			// Spans from the current position to the oldest trail point, e.g. x 50, trail x 40,
			// width 10 gives dx 20 and a repaint from x 30, 50 wide.
			if (x < trail[2][0]) {
				dx = trail[2][0] + width - x;
			} else {
				dx = (x + width - trail[2][0]);
			}
			if (y < trail[2][1]) {
				dy = trail[2][1] + height - y;
			} else {
				dy = (y + height - trail[2][1]);
			}
			// offsetX moves sprite coordinates into screen coordinates for repaint.
			c.repaint(x - dx + offsetX, y - dy, width + 2 * dx, height + 2 * dy);
		} else {
			c.repaint(x + offsetX, y, width, height);
			
			
		}
	}

	

	public final void draw(Graphics g,Image image,Image[] images) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		if (trailEnabled) {
			// images needs at least four entries: index 0 or 1 for the middle trail point and 2 or
			// 3 for the oldest, chosen at random on every draw.
			g.drawImage(images[Math.abs(random.nextInt())%2], trail[1][0], trail[1][1], Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[Math.abs(random.nextInt())%2+2], trail[2][0], trail[2][1], Graphics.TOP | Graphics.LEFT);
		}
	}
}
