/*
 * Runs one lantenor call on its own thread, which the constructor starts. Fork 0 launches payment
 * and, on success, calls keyDoneIntoGame on obj, which must then be a Menu. Fork 1 calls
 * MainIntro.intro.
 */
import lantenor.MainIntro;
import lantenor.PayForm;

public class LantenorPay implements Runnable{
	boolean result = false;
	Object obj = null;
	int fork = 0;
	public LantenorPay(Object obj, int fork){
		this.obj = obj;
		this.fork = fork;
		new Thread(this).start();
	}
	
	public void run(){
		switch(fork){
		case 0:{
			boolean result = PayForm.launchPay(ThisMIDlet.tm, ThisMIDlet.dis.getCurrent(), "本游戏一次性激活即可永久使用,快来体验游戏快感吧!", "YOUR_GAME_ID", "YOUR_PAY_ID", "1", 400, false);
			if (result) {
					Menu m = (Menu) obj ;
					m.keyDoneIntoGame();
			}
		}
			break;
		case 1: 
				MainIntro.leftTxt = 0;
				MainIntro.intro(ThisMIDlet.tm, ThisMIDlet.dis.getCurrent(), "YOUR_GAME_ID",
						"八彩玲珑泡", "10", 240, 320, -6, -7 );
			break;
		}
	}
}
