/*
 * A ball game mode built on Map that sets its own ranking key, mode name and map save key, then
 * draws the board on each paint and, when not paused, advances the game logic in the same call.
 * While initAfreshGame is set, initMap runs on every fifth repaint to add starting rows one at a
 * time, counting down timesRow. Once the countdown ends, it resets the counter, prepares the next
 * and moving balls and clears initAfreshGame so normal play begins.
 */
import javax.microedition.lcdui.Graphics;

public class SutraMode extends Map{

	private byte timesRow=5;	
	
	public SutraMode(){
		initAfreshGame=true;
		Paihangbang="SutraPHB";
		mode="Sutra";
		saveTestGame("sutraModeTestGame");
	}
	
	public void subSave(){
		saveMap("SutraMap");
	}
	
	public void subRead(){
		readMap("SutraMap");
	}

	protected void paint(Graphics g) {
		g.drawImage(Load.iBackground, 0, 0, 0);
		g.translate(32, 27);
		drawSnow(g, -16, -19, 11, 14);
		SRAM.rect(g, -3, -3, 118, 153, 0xda70d6, Load.iAngle);
		SRAM.rect(g, -3, 150, 20, 20, 0xda70d6, Load.iAngle);
		g.drawImage(Load.iFire, 56-(Load.iFire.getWidth()>>1), 162-(Load.iFire.getHeight()>>1)+1, 0);
		drawMapBall(g);	
		nextBallPaint(g);
		cBallPaint(g);
		if(!isPause){
		    calculateFireBallPath(g);
		}	
		g.translate(-32, -27);
		SRAM.drawNumberR(g, currentScore, MyCanvas.screen_w-16, 9, 7, 10, 0, Load.iNumber);

		if(insMenu==null){
			drawHandle(g, MyCanvas.screen_w-(Load.iHandle.getWidth()/3)-3, MyCanvas.screen_h-Load.iHandle.getHeight()-2, 0);
		}else{
			drawHandle(g, 3, MyCanvas.screen_h-Load.iHandle.getHeight()-2, 0);
			drawHandle(g, MyCanvas.screen_w-(Load.iHandle.getWidth()/3)-3, MyCanvas.screen_h-Load.iHandle.getHeight()-2, 2);
		}
		// Logic steps run after drawing, so each frame shows the state left by the previous tick;
		// the call order below decides how movement, collisions, removals and scoring see one
		// another's results.
		if(!isPause){		    			    
			initMap();
			ballMove();
			cBall_Move();
		    cBallCollide();
			setBallGrayDie();
			setAllDieBomb();
			addScore();
			ballSwag();
			enforceBack();
			doubleMute();
			keyPressedLR(MyCanvas.keyCode);
		}else{
		    if (insMenu != null) {
		        insMenu.paint(g);
		    }else if(in!=null){
	        	in.paint(g);
	        }
		}
	}
	
	private void isVariableDefault(){
		timesRow=5;
	}
	
	/**
	 * With timesRow starting at 5, qualifying frames add five rows, and variableDefault runs only
	 * on the first. A sixth qualifying frame resets the counter and ends the start phase.
	 */
	private void initMap(){	
		if(initAfreshGame&&MyCanvas.repaintTimes%5==0){
			if(timesRow>0){
				if(timesRow==5){
					variableDefault();
				}
				changeForBallPosition();
				timesRow--;
				setKeyboardLock(false);				
			}else{
				isVariableDefault();
				setKeyboardLock(true);
				resetNextBall(-1);
				initMoveBall(-1);
				initAfreshGame=false;
			}
		}
	}
	
	/**
	 * Adds a row only once fireTimes has reached appointTimes.
	 */
	public void afreshRow(){
		if(fireTimes>=appointTimes){
			changeForBallPosition();
		}
	}
	
}
