/*
 * Entry point that creates the canvas and starts one background thread in its constructor;
 * startApp then shows that canvas. The thread loops while running is true: each pass sets isTime
 * (and bumps clockTime) when ct.calculatorTime(1000) returns true, sleeps for the canvas's
 * sleepTime and asks it to repaint.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ThisMIDlet extends MIDlet implements Runnable{

	public static ThisMIDlet tm=null;
	public static Display dis;
	MyCanvas ic;
	Thread thread;
	Calculagraph ct;
	boolean running;
	static int clockTime=0;
	static boolean isTime=false;
	
	public ThisMIDlet() {
		tm = this;
		ct=new Calculagraph();
		dis = Display.getDisplay(this);
		ic = new MyCanvas();
		thread = new Thread(this);
		running = true;
		thread.start();
	}

	protected void destroyApp(boolean arg0) throws MIDletStateChangeException {

	}

	protected void pauseApp() {
		
	}

	protected void startApp() throws MIDletStateChangeException {
		dis.setCurrent(ic);
	}

	/**
	 * Depends on tm, which the constructor sets, so it must not run before this MIDlet exists.
	 */
	protected static void quit() {
		try {
			tm.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
		tm.notifyDestroyed();
	}
	
	public void run() {
		while (running) {
			try {
				if(ct.calculatorTime(1000)){
					clockTime++;
					isTime=true;
				}else{
					isTime=false;
				}
				Thread.sleep(ic.sleepTime);
				ic.isRepaint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
