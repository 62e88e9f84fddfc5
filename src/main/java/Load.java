/*
 * Loads images and game objects in stages chosen by loadState. Each image is read from the packed
 * file only while its static field is null, so images already loaded are reused. Between steps,
 * afreshDraw sets MyCanvas.loadValue and forces a synchronous repaint, so the progress bar moves
 * while this thread works. loading draws that bar and, once it is full, hands flowState over to
 * tempState.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Load implements Index {
	MyCanvas ic;
	public static Load ld;
	public final static byte lMenu = 0;
	public final static byte lDataPHB = 1;
	public final static byte lSutraAfresh = 3;
	public final static byte lPassAfresh = 4;
	public final static byte lSutraLoad = 5;
	public final static byte lPassLoad = 6;
	public final static byte lExitToMenu = 7;
	public final static byte lGameLoseOrWinToNameRect = 8;
	public final static byte lGameLoseOrWinSaveToPHB = 9;
	
	/**
	 * This is set before a load starts; loader dispatches on it, and a value with no case, such as
	 * 2, loads nothing.
	 */
	public static byte loadState;
	
	public static Image iLogo0;
	public static Image iLogo1;
	public static Image iLogo2;
	public static Image iMenu;
	public static Image iMenustring;	
	public static Image iYesnosound;	
	public static Image iHandle;
	public static Image iBall;
	public static Image iAny;	
	public static Image iAngle;
	public static Image iArrow;	
	public static Image iDone;	
	public static Image iOption;	
	public static Image iFire;
	public static Image iBackground;
	public static Image iSnow ;
	public static Image iBomb;
	public static Image iNumber;
	public static Image iTollgate;
	public static Image iSave;
	public static Image iGrayball;
	public static Image iArchives;
	public static Image iClock;
	
	public static Image iLosewin;
	public static Image iSign;
	public static Image iLetter;
	public static Image iSmallBall;
	public static Image iTools;
	
	protected static final String AddressName = "/img/img.toyeeb";
	static {
		// Builds the shared instance the first time the class is used, so ThisMIDlet.tm and its
		// canvas must exist by then.
		ld = new Load(ThisMIDlet.tm.ic);
	}

	public Load(MyCanvas ic) {
		this.ic = ic;
	}

	public void loader(Graphics g) {
		switch ( loadState) {
		case lMenu : loadImageMenu(g); break;
		case lDataPHB : loadDataPHB(g); break;
		case lSutraAfresh:sutraAfresh(g);break;
		case lPassAfresh : passAfresh(g);break;
		case lSutraLoad:sutraLoad(g);break;
		case lPassLoad : passLoad(g);break;
		case lExitToMenu : exitToMenu(g);break;
		case lGameLoseOrWinToNameRect:gameLoseOrWinToNameRect(g);break;
		case lGameLoseOrWinSaveToPHB:gameLoseOrWinSaveToPHB(g);break;
		
		}
	}
	
	/**
	 * The save runs before readCompositor, so the list re-read into nameAndScore already contains
	 * the new name and score.
	 */
	private void gameLoseOrWinSaveToPHB(Graphics g) {
		afreshDraw(g, 5);
		afreshDraw(g, 15);
		afreshDraw(g, 25);
		afreshDraw(g, 35);
		ic.map.saveCompositor(ic.map.Paihangbang, ic.map.in.translateNameCode()
				,String.valueOf(ic.map.currentScore));
		afreshDraw(g, 45);
		afreshDraw(g, 55);
		afreshDraw(g, 65);
		afreshDraw(g, 75);
		afreshDraw(g, 85);
		ic.map.nameAndScore = ic.map.readCompositor(ic.map.Paihangbang);
		afreshDraw(g, 100);
	}

	private void gameLoseOrWinToNameRect(Graphics g) {
		afreshDraw(g, 15);
		if (iLetter == null) {iLetter = readImage(AddressName , Index.i_letter);}
		afreshDraw(g, 45);
		if (iSign == null) {iSign = readImage(AddressName , Index.i_sign);}
		afreshDraw(g, 90);
		if (iHandle == null) {iHandle = readImage(AddressName , Index.i_handle);}
		afreshDraw(g, 100);
	}

	/**
	 * Clears the game map, then reuses the menu load.
	 */
	private void exitToMenu(Graphics g) {
		ic.map = null;
		loadImageMenu(g);
	}

	/**
	 * passAfresh must run first, because compareLast and subRead act on the new ic.map it creates.
	 * The keyboard is locked afterwards.
	 */
	private void passLoad(Graphics g) {
		passAfresh(g);
		ic.map.compareLast();
	    ic.map.subRead();
		MyCanvas.keyboardLock = true;
	}

	/**
	 * Same sequence as passLoad, applied to a new SutraMode.
	 */
	private void sutraLoad(Graphics g) {
		sutraAfresh(g);
		ic.map.compareLast();
	    ic.map.subRead();
		MyCanvas.keyboardLock = true;
	}

	/**
	 * Drops the menu and creates a new SutraMode on every call, while images already loaded stay
	 * in memory. Background music starts only when audio is open.
	 */
	private void sutraAfresh(Graphics g) {
		ic.menu = null;
		ic.map = new SutraMode();
		if (iFire == null) { iFire = readImage(AddressName, Index.i_fire);}
		afreshDraw(g, 5);
		if (iSnow == null) { iSnow = readImage(AddressName, Index.i_snow);}
		if (iHandle == null) { iHandle = readImage(AddressName, Index.i_handle);}
		afreshDraw(g, 15);
		if (iBackground == null) { iBackground = readImage(AddressName, Index.i_background);}
		afreshDraw(g, 25);
		if (iBall == null) { iBall = readImage(AddressName, Index.i_ball);}
		afreshDraw(g, 35);
		if (iAngle == null) { iAngle = readImage(AddressName, Index.i_angle);}
		afreshDraw(g, 45);
		if (iNumber == null) { iNumber = readImage(AddressName, Index.i_number);}
		afreshDraw(g, 55);
		if (iBomb == null) { iBomb = readImage(AddressName, Index.i_bomb);}
		afreshDraw(g, 65);
		if (iSmallBall == null) { iSmallBall = readImage(AddressName, Index.i_smallball);}
		afreshDraw(g, 75);
		if (iTools == null) { iTools = readImage(AddressName, Index.i_tools);}
		afreshDraw(g, 85);
		if (ic.audio.open) ic.audio.start(Audio.BACKGROUND);
		afreshDraw(g, 100);
	}

	/**
	 * Like sutraAfresh but for a PassMode; it also loads the tollgate sheet and moves the bar in
	 * fewer steps.
	 */
	private void passAfresh(Graphics g) {
		ic.menu = null;
		ic.map = new PassMode();
		if (iFire == null) { iFire = readImage(AddressName, Index.i_fire);}
		afreshDraw(g, 5);
		if (iSnow == null) { iSnow = readImage(AddressName, Index.i_snow);}
		if (iHandle == null) { iHandle = readImage(AddressName, Index.i_handle);}
		if (iBackground == null) { iBackground = readImage(AddressName, Index.i_background);}
		afreshDraw(g, 25);
		if (iNumber == null) { iNumber = readImage(AddressName, Index.i_number);}
		if (iTollgate == null) { iTollgate = readImage(AddressName, Index.i_tollgate);}
		afreshDraw(g, 45);
		if (iBall == null) { iBall = readImage(AddressName, Index.i_ball);}
		if (iAngle == null) { iAngle = readImage(AddressName, Index.i_angle);}
		afreshDraw(g, 55);
		if (iBomb == null) { iBomb = readImage(AddressName, Index.i_bomb);}
		if (iSmallBall == null) { iSmallBall = readImage(AddressName, Index.i_smallball);}
		if (iTools == null) { iTools = readImage(AddressName, Index.i_tools);}
		afreshDraw(g, 80);
		if (ic.audio.open) ic.audio.start(Audio.BACKGROUND);
		afreshDraw(g, 100);
	}

	/**
	 * Loads images only; it creates no menu or map and starts no music.
	 */
	private void loadDataPHB(Graphics g) {
		afreshDraw(g, 5);
		if (iNumber == null) { iNumber = readImage(AddressName, Index.i_number);}
		afreshDraw(g, 15);
		if (iSign == null) { iSign = readImage(AddressName, Index.i_sign);}
		afreshDraw(g, 25);
		if (iLetter == null) { iLetter = readImage(AddressName, Index.i_letter);}
		afreshDraw(g, 35);
		
		if(iMenustring == null){iMenustring = readImage(AddressName, Index.i_menustring);}
		afreshDraw(g, 65);
		if(iBackground == null){iBackground = readImage(AddressName, Index.i_background);}
		afreshDraw(g, 89);
		
		afreshDraw(g, 100);
	}

	/**
	 * Creates the menu only if none exists, so an existing Menu object is kept, then starts theme
	 * music if audio is open.
	 */
	private void loadImageMenu(Graphics g) {
		afreshDraw(g, 5);
		if (ic.menu == null) {
			ic.menu = new Menu(ic);
		}
		afreshDraw(g, 15);
		if (iMenu == null) { iMenu = readImage(AddressName, Index.i_menu);}
		afreshDraw(g, 25);
		if(iMenustring == null){iMenustring = readImage(AddressName, Index.i_menustring);}
		afreshDraw(g, 35);
		if (iBall == null) { iBall = readImage(AddressName, Index.i_ball);}
		afreshDraw(g, 45);
		if (iAny == null) { iAny = readImage(AddressName, Index.i_any);}
		afreshDraw(g, 55);
		if (iAngle == null) { iAngle = readImage(AddressName, Index.i_angle);}
		afreshDraw(g, 65);
		if (iArrow == null) { iArrow = readImage(AddressName, Index.i_arrow);}
		afreshDraw(g, 75);
		if (iDone == null) { iDone = readImage(AddressName, Index.i_done);}
		afreshDraw(g, 85);
		if (ic.audio.open) ic.audio.start(Audio.THEME);
		afreshDraw(g, 100);
	}

	/**
	 * Clears cached images so later loads read them again; iLogo0 to iLogo2, iArchives, iSmallBall
	 * and iTools are left in place.
	 */
	public void reloadImage() {
		iMenu = null;
		iMenustring = null;
		iYesnosound = null;
		iHandle = null;
		iBall = null;
		iAny = null;
		iAngle = null;
		iArrow = null;
		iDone = null;
		iOption = null;
		iFire = null;
		iBackground = null;
		iSnow = null;
		iBomb = null;
		iNumber = null;
		iTollgate = null;
		iSave = null;
		iGrayball = null;
		iClock = null;
		iLosewin = null;
		iSign = null;
		iLetter = null;
		System.gc();
	}

	
	/**
	 * serviceRepaints blocks until the pending paint is done, so the bar shows value before the
	 * next loading step. isServiceRepaints is true only during that repaint.
	 */
	private void afreshDraw(Graphics g, int value) {
		MyCanvas.loadValue = value;
		ic.isServiceRepaints = true;
		ic.isRepaint();
		ic.serviceRepaints();
		ic.isServiceRepaints = false;
	}
	
	public void loading(Graphics g, int value,
			int x, int y, int lenW, int lenH, int color1, int color2, int color3) {
		// value is clamped to lenW, so with lenW 100 a value of 120 draws as 100 and ends the load
		// below.
		value = (value > lenW) ? lenW : value;
		g.setColor(0xFFFFF0);
		g.fillRect(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
		g.setColor(color1);
		g.fillRect(x , y , lenW , 4);
		g.setColor(color2);
		g.drawRect(x, y , lenW , 4);
		g.setColor(color3);
		// The inner fill is value - 3 wide and inset 2 pixels, so at a value of 3 or less nothing
		// is filled.
		g.fillRect( x + 2, y + 2, value - 3, 1);
		SRAM.drawSubString(g, new StringBuffer().append("加载中...").append(value).append("%").toString(), x, 
				y - g.getFont().getHeight() - 5, 0xffffff, 0xf54a2e, 0);
		// Reaching full width switches the flow to the state saved in tempState, clears tempState
		// to -1 and resets loadValue.
		if (value >= lenW) {
			MyCanvas.flowState = MyCanvas.tempState;
			MyCanvas.tempState = -1;
			MyCanvas.loadValue = 0;
		}
	}

	/**
	 * Performs the same hand-over as loading, but tests against a fixed 100 instead of a bar
	 * width.
	 */
	public static void into() {
		if (MyCanvas.loadValue >= 100) {
			MyCanvas.flowState = MyCanvas.tempState;
			MyCanvas.tempState = -1;
			MyCanvas.loadValue = 0;
		}
	}


	/**
	 * The file starts with a header of 4-byte big-endian offsets, one per index. At each offset is
	 * a 4-byte size that counts itself, then the image bytes. For example, index 2 skips 8 bytes
	 * and reads offset p, say 200. It then skips 200 - 12 = 188 bytes, reads size s and reads s -
	 * 4 bytes.
	 */
	public Image readImage(String binfile, int index) {  
        DataInputStream is = null;  
        byte[] tempData = null;
        byte[] data = null;  
        try {
        	is = new DataInputStream(getClass().getResourceAsStream(binfile));

           
        	is.readFully(new byte[index * 4]);    
            tempData = new byte[4];
            is.readFully(tempData);    
            
            // The masks stop sign extension of negative bytes from spilling into the higher bits.
            int p = (tempData[0] << 24) & 0xFF000000;  
            p = p | (tempData[1] << 16) & 0xFF0000;  
            p = p | (tempData[2] << 8) & 0xFF00;  
            p = p | (tempData[3] & 0xFF);  
            
            is.readFully(new byte[p - index * 4 - 4]);
            
            is.readFully(tempData);
            int size = ((tempData[0]  & 0xFF) << 24) | ((tempData[1]  & 0xFF) << 16) | ((tempData[2]  & 0xFF) << 8) | (tempData[3]  & 0xFF);
            data = new byte[size -4];
            is.readFully(data, 0, data.length);
            System.gc();  
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
            System.out.println("Load Data Error");  
            System.gc();  
            return null;  
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }  
        // The decode runs outside the try, so an error from createImage reaches the caller.
        return Image.createImage(data, 0, data.length);  
    }
	
	
	//Loads the picture with the given resource filename
	public final static Image loadImage(String url) {
		// Loads a standalone image by resource path and returns null on an IOException instead of
		// throwing.
		try {
			return Image.createImage(url);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("加载图上出错" + url);
			return null;
		}
	}
}
