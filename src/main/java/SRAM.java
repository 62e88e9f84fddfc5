/*
 * Provides static drawing helpers for the game: clipped blits from sprite sheets, framed
 * rectangles with corner images, text with a one-pixel outline, digit strips drawn from a number
 * image, and an integer square root.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SRAM {
	/**
	 * Shows only the w by h window at (sX, sY) of an image shifted by the offset, so a negative
	 * offset selects a later frame; the clip is then reset to the full screen.
	 */
	public static void drawClip(Graphics g, int sX, int sY, int w, int h, int offsetX, int offsetY, Image img){
		g.setClip(sX, sY, w, h);
		g.drawImage(img, sX + offsetX, sY + offsetY, 0);
		g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
	}
	public static int sqrt(int value){
		if(value == 0){
			return 0;
		}
		int low = 1, high = (value >> 1) + 1,half = 0;
		while(low + 1 < high){
			// Binary search between 1 and value/2 + 1 that returns on an exact square. For example,
			// 100 goes 26, 13, 7, 10 and returns 10.
			half = ((low + high) >> 1);
			if(half*half < value){
				low = half;
			}else if(half*half == value){
				return half;
			}else{
				high = half;
			}
		}
		// For a value that is not a perfect square, the result is the floor of the root; for
		// example, 10 gives 3.
		return low;
	}
	static int[] color = {0xCECECE, 0xA0DEFC, 0x8C85D7, 0xFE7179, 0xFFBAD3, 0xFAEE2B, 0xF9EAE9, 0xCFFBAB}; 
	public static void drawSubString(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor){
		// The text is drawn in outlineColor shifted one pixel in each of the four directions, then
		// in textColor on top; anchor selects 0, top-centre or top-right from ANCHOR.
		g.setColor(outlineColor);
		byte[] ANCHOR = {0, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT};
		g.drawSubstring(text, 0, text.length(), x - 1, y, ANCHOR[anchor]);
		g.drawSubstring(text, 0, text.length(), x + 1, y, ANCHOR[anchor]);
		g.drawSubstring(text, 0, text.length(), x, y - 1, ANCHOR[anchor]);
		g.drawSubstring(text, 0, text.length(), x, y + 1, ANCHOR[anchor]);
		g.setColor(textColor);
		g.drawSubstring(text, 0, text.length(), x, y, ANCHOR[anchor]);
		g.setColor(0xFFFFEF);
	}
	public static void rect(Graphics g, int sX, int sY, int w, int h, int color, Image img){
		// Draws two nested outlines 2 pixels apart, then each quarter of img in the matching
		// corner.
		g.setClip(sX, sY, w, h);
		g.setColor(color);
		g.drawRect(sX, sY, w - 1, h - 1); 
		g.drawRect(sX + 2, sY + 2, w - 5, h - 5); 
		int aw = img.getWidth() / 2, ah = img.getHeight() / 2;
		SRAM.drawClip(g, sX, sY, aw, ah, 0, 0, img);
		SRAM.drawClip(g, sX + w - aw, sY, aw, ah, -aw, 0, img);
		SRAM.drawClip(g, sX, sY + h - ah, aw, ah, 0, -ah, img);
		SRAM.drawClip(g, sX + w - aw, sY + h - ah, aw, ah, -aw, -ah, img);
	}
	public static void drawNumberL(Graphics g, int number, int x, int y, int cellW, int cellH, int offsetY, Image img){
		// The sign is dropped, and each digit d moves the strip left by d * cellW; 42 puts 4 at x
		// and 2 at x + cellW. The clip is left set to the last cell.
		String strScore = ""+Math.abs(number);
		int k = 0;
		for(int i = 0;i < strScore.length();i++,k++){
			g.setClip(x + cellW * k, y, cellW, cellH);
			g.drawImage(img, x + cellW * k - (Integer.parseInt(""+strScore.charAt(i))) * cellW, y + offsetY, 0);
		}
	}
	public static void drawNumberR(Graphics g, int number, int x, int y, int cellW, int cellH, int offsetY, Image img){
		String strScore = ""+Math.abs(number);
		int k = 0;
		// Right-aligned: the last digit sits at x and earlier digits step left by cellW.
		for(int i = strScore.length()-1;i >= 0;i--,k++){
			g.setClip(x - cellW * k, y, cellW, cellH);
			g.drawImage(img, x - cellW * k - (Integer.parseInt(""+strScore.charAt(i))) * cellW, y + offsetY, 0);
		}
	}
}
