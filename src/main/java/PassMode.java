/*
 * Runs the level-based mode of the Map game: each call to paint draws the board, the bottom tray,
 * the timer and the level banner, and then, unless paused, runs the game logic in a fixed order. A
 * level is loaded from the resource "/pass/pass<passNum>.txt" into map, and one grid row is built
 * every fifth repaint while initRows counts down. While tollgateStart is set, calculatorTime
 * advances both the level time and the tray counter; each time the counter reaches appointSecond,
 * one random ball joins the seven-slot tray, and a full tray rises and merges into the grid. When
 * checkAchieve sees the board cleared, drawTollgateTime shows the time and score and then advances
 * passNum, or sets gameWin after the last level. subSave and subRead store the grid together with
 * three bytes and the tray contents.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PassMode extends Map {
	/**
	 * Incremented by calculatorTime whenever calt.calculatorTime(100) returns true, and reset to 0
	 * by addBottomBall after a ball is added.
	 */
	private byte calculagraph = 0;			//增加休眠球的计时
	/**
	 * Recomputed on every frame by addBottomBall as 100 - passNum * 3, so level 0 waits 100 ticks
	 * and passNum 10 waits 70.
	 */
	private byte appointSecond = 100;		//计时达到appointSecond时增加一个休眠球
	private final byte bottomNum = 7;		//底部小球黑色容器的容量	
	private Ball bottomBall[] = new Ball[bottomNum];	//底部小球数组
	/**
	 * -1 marks an empty slot; any other value is the type passed to Ball.setType.
	 */
	private byte bottomMap[] = new byte[bottomNum];		//记录底部小球属性和移动状态
	/**
	 * Set once all seven slots are full and cleared once all are empty again; while it is set,
	 * setBottomBall adds nothing and afreshRow does not shift the grid.
	 */
	private boolean isUPmove = false;		//标记底部小球是否全部满了
	private byte passNum = 0;				//关卡数
	private final byte totalPassNum = 25;	//关卡总数
	/**
	 * -1 means the level map has not been read yet, a positive value counts the rows still to
	 * build, and 0 means building is finished.
	 */
	private byte initRows = -1;				//每关地图待初始化的行数
	private byte currentInitRow = 0;		//每关地图当前初始化的行 
	private int timeTollgate = 0;			//关卡时间
	/**
	 * Used as a phase counter by drawTollgateTime: positive while the level time accumulates, then
	 * counted down from 0 to -25 while the score is shown, and below -25 for the final display.
	 */
	private int tempTime = 0;				//当前关卡结束时计算关卡时间中使用
	private int tempScore = 0;				//当前关卡消失球得分
	private boolean tollgateStart = false;	//判断是否开始关卡
	private boolean nextTollgateStart = false;//判断是否开始下一关卡
	private boolean drawTime = false;		//用来绘制当前关卡时间
	private boolean skip = false;			//跳过当前关卡显示
	private boolean gameWin = false;		//游戏胜利
	private int dtX = 70, dtY = 90;			//当前关卡共多少关卡的位置 
	final byte fastnessX = 17, fastnessY = 6;//关卡文字的固定位置
	private boolean dtM = false;			//当前关卡关卡是否移动到固定位置
	private Calculagraph calt = new Calculagraph();//计时器
	private int bottomBallX = 100,bottomBallY = 1750;
	/**
	 * Index up to which bottomBallMove moves rising balls, so the rising tray starts one more ball
	 * per frame.
	 */
	private byte times = 0;				//底部小球数组下标
	
	public PassMode(){
		Paihangbang = "PassPHB";
		mode = "Pass";
		saveTestGame("passModeTestGame");
	}
	/*
	 * 保存闯关模式参数
	 */
	private void passModeSave(String name){
		ByteArrayOutputStream daos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(daos);
		try {
			// The write order must match passModeRead: three bytes, then the 7 bottomMap bytes.
			dos.writeByte(calculagraph);
			dos.writeByte(appointSecond);
			dos.writeByte(passNum);
			for(int i = 0;i < bottomMap.length;i++)
				dos.writeByte(bottomMap[i]);
			saveArchive(name + saveFlag, daos.toByteArray());
			dos.close();
			dos = null;
			daos.close();
			daos = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/*
	 * 读取闯关模式参数
	 */
	private void passModeRead(String name){
		// Reads the fields back in the same order that passModeSave wrote them.
		DataInputStream dis = new DataInputStream(Map.loadArchive(name + saveFlag));
		try {	
			calculagraph = dis.readByte();
			appointSecond = dis.readByte();
			passNum = dis.readByte();
			for(int i = 0;i < bottomMap.length;i++)
				bottomMap[i] = dis.readByte();
			// Rebuilds the tray Ball objects from the restored bottomMap; slots holding -1 become
			// null.
			initAllBottomBall();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	public void subSave() {
		// The grid is stored under "PassMap" and the mode fields under "Pass"; subRead reads them
		// in the same pairing.
		saveMap("PassMap");
		passModeSave("Pass");
	}
	public void subRead() {
		if (readMap("PassMap")) {
			// The reset must come before passModeRead, because isVariableDefault zeroes passNum
			// and clears the tray, which would otherwise wipe the values just loaded; setFastness
			// puts the banner straight into its corner.
			isVariableDefault();
			setFastness();
			passModeRead("Pass");
			tollgateStart = true;
		}
	}
	/**
	 * 初始化变量
	 */
	private void isVariableDefault(){
		setBottomBallToNull();
		calculagraph = 0;
		isUPmove = false;
		passNum = 0;
		initRows = -1;
		currentInitRow = 0;
		timeTollgate = 0;
		tempScore = 0;
		tempTime = 0;
		nextTollgateStart = false;
		gameWin = false;
		times = 0;
	}
	
	/**
	 * 分批初始红蓝绿球形成地图
	 */
    private void initMap() {
		// A state machine driven by initRows: at -1 it resets, loads the level and counts its
		// rows; while positive it builds row currentInitRow on every fifth repaint; at 0 it
		// finishes. For example, six filled rows take about thirty repaints to appear.
		if(initAfreshGame){
			if(initRows < 0){
				isVariableDefault();
				variableDefault();
				setTollgateMap();
				initRows = checkRows();
			}else if(initRows == 0){
				if(MyCanvas.repaintTimes % 5 == 0){
					setKeyboardLock(true);
					resetNextBall(-1);
					resetCurrentBall();
					// The second reset puts initRows back to -1 and currentInitRow to 0, ready for
					// nextTollgate to use later.
					isVariableDefault();
					initAfreshGame = false;
					tollgateStart = true;
				}
			}else{				
				if(MyCanvas.repaintTimes % 5 == 0){
					setKeyboardLock(false);
					initRows();
					currentInitRow ++;
					initRows --;
				}
			}
		}
	}
    /**
     * 进入下一关
     */
	private void nextTollgate(){
		if(nextTollgateStart){
			if(initRows < 0){
				setBottomBallToNull();
				setTollgateMap();
				initRows = checkRows();
				// Starting from 0 makes row 0 use the unshifted layout in initRows.
				singleOrDouble = 0;
			}else if(initRows == 0){
				setKeyboardLock(true);
				resetNextBall(-1);
            	resetCurrentBall();
            	nextTollgateStart = false;
            	tollgateStart = true;
            	initRows = -1;
				currentInitRow = 0;
				calculagraph = 0;
				timeTollgate = 0;
				tempTime = 0;
				singleOrDouble = 0;
				fireTimes = 0;
			}else{				
				if(MyCanvas.repaintTimes % 5 == 0){
					setKeyboardLock(false);
					initRows();
					currentInitRow ++;
					initRows --;
				}
			}
		}
	}
	/**
	 * 初始底部小球数组和底部小球地图
	 */
	private void initAllBottomBall(){
		// Slot i is drawn at bottomBallX + (bWidth - 10) * i, so neighbouring tray balls overlap
		// by 10 units.
		for(int i = 0;i < bottomBall.length;i++){
			if(bottomMap[i] >= 0){
				Ball newBall = new Ball();
				newBall.setType(bottomMap[i]);
				newBall.setPosition(bottomBallX + (newBall.bWidth - 10)*i, bottomBallY);
				newBall.isNewBorn = true;
				bottomBall[i] = newBall;
				newBall = null;
			}else{
				bottomBall[i] = null;
				bottomMap[i] = -1;
			}
		}
	}
	/**
	 * 初始化每关地图
	 */
	private void initRows(){
		// Builds only the single row currentInitRow from map; cells below 0 stay empty.
		int i = currentInitRow;
		for(int j = 0;j < map[i].length;j++){
			// Rows alternate between offsets, depending on singleOrDouble. Shifted rows are drawn
			// half a cell to the left and skip column 0. Rows overlap by 20 units.
			if((i + singleOrDouble) % 2 == 0){
				if(map[i][j] >= 0){
					ball[i][j] = new Ball();
					ball[i][j].setPosition(j*bCellWidth, i*(bCellHeight - 20));
					ball[i][j].sW_H(bCellWidth, bCellHeight);
					ball[i][j].setType(map[i][j]);
					ball[i][j].setRowCol(i, j);
				}
			}else{
				if(j == 0)
					continue;
				if(map[i][j] >= 0){
					ball[i][j] = new Ball();
					ball[i][j].setPosition(j*bCellWidth - bCellWidth / 2, i*(bCellHeight - 20));
					ball[i][j].sW_H(bCellWidth, bCellHeight);
					ball[i][j].setType(map[i][j]);
					ball[i][j].setRowCol(i, j);
				}
			}
			
		}
	}
	/**
	 * 检查此关是否结束
	 * 结束则初始化关卡参数
	 */
	private boolean checkAchieve(){
		// Does nothing until the level is running; once checkMap reports the level done, it stops
		// the level timer, hands over to drawTollgateTime through drawTime, and drops the current
		// and next balls.
		if(tollgateStart){
			if(checkMap()){	
				tollgateStart = false;
				drawTime  = true;
				setKeyboardLock(false);
				cBall = null;
				nextBall = null;
				calculagraph = 0;
				return true;
			}
		}
		return false;
	}
	/**
	 * 绘制每关所用时间
	 */
	private void drawTollgateTime(Graphics g){
		if(drawTime && !gameWin){
			if(Load.iClock == null){
				Load.iClock = Load.ld.readImage(Load.AddressName, Index.i_clock);
			}
			// Half the clock image width is used, because the image holds two frames side by side.
			int cW = Load.iClock.getWidth() / 2, cH = Load.iClock.getHeight();
			int x = (176 - g.getFont().stringWidth(""+timeTollgate) + cW) >> 1;
			SRAM.drawClip(g, x - cW - 5, 45, cW, cH, 0, 0, Load.iClock);
			// appointSecond(passNum) here is the level's allowed time, not the tray field. Once
			// the time passes it, the second clock frame is drawn on three out of every five
			// repaints, which makes the clock blink.
			if(timeTollgate > appointSecond(passNum) && MyCanvas.repaintTimes % 5 < 3){
				SRAM.drawClip(g, x - cW - 5, 45, cW, cH, -cW, 0, Load.iClock);
			}
			SRAM.drawNumberL(g, timeTollgate, x, 50, 7, 10, 0, Load.iNumber);
			// On the first frame, the time counted by calculatorTime is copied into timeTollgate;
			// the next frame computes the score and sets skip; the frames down to -25 show it.
			if(tempTime > 0){
				timeTollgate = tempTime;
				tempTime = 0;
			}
			else if(tempTime == 0){
				tempScore = tollgateScore(passNum);
				tempTime --;
				skip = true;
				setKeyboardLock(true);
			}else if(tempTime > -25){
				tempTime --;
				SRAM.drawNumberL(g, tempScore, x, 73, 7, 10, 0, Load.iNumber);
				if(tempScore < 0){
					SRAM.drawClip(g, x - 7, 73, 7, 10, -77, 0, Load.iNumber);
				}else if(tempScore > 0){
					SRAM.drawClip(g, x - 7, 73, 7, 10, -84, 0, Load.iNumber);
				}
				SRAM.drawClip(g, x - 7 - 35, 70, 35, 13, -28, 0, Load.iTollgate);
				// On the last score frame, the earlier addScore is committed to currentScore and
				// this level's score becomes the new addScore.
				if(tempTime == -25){
					currentScore += addScore;
					addScore = 0;
					addScore += tempScore;
					tempScore = 0;
				}
			}else{
				SRAM.drawNumberL(g, addScore, x, 73, 7, 10, 0, Load.iNumber);
				SRAM.drawClip(g, x - 7 - 35, 70, 35, 13, -28, 0, Load.iTollgate);
				if(addScore < 0){
					SRAM.drawClip(g, x - 7, 73, 7, 10, -77, 0, Load.iNumber);
				}else if(addScore > 0){
					SRAM.drawClip(g, x - 7, 73, 7, 10, -84, 0, Load.iNumber);
				}else if(ct.calculatorSpace(1000)){
					if(passNum < totalPassNum){
						tempScore = 0;
						tempTime = 0;
						timeTollgate = 0;
						drawTime = false;
						resetDtXY();
						resetKeyLogic();
						passNum ++;
					}else{
						gameWin = true;
						skip = false;
						setKeyboardLock(true);
					}
				}
			}
		}
	}
    /**
     * 当前玩家是否赢得胜利
     */
    public boolean passWin(){
    	if (gameWin) 
    		return true;
    	return false;
    }
	/*
	 * 绘制当前关卡与闯关总数
	 */
	private void drawTollgate(Graphics g){
		SRAM.drawClip(g, dtX, dtY, 14, 13, 0, 0, Load.iTollgate);
		// Shows passNum + 1 right-aligned, with a 0 drawn in front below 10, so passNum 6 shows as
		// 07.
		SRAM.drawNumberR(g, passNum + 1, dtX + 20, dtY + 2, 7, 10, 0, Load.iNumber);
		if(passNum + 1 < 10)
			SRAM.drawNumberL(g, 0, dtX + 13, dtY + 2, 7, 10, 0, Load.iNumber);
		SRAM.drawClip(g, dtX + 28, dtY, 14, 13, -14, 0, Load.iTollgate);
		// The banner waits at (70, 90) until the delay check passes, then slides 5 units per frame
		// toward (17, 6), clamped so it never overshoots.
		if(dtM){
			if(dtX > fastnessX){
				dtX -= 5;
				if(dtX < fastnessX)
					dtX = fastnessX;
			}
			if(dtY > fastnessY){
				dtY -= 5;
				if(dtY < fastnessY)
					dtY = fastnessY;
			}
		}else{
			if(ct.calculatorSpace(1000)){
				Load.iClock = null;
				dtM = true;
				// Setting this starts nextTollgate loading the level whose number has just been
				// shown.
				nextTollgateStart = true;
				skip = false ;
			}
		}
	}
	/*
	 * 关卡文字复原
	 */
	private void resetDtXY(){
		dtX = 70;
		dtY = 90;
		dtM = false;
	}
	/*
	 * 关卡文字直接放到固定位置
	 */
	private void setFastness(){
		dtX = fastnessX;
		dtY = fastnessY;
		dtM = true;
	}
	/**
	 * 绘制失败或通关提示
	 */
	private void drawGameLoseWin(Graphics g){
		// The image holds two halves stacked vertically: the upper half is drawn on a win and the
		// lower half (offset -h) when every ball has gone gray. The image is loaded on demand and
		// released when neither case applies.
		if(!isPause){
			if(isDieAllGray){
				if(Load.iLosewin == null){
					Load.iLosewin = Load.ld.readImage(Load.AddressName, Index.i_losewin);
				}
				int w = Load.iLosewin.getWidth(), h =  Load.iLosewin.getHeight() / 2;
				SRAM.drawClip(g, (176 - w) >> 1, (220 - h) >> 1, w, h, 0, -h, Load.iLosewin);
			}else if(gameWin){
				if(Load.iLosewin == null){
					Load.iLosewin = Load.ld.readImage(Load.AddressName, Index.i_losewin);
				}
				int  w = Load.iLosewin.getWidth(), h =  Load.iLosewin.getHeight() / 2;
				SRAM.drawClip(g, (176 - w) >> 1, (220 - h) >> 1, w, h, 0, 0, Load.iLosewin);
			}else if(Load.iLosewin != null){
				Load.iLosewin = null;
			}
		}
	}
	/**
	 * 计算每关得分
	 * @param pass 当前关卡
	 * @return 每关所得分数  
	 */
	private int tollgateScore(int pass){
		// The raw value is the allowed time minus the time used, capped at 50; for example,
		// passNum 2 allows 30, so 12 used gives 18. If the raw value was negative, the converted
		// score is forced negative and divided by 100, and integer division truncates toward zero.
		int score = 0,rawScore=0;
		score = appointSecond(pass) - timeTollgate;
		score = (score > 50 ? 50 : score);
		rawScore=score;
		score = getScore(score);
		if(rawScore < 0){
			if(score > 0)
				score = -score;
			score = score / 100;
		}
		return score;
	}
	/**
	 * 计算每关规定时间
	 * @param pass 要计算的关卡
	 * @return 此关卡规定的时间
	 */
	private int appointSecond(int pass){
		// passNum 0 allows 20 and passNum 24 allows 140.
		return 20 + pass * 5;
	}
	/**
	 * 检查多少行非空闲的小球
	 * @return 非空闲的行数
	 */
	private byte checkRows(){
		byte num = 0;
		for(int i = 0;i < map.length;i++){
			for(int j = 0;j < map[i].length;j++){
				// The break stops at the first filled cell, so each row is counted at most once.
				if(map[i][j] >= 0){
					num ++;
					break;
				}
			}
		}
		return num;
	}
	/*
	 * 读取闯关模式的小球地图
	 */
	private void setTollgateMap(){
		// Reads raw bytes, exactly map[i].length per row, in row order, even though the resource
		// has a .txt name.
		DataInputStream dis = getInputStream("pass" + passNum);
		try{
			for(int i = 0;i < map.length;i++)
				dis.readFully(map[i]);
			dis.close();
			dis = null;
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * 以txt文本格式打开闯关小球地图
	 * @param name 地图名字
	 * @return 地图流
	 */
	private DataInputStream getInputStream(String name) {
		// Returns null when no resource with that name exists.
		InputStream is = this.getClass().getResourceAsStream("/pass/" + name + ".txt"); 
		DataInputStream dis = null;
		if (is != null) {
			dis = new DataInputStream(is);
		} 
		return dis;
	}
		
	protected void paint(Graphics g) {
		g.drawImage(Load.iBackground, 0, 0, 0);
////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制雪花~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		g.translate(32, 27);
		drawSnow(g, -16, -19, 11, 14);	
////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制地图边框~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		SRAM.rect(g, -3, -3, 118, 153, 0xda70d6, Load.iAngle);
		SRAM.rect(g, -3, 150, 20, 20, 0xda70d6, Load.iAngle);
		g.drawImage(Load.iFire, 56 - (Load.iFire.getWidth() >> 1), 162 - (Load.iFire.getHeight() >> 1) + 1, 0);
////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制地图小球~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		drawMapBall(g);
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制下一个小球~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		nextBallPaint(g);
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制当前的小球~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		cBallPaint(g);
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制底部小球的动画~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		drawBottomBall(g);
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制小球移动的路径~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		if(!isPause)
			calculateFireBallPath(g);
		
		g.translate(-32, -27);

//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制当前分数~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		SRAM.drawNumberR(g, currentScore, MyCanvas.screen_w - 16, 9, 7, 10, 0, Load.iNumber);
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制当前关卡的时间~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		drawTollgateTime(g);
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制当前关卡~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		drawTollgate(g);
////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~绘制清屏提示~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~	
		drawGameLoseWin(g);
		if(insMenu == null){
			drawHandle(g, MyCanvas.screen_w - Load.iHandle.getWidth() / 3 - 3, MyCanvas.screen_h -  Load.iHandle.getHeight() - 2, 0);
		}else{
			drawHandle(g, 3, MyCanvas.screen_h -  Load.iHandle.getHeight() - 2, 0);
			drawHandle(g, MyCanvas.screen_w - Load.iHandle.getWidth() / 3 - 3, MyCanvas.screen_h -  Load.iHandle.getHeight() - 2, 2);
		}
				
		// The logic runs only while not paused. Movement comes before the collision checks, and
		// checkBottomBallEmpty comes before addBottomBall, so a tray that has just emptied can
		// start filling again in the same frame.
		if(!isPause){
			initMap();
			nextTollgate();
			calculatorTime();
//////~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~底部小球的逻辑~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
			ballMove();
			cBall_Move();
			cBallCollide();
			bottomBallMove();
			bottomBallCollide();
			checkBottomBallEmpty();
			setBallGrayDie();
			setAllDieBomb();
			addScore();
			checkAchieve();
			addBottomBall();
			ballSwag();
			enforceBack();
			doubleMute();
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~底部小球逻辑结束~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
			if(MyCanvas.keyMode == MyCanvas.pressed){
				keyPressedLR(MyCanvas.keyCode);
			}
		}else{
			if(insMenu != null){
				insMenu.paint(g);
			}else
			if(in != null){
				in.paint(g);
			}
		}
	}
    /**
     * 关卡计时与休眠球计时
     */
	private void calculatorTime(){
	    // Both counters stop while a level is loading or its result is shown, because
	    // tollgateStart is false then.
	    if(tollgateStart){
	    	if(ThisMIDlet.isTime){
		    	tempTime++;
		    }
		    if(calt.calculatorTime(100)){
		    	calculagraph ++;
		    }
	    }
	}
	private void setBottomBallToNull(){
		for(int i = 0;i < bottomBall.length;i++){
			bottomBall[i] = null;
			bottomMap[i] = -1;
		}
	}
	/**
     * 绘制底部小球
     */
	private void drawBottomBall(Graphics g){
		for(int i = 0;i < bottomBall.length;i++){
			if(bottomBall[i] != null){
				if(!bottomBall[i].isBomb){
					bottomBall[i].paint(g);
				}else{
					bottomBall[i].bombPaint(g);
					// An exploding ball advances its bombFrame every third repaint and is removed
					// after frame 3.
					if(bottomBall[i].bombFrame < 3){
						if(MyCanvas.repaintTimes % 3 == 0)
							bottomBall[i].bombFrame ++;
					}else{
						bottomBall[i] = null;
					}
				}
			}
		}
	}
	/*
	 * 加入底部小球
	 */
	private void addBottomBall(){
		// For example, passNum 5 gives 85 ticks between tray balls.
		appointSecond = (byte)(100 - passNum * 3);
		if(calculagraph >= appointSecond){
			setBottomBall();
			calculagraph = 0;
		}
	}
	/**
     * 设置底部小球
     */
	private void setBottomBall(){
		// Fills only the first empty slot, then checks whether that filled the tray.
		if(!isUPmove && !gameDie){
			for(int i = 0;i < bottomBall.length;i++){
				if(bottomBall[i] == null){
					Ball newBall = new Ball();
					bottomMap[i] = getRandomNumber();
					newBall.setType(bottomMap[i]);
					newBall.setPosition(bottomBallX + (newBall.bWidth - 10)*i, bottomBallY);
					newBall.isNewBorn = true;
					bottomBall[i] = newBall;
					newBall = null;
					break;
				}
			}
		}
		checkBottomBallFull();
	}
	/**
	 * 随机生成小球类型
	 * @return 随机球
	 */
	public byte getRandomNumber(){
		// The >>> 1 makes the random int non-negative before %, so the units digit lies in 0 to
		// ballTypeTotal - 1 and the tens digit is 0 or 10; for example, 3 + 10 gives 13.
		byte gewei = (byte)((rd.nextInt() >>> 1) % ballTypeTotal);
		byte shiwei = (byte)((rd.nextInt() >>> 1) % 2 * 10);
		return (byte)(gewei + shiwei);
	}
	/**
     * 检查底部小球是否填满
     */
    private boolean checkBottomBallFull(){
    	if(!isUPmove){
	    	int num = 0;
	    	for(int k = 0;k < bottomBall.length;k++){
	    		if(bottomBall[k] != null)
	    			num ++;
	    	}
	    	// When all seven slots are full, every ball is given speedY 100 and isUpMove, and is
	    	// re-spaced at 30 + (bWidth + 10) * k before it rises.
	    	if(num >= bottomBall.length){
	    		for(int k = 0;k < bottomBall.length;k++){
	    			bottomBall[k].speedY = 100;
	    			bottomBall[k].isUpMove = true;
	    			bottomBall[k].setPosition(30 + (bottomBall[k].bWidth + 10)*k, bottomBallY);
	    		}
	    		isUPmove = !isUPmove;
    			return true;
	    	}
	    	return false;
    	}
    	return false;
    }
    /**
     * 检查底部小球已移动到小球地图
     * @return 底部小球是否平移到空 为真
     */
    private boolean checkBottomBallEmpty(){
    	if(isUPmove){
	    	int num = 0;
	    	for(int k = 0;k < bottomBall.length;k++){
	    		if(bottomBall[k] == null)
	    			num ++;
	    	}
	    	// Once every slot is null, the tray may start refilling.
	    	if(num >= bottomBall.length){
	    		isUPmove = !isUPmove;
	    		return true;
	    	}
	    	return false;
    	}
    	return false;
    }
    /**
     * 底部小球是否相撞;
     * 若相撞，取消底部小球的移动 属性
     */
    private void bottomBallCollide(){
		for(int k = 0;k < bottomBall.length;k++){
			if(bottomBall[k] != null){
				if(bottomBall[k].isUpMove){
					// The labelled break ends the grid scan at the first non-dropping ball hit, so
					// each tray ball merges at most once per frame.
					collideLoop:for(int i = 0;i < ball.length;i++){
						for(int j = 0;j < ball[i].length;j++){
							if(ball[i][j] != null && !ball[i][j].isDrop){
								int collideResult = collide(ball[i][j], bottomBall[k]);
								if(collideResult >= 0){	
									int[] xy =  getCollidePosition(ball[i][j], bottomBall[k], collideResult);
									bottomBall[k].isUpMove = false;
									rejoin(bottomBall[k], xy[1], xy[0]);
									bottomBallCollided(k);
									break collideLoop;
								}
							}
						}
					}
				}
			}
		}
	}
    /**
     * 底部小球碰撞后行为
     * @param k 碰撞小球的下标
     */
    private void bottomBallCollided(int k){
    	// This relies on rejoin having just set the row and col of bottomBall[k], so it must run
    	// after rejoin; the slot is freed last.
    	ball[bottomBall[k].row][bottomBall[k].col].isNewBorn = true;
		appointType = ball[bottomBall[k].row][bottomBall[k].col].type;
		judgeColor(ball[bottomBall[k].row][bottomBall[k].col]);
		judgeNum(bottomBall[k].row, bottomBall[k].col);
		checkDie();
		bottomBall[k] = null;
		bottomMap[k] = -1;
    }
    
    /**
     * 底部小球移动
     */
    private void bottomBallMove(){
    	for(int i = 0;i < bottomBall.length;i++){//遍历底部小球
    		if(bottomBall[i] != null){//若此位置底部小球不为空
    			if(bottomBall[i].isUpMove){//若此位置底部小球上移
    				bottomBall[i].bY -= bottomBall[i].speedY; 	//速度上移到小球地图
    				// A ball that rises past -20 without touching the grid is discarded.
    				if(bottomBall[i].bY <= -20){
    					bottomBall[i] = null;
    					bottomMap[i] = -1;
    				}
    				// Balls below index times are moved and passed; the ball at index times is
    				// moved, then times advances and the loop stops. If that slot is empty, the
    				// loop runs on without advancing times.
    				if(i == times){
						times ++;
						break;
					}
    			}
    		}
    	}
    	if(times >= bottomNum){
    		times = 0;
    	}
    }
    /**
	 * 设置所有的底部小球为灰色
	 */
	public void setBottomBallGray(){
		if(gameDie){
			if(!isDieAllGray){
				// Acts only once the game is lost, the gray-out has not finished, and grayUpNum
				// has reached the last grid row index.
				if(grayUpNum == ball.length - 1){
					for(int i = 0;i < bottomBall.length;i++){
						if(bottomBall[i] != null)
							bottomBall[i].grayDie = true;
					}
				}
			}
		}
	}
    /**
     * 设置底部小球为爆炸状态
     */
    public void setBottomBallBomb(){
    	if(afreshBomb){
    		if(bombUpNum == ball.length - 1){
    			for(int i = 0;i < bottomBall.length;i++){
    				if(bottomBall[i] != null){
    					bottomBall[i].isBomb = true;
    					bottomMap[i] = -1;
    				}
    			}	
    		}
    	}
    }
    public void afreshRow(){
    	// For example, passNum 10 needs 15 hits before changeForBallPosition runs, unless the tray
    	// is rising.
    	appointTimes = (byte)(20 - passNum / 2);
    	if(fireTimes >= appointTimes){
    		if(!isUPmove)changeForBallPosition();
    	}
    }
    /**
     * 击打火球的次数加一 来决定地图的偶数奇数行
     */
    public void addFiretimes(){
    	// Hits are counted only from passNum 8 onward, so on earlier levels fireTimes does not
    	// grow here.
    	if(passNum >= 8)
    		fireTimes ++;
    }
    protected boolean keySkip(int keyCode) {
		// While skip is set, every key is consumed. Key -5 or KEY_NUM5 commits both pending scores
		// and sets tempTime to -26, which sends drawTollgateTime straight to its final branch.
		if(skip){
			switch (keyCode) {
				case -5:
				case Canvas.KEY_NUM5:
					currentScore += tempScore;
					currentScore += addScore;
					addScore = 0;
					tempScore = 0;
					tempTime = -26;
					skip = false;
					setKeyboardLock(false);
				break;
	
			default:
				break;
			}
			return true;
		}
		return false;
	}
}
