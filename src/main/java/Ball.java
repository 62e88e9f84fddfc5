/*
 * Holds one ball's grid cell, position, motion and display flags, and paints it from a sprite
 * sheet. Positions and sizes are kept in tenths of a pixel, and the gRt getters divide by 10, so
 * the default width of 140 paints 14 pixels wide. type modulo 10 gives the colour, and types from
 * 10 up paint from the tools sheet.
 */
import javax.microedition.lcdui.Graphics;

public class Ball {
	/*
	 * type:
	 *  [ 0 ~ 9 ]	ball colour
	 *  10 and up	tool
	 */

	public byte row;
	public byte col;

	public int bX;
	public int bY;
	public int speedX;
	public int speedY;
	public int bWidth;
	public int bHeight;

	public byte type;

	public byte bombFrame = 0;

	public boolean isBomb = false;
	public boolean isDrop = false;
	public boolean isUpMove = false;
	public boolean isSuccessively = false;
	public byte sameness = NOT_JUDGE;
	public final static byte NOT_JUDGE = 110; // Has not judged
	public final static byte JUDGE_COLOR_YES = 112; // Has judged this position

	public boolean isNewBorn = false;
	public byte inbW = 30;
	public byte inbH = 30;
	
	public boolean grayDie = false;
	public byte swagX;

	// Projectile motion related
	public int angle = 30;
	public int v0 = 1;

	public byte windSpeed = 0;

	// Internal use
	public int vx;
	public int vy;
	public int tempX;
	public int tempY;
	public byte t;
	public byte tTemp;
	boolean parabolaToCenter = false;
	boolean parabolaToBottom = false;
	boolean hitchToCenter = false;

	public Ball() {
		bWidth = 140;
		bHeight = bWidth;
	}

	public void paint(Graphics g) {
		if (!grayDie) {
			// The sheet offset is minus width times colour, so colour 3 at width 14 gives -42;
			// swagX adds a sideways offset in whole pixels.
			SRAM.drawClip(g, gRtX() + swagX, gRtY(), gRtW(), gRtH(), (-gRtW())
					* gGWType(), 0, type >= 10 ? Load.iTools : Load.iBall);
		} else {
			// The gray sheet is read on first use and kept in Load's static field.
			if (Load.iGrayball == null) {
				Load.iGrayball = Load.ld.readImage(Load.AddressName,
						Index.i_grayball);
			}
			SRAM.drawClip(g, gRtX(), gRtY(), gRtW(), gRtH(),
					(-gRtW()) * (type % 10), 0, Load.iGrayball);
		}
		// The ring shrinks by 6 each paint, drawing at 30, 24, 18, 12, 6 and 0 before the flag
		// clears, so it lasts six paints.
		if (isNewBorn) {
			g.setColor(SRAM.color[gGWType()]);
			g.drawArc(gRtCnX() - inbW / 2, gRtCnY() - inbH / 2, inbW,
					inbH, 0, 360);
			if (inbW > 0) {
				inbW -= 6;
				inbH -= 6;
			} else {
				isNewBorn = false;
			}
		}
	}

	/**
	 * The bomb sheet is split 3 across and 8 down; bombFrame picks the column, the colour picks
	 * the row, and the frame is centred on the ball.
	 */
	public void bombPaint(Graphics g) {
		int bw = Load.iBomb.getWidth() / 3;
		int bh = Load.iBomb.getHeight() / 8;
		SRAM.drawClip(g, gRtCnX() - (bw >> 1), gRtCnY() - (bh >> 1), bw, bh,
				(-bw) * bombFrame, (-bh) * (type % 10), Load.iBomb);
	}

	public void sW_H(int w, int h) {
		bWidth = w;
		bHeight = h;
	}

	public void setPosition(int x, int y) {
		bX = x;
		bY = y;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte gGWType() {
		return (byte) (type % 10);
	}

	public void setSpeed(int sX, int sY) {
		speedX = sX;
		speedY = sY;
	}

	public int getCenterX() {
		return bX + bWidth / 2;
	}

	public int getCenterY() {
		return bY + bHeight / 2;
	}

	public int gRtCnX() {
		return (bX + bWidth / 2) / 10;
	}

	public int gRtCnY() {
		return (bY + bHeight / 2) / 10;
	}

	public int gRtX() {
		return bX / 10;
	}

	public int gRtY() {
		return bY / 10;
	}

	public int gRtW() {
		return bWidth / 10;
	}

	public int gRtH() {
		return bHeight / 10;
	}

	public void setRowCol(int r, int c) {
		row = (byte) r;
		col = (byte) c;
	}

}
