/*
 * Runs the main menu screen: an intro where eight ball sprites circle a fixed point, shrink in and
 * then fly outward, followed by a list of eight entries whose rows slide into place, plus the
 * sub-screens those entries open. paint and keyPressed both dispatch on option, which stays -1
 * while the main list is active and otherwise holds the chosen entry's index. The intro moves
 * through menuState from ingoing to any to inMenu, one step per painted frame, and a key press
 * during any sets cFixed so the intro finishes. Choosing a game mode, the ranking board or leaving
 * a sub-screen writes the static flow and load states in MyCanvas and Load, so the canvas switches
 * to its loading flow.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Menu extends Pactake{
	//菜单的选项
	public byte isFlag = 0,option=-1;	
	//可选用的有：单机模式、网络模式、排行榜、游戏帮助、环境设置、更多游戏、关于游戏、退出游戏
	public final byte sutraMode = 0, passMode = 1, paihangbang = 2,
		gameHelp = 3, soundSet = 4, moreGame = 5, about = 6, exitGame = 7;
	/**
	 * Only moves forward: ingoing measures the sprite sheets, any plays the ring intro, inMenu
	 * shows the list.
	 */
	private byte menuState = 0;//用菜单的一些信息的标识
	private final byte ingoing = 0, any = 1, inMenu = 2;//菜单的状况
	private short icR=105;//球拍连形体的长度
	private short pX=65, pY=175,//发射球体的起始坐标【Y值固定】
				msw, /*菜单字的宽度*/msh,/*菜单子的高度*/
				speed = 1;//抛射体移动的速度
	private int icX,icY, nS/*开始旋转的起始点*/;//球拍连形体的X、Y、起始点
	private boolean fixedR = false,/*以一定的范围进行长度变化*/
					cFixed = false;/*开始以球形态飞出*/
	private short bW,//球拍形体的宽
				  bH;//球拍形体的高
	private final byte sSRow = 4;//连接字符串的外围执行坐标的数组第二维
	/**
	 * xy[0] holds the x offsets and xy[1] the y offsets of the five visible rows; they start
	 * random and are stepped to 0 by 10 per frame so the rows slide in.
	 */
	private short[][] xy = new short[2][5];//菜单字符串的X、Y偏移
	/**
	 * Row of the highlight inside the five visible rows, 0 to 4.
	 */
	private byte sSNum = 0; //连接字符串的所执行坐标标识,[首]
	/**
	 * Index of the entry drawn in the top visible row, 0 to 3, so the rows show entries sSStart to
	 * sSStart + 4.
	 */
	private byte sSStart = 0; //连接字符串的所执行坐标标识,[尾]
	/**
	 * In the mode submenu, 0 picks afreshGame and 1 picks loadGame.
	 */
	private byte actFlag = 0;
	private final byte afreshGame = 0;
	private final byte loadGame = 1;
	private final byte[] strFrame = {7,8};
	/**
	 * Maps entry index to a row of the iMenustring sheet; strFrame does the same for the two
	 * submenu entries.
	 */
	private final byte[] mainStrFrame = {0,1,2,3,4,11,5,6};
	private int x = 35;//菜单选项或者连接字符串的x坐标
	private int y = 144;//菜单选项或者连接字符串的y坐标
	private int w = 65;//菜单选项的倾斜框的基本宽度
	MyCanvas ic;
	Random r = new Random();
	
	public Menu(MyCanvas ic){
		super(ic);
		this.ic = ic;
		xyInit();
	}
	public void xyInit(){
		for (int i = 0; i < xy[0].length; i++) {//随机一些球的坐标
			// Java's % keeps the sign, so each offset is a multiple of 10 from -140 to 140; e.g.
			// nextInt() = -1234 gives -34, then -3, then -30. Being multiples of 10 lets the ±10
			// steps in drawMenuScreen land exactly on 0.
			xy[0][i] = (short)(r.nextInt() % 150/10*10);
			xy[1][i] = (short)(r.nextInt() % 150/10*10);
		}
	}
	protected void paint(Graphics g){//菜单界面例程的绘图
		switch (option) {//option的每一项对应一个分界面
		case sutraMode://前二关类似
		case passMode:
			drawMenuScreen(g);//主界面[菜单的其它内容]
			// Puts the submenu to the right of the main box, level with the row of the chosen
			// entry; option is 0 or 1 here.
			drawGameMode(g,x+w,144+option*(msh+2));//玩关模式
			break;
		case paihangbang:
			drawPaihangbang(g);//排行榜
			break;
		case gameHelp:
			drawGamehelp(g);//游戏帮助
			break;
		case soundSet:
			g.drawImage(Load.iMenu, 0, 0, 0);
			drawOptionSet(g, x, y, 0xf8e0f6, false);//环境设置
			break;
		case about:
			drawAbout(g);//游戏说明
			break;
		case exitGame:
			break;
		default:
			drawMenuScreen(g);
			break;
		}
	}
	/*游戏模式设置*/
	public void drawGameMode(Graphics g,int x, int y){//x为名字右定位点，y为主项的非定位点【第0项字所点】
		g.setColor(0xffd4fc);
		g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
		g.fillRect(x-5, y+(msh+2)*actFlag, w,16);
		SRAM.rect(g, x-5, y-4, w, 43, 0xda70d6, Load.iAngle);
		for (int i = 0; i < 2; i++) {
			// Both entries are first drawn from the sheet's right column, then row actFlag is
			// drawn again from the left column over the fill bar.
			SRAM.drawClip(g,x+w/2-msw/2-5, y+(msh+2)*i, msw, msh, -msw, -strFrame[i]*msh, Load.iMenustring);
		}
		SRAM.drawClip(g,x+w/2-msw/2-5, y+(msh+2)*actFlag, msw, msh, 0, -strFrame[actFlag]*msh, Load.iMenustring);
		// >>>1 makes the value non-negative, so %2 is 0 or 1 and a random half of iDone is drawn
		// each frame, making the mark flicker.
		SRAM.drawClip(g,x+w, y-7+(msh+2)*actFlag, Load.iDone.getWidth()>>1, Load.iDone.getHeight(), (-Load.iDone.getWidth()>>1)*((r.nextInt()>>>1)%2), 0,Load.iDone);
	}
	public void drawAbout(Graphics g){
		if (Load.iBackground == null) {Load.iBackground = Load.ld.readImage(Load.AddressName, Index.i_background);}
		rowWidth = MyCanvas.screen_w-25;
		g.drawImage(Load.iBackground, 0, 0, 0);
		int x = MyCanvas.screen_w/2, y = MyCanvas.screen_h/2;
		// Rows that fit on screen, e.g. a font height of 14 gives 290 / 16 = 18; capped so a short
		// text doesn't index past lines.
		len = (MyCanvas.screen_h - 30)/(font.getHeight() + 2);
		if(len>lines.length){len = lines.length;}
		drawTextAndScrollBar(g, lines, len, rowSplace, x, y, 1, 1, step);
	}
	public void drawMenuScreen(Graphics g){//以下为主界面的东帝的动画化部分
		g.drawImage(Load.iMenu, 0, 0, 0);
		switch (menuState) {
		case ingoing:
			// The ball sheet holds 8 frames side by side, one per ring ball; the string sheet has
			// two columns and 12 rows.
			bW = (short)(Load.iBall.getWidth()/8); 
			bH = (short)(Load.iBall.getHeight());
			msw = (short)(Load.iMenustring.getWidth()>>1);//得到菜单字符的宽度【选中和非选中各占一半】
			msh = (short)(Load.iMenustring.getHeight()/12);//得到菜单字符的高度
			// Done only once because the any and inMenu states read bW, bH, msw and msh.
			menuState = any;
			break;		
		case any://执行球旋转（需注意按键动作）、球跃出、发光
			for (int i = 0; i < 8; i++) {
				// For angle a = (nS + i*45) % 360, (450 - a) % 360 is 90 - a wrapped into 0..359,
				// so X reads the table a quarter turn ahead of Y; a = 0 gives X index 90 and Y
				// index 0. Y is subtracted because screen y grows downward.
				icX = (Angle.Lsin[(450 - (nS + i * 45) % 360) % 360] * icR) /1000 + pX;
				icY = pY - (Angle.Lsin[(nS + i * 45) % 360] * icR) /1000;
				SRAM.drawClip(g, icX, icY, bW, bH, -bW*i, 0, Load.iBall);
			}
			// Without a key, icR goes 105, 95 ... 5, then fixedR turns true and it grows 15, 25,
			// 35 and holds at 45 while iAny flashes. After a key it shrinks 45 ... 5, fixedR
			// clears, and it grows by 10 up to 155, when the list appears and iAny is released.
			if (cFixed) {
				if (icR > 10 && fixedR) {icR -= 10;}
				else {
					fixedR = false;
					if (icR < 150) {icR += 10;}
					else{
						menuState = inMenu;
						Load.iAny = null;
					}
				}
				// Shows the flash on 3 of every 5 frames.
				if (MyCanvas.repaintTimes%5<3 && fixedR) {//球形态变换的效果闪烁
					g.drawImage(Load.iAny, pX-Load.iAny.getWidth()/2+5,pY-Load.iAny.getHeight()/2+5, 0);
				}
			}else {
				if (icR > 10 && !fixedR) {icR -= 10;}
				else {
					fixedR = true;
					if (icR < 30) {icR += 10;}
					else{icR = 45;}
					if (MyCanvas.repaintTimes%5<3) {
						g.drawImage(Load.iAny, pX-Load.iAny.getWidth()/2+5,pY-Load.iAny.getHeight()/2+5, 0);
					}
				}
			}
			// Spin speed rises 1, 3 ... 31 degrees per frame and then stays at 31.
			nS = ((nS += speed)%360);
			if (speed<30) {
				speed +=2;
			}
			break;
		case inMenu:
			for (int i = 0; i <= sSRow; i++) {
				SRAM.drawClip(g,x+xy[0][i]+w/2-msw/2-5, y+(msh+2)*i+xy[1][i], msw, msh, -msw, -mainStrFrame[i+sSStart]*msh, Load.iMenustring);//执行【从上往下】
				if (xy[1][i] > 0) {
					xy[1][i] -=10;
				}else if (xy[1][i] < 0) {
					xy[1][i] +=10;
				}
				if (xy[0][i] > 0) {
					xy[0][i] -=10;
				}else if (xy[0][i] < 0) {
					xy[0][i] +=10;
				}
			}
			g.setColor(0xf8e0f6);//刷主选项
			g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
			g.fillRect(x-5, y+(msh+2)*sSNum, w,16);
			// The highlighted row is redrawn from the left column using isFlag, which equals
			// sSStart + sSNum.
			SRAM.drawClip(g,x+xy[0][sSNum]+w/2-msw/2-5, y+(msh+2)*sSNum+xy[1][sSNum], msw, msh, 0, -mainStrFrame[isFlag]*msh, Load.iMenustring);
			if (option == -1)//只在主菜单状态下显示选中标记
			{
				SRAM.drawClip(g,x+w+xy[0][sSNum], y-7+(msh+2)*sSNum+xy[1][sSNum], Load.iDone.getWidth()>>1, Load.iDone.getHeight(), (-Load.iDone.getWidth()>>1)*((r.nextInt()>>>1)%2), 0,Load.iDone);
			}
			SRAM.rect(g, x-5, y-4, w, 100, 0xf249b0, Load.iAngle);
			// Arrows blink above the box while entries lie above the highlight and below it while
			// entries lie below; the top one uses the left half of iArrow, the bottom one the
			// right half.
			if(isFlag > 0 && MyCanvas.repaintTimes%5<3){SRAM.drawClip(g,x+(w-Load.iArrow.getWidth()>>1), y-14, Load.iArrow.getWidth()/2,Load.iArrow.getHeight(), 0, 0, Load.iArrow);}
			if(isFlag < 7 && MyCanvas.repaintTimes%5<3){SRAM.drawClip(g,x+(w-Load.iArrow.getWidth()>>1), y+100-2,Load.iArrow.getWidth()/2,Load.iArrow.getHeight(), -Load.iArrow.getWidth()/2, 0, Load.iArrow);}
			break;
		}
	}
	/**
	 * Returns true only when all ten offsets are 0, meaning the rows have finished sliding.
	 */
	public boolean checkCoordinate(){
		int num = 0;
		for (int i = 0; i < xy.length; i++) {
			for (int j = 0; j < xy[i].length; j++) {
				if (xy[i][j] == 0) {
					num++;
					if (num >= xy.length*xy[0].length) {
						return true; //已请零
					}
				}
			}
		}
		return false;
	}
	public void setZero(){//数组清零
		for (int i = 0; i < xy.length; i++) {
			for (int j = 0; j < xy[i].length; j++) {
				if (xy[i][j] != 0) {
					xy[i][j] = 0;
				}
			}
		}
	}
	protected void keyPressed(int keyCode){
		switch (option) {
		case sutraMode:
		case passMode:
			keyGameMode(keyCode);
			break;
		case paihangbang:
			keyPaihangbang(keyCode);
			break;
		case gameHelp:
			keyGamehelp(keyCode);
			break;
		case soundSet:
			keyOptionSet(keyCode);
			break;
		case about:
			keyAbout(keyCode);
			break;
		case exitGame:
			break;
		default:
			keyMenuScreen(keyCode);
			break;
		}
	}
	protected void keyGameMode(int keyCode){
	  switch(keyCode){
			case -1:
			case Canvas.KEY_NUM2:
				actFlag --;  
				// Two entries, so both directions wrap between 0 and 1.
				actFlag = actFlag<0?1:actFlag;  
				break;  
			case -2:
			case Canvas.KEY_NUM8:
				actFlag ++;
				actFlag = actFlag>1?0:actFlag;
				break;				  
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				new LantenorPay(this, 0);
				break;
			case -7:
				option = -1;
				break;
	  }
	}
	/**
	 * Each mode and choice pair maps to its own loadState, shown on the loading screen, followed by
	 * the game run.
	 */
	public void keyDoneIntoGame(){
		// If option is neither mode, no state changes.
		switch (actFlag) {
		case afreshGame:
			if (option == sutraMode) {
				Load.loadState = Load.lSutraAfresh;
				MyCanvas.flowState = MyCanvas.flowLoading;
				MyCanvas.tempState = MyCanvas.flowRun;
			}else if (option == passMode){
				Load.loadState = Load.lPassAfresh;
				MyCanvas.flowState = MyCanvas.flowLoading;
				MyCanvas.tempState = MyCanvas.flowRun;
			}
			break;
			case loadGame:
				if (option == sutraMode) {
					Load.loadState = Load.lSutraLoad;
					MyCanvas.flowState = MyCanvas.flowLoading;
					MyCanvas.tempState = MyCanvas.flowRun;
				}else if(option == passMode){
					Load.loadState = Load.lPassLoad;
					MyCanvas.flowState = MyCanvas.flowLoading;
					MyCanvas.tempState = MyCanvas.flowRun;
				}
				break;
		}
	}
	protected void keyPHBBack(int keyCode){
		switch(keyCode){
		case -7:
			// Drops the ranking data and goes back through the loading flow with lMenu, landing on
			// the main list.
			nameAndScore = null;
			Load.loadState = Load.lMenu;
			MyCanvas.flowState = MyCanvas.flowLoading;
			MyCanvas.tempState = MyCanvas.flowMenu;
			option = -1;
			break;
		}
	}
	protected void keyGamehelpBack(int keyCode){
		switch(keyCode){
		case -7:
			lines = null;
			step = 0;
			helpState = 0;
			option = -1;
			break;
		}
	}
	public void keyOptionSetBack(int keyCode){
		option = -1;
	}
	protected void keyAbout(int keyCode){
		switch (keyCode) {
		case -7:
			lines = null;
			option = -1;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			// Keeps step + len within lines.length so the last page stays full.
			if(len+step<lines.length){step++;}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			if(step>0){step--;}
			break;
		}
	}
	protected void keyMenuScreen(int keyCode){
		switch (menuState) {
		// While the ring spins, any digit, arrow or soft key starts the collapse. Before it spins
		// (ingoing), keys do nothing.
		case any:
			 switch (keyCode) {
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			case -1:
			case -2:
			case -3:
			case -4:
			case -5:
			case -6:
			case -7:
				cFixed = true;
				break;
			}
			break;
		case inMenu:
			// While rows are still sliding, a key only snaps them into place and is consumed, so
			// navigation acts on settled rows.
			if (!checkCoordinate()) {
				setZero();
				return;
			}
			switch (keyCode) {
			case -1:
			case Canvas.KEY_NUM2:
				// Up from entry 0 (sSStart 0, sSNum 0) wraps to 7 with sSStart 3 and sSNum 4,
				// showing the last five entries with the bottom row highlighted; otherwise the
				// window scrolls only when the highlight is already in row 0.
				isFlag--;  
				isFlag = isFlag<0?7:isFlag;  
				if (sSNum<=0) {
					sSStart--;
					if(sSStart<0) {sSStart = 3;sSNum = 4;}
				}else {sSNum--;}
				break;  
			case -2:
			case Canvas.KEY_NUM8:
				isFlag++;
				isFlag = isFlag>7?0:isFlag;
				if (sSNum>=4) {
					sSStart++;
					if(sSStart>3) {sSStart = 0;sSNum = 0;}
				}else {sSNum++;}
				break;				  
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (isFlag) {
				case sutraMode:
					option = sutraMode;
					break;
				case passMode:
					option = passMode;
					break;
				case paihangbang:
					// Switches the canvas to loading the ranking data and back to the menu flow,
					// with option set so paint then draws the ranking board.
					Load.loadState = Load.lDataPHB;
					MyCanvas.flowState = MyCanvas.flowLoading;
					MyCanvas.tempState = MyCanvas.flowMenu;
					openThePaiHangBang();
					option = paihangbang;//排行楼
					break;
				case gameHelp:
					// The text is split to rowWidth before option changes so the help screen has
					// lines on its first paint.
					lines = getAllLines(readTXT("/text/playway.txt"),rowWidth, font);
					option = gameHelp;
					break;
				case soundSet:
					option = soundSet;//设置
					break;
				case moreGame:
					new LantenorPay(this,1);
					break;
				case about:
					lines = getAllLines(readTXT("/text/about.txt"),rowWidth, font);
					option = about;//介绍
					break;
				case exitGame:
					ThisMIDlet.quit();
					break;
				}
				break;
			}break;
		}
	}
}
