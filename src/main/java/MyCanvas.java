/*
 * Drives every screen of the program: each paint call draws one frame of the flow named by
 * flowState (logo, loading, menu or game run), and key events go to that same flow. flowState,
 * tempState and Load.loadState are static so Menu and the loader switch screens by writing them;
 * menu and map must be set before their flows run. paint also times each frame and stores a sleep
 * time aiming at about 50 ms per frame. The logo flow ends in a sound on/off prompt whose answer
 * sets the audio state that hideNotify and showNotify use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MyCanvas extends Canvas implements _Config//程序的画面处理类
{
	public Graphics g;
	public Map map;//关卡
	public Menu menu;//主要界面绘制
	public Audio audio;
	
	public  static int screen_w;//屏宽
	public  static int screen_h;//屏高
	/**
	 * Counts painted frames; Menu uses it modulo 5 for blinking.
	 */
	public static  int repaintTimes;//绘制的次数
		
	//仙侠游戏主类中的一些动画效果参数
	public final byte i_sleepLevel=1;//智能跳过线程差参数【程序负载大】
	public static byte i_sleepSet;//线程暂停时间算法参数【程序负载小】
	public byte sleepTime;//线程暂停时间
	boolean isServiceRepaints = false;//是否加载【详见--paint】
	
	//为真时才接受按键事件
		public static boolean keyboardLock=true;
		public static int loadValue;
		public static int keyCode;
		public static int keyMode;
		
		public static final int pressed   = 111110;
		public static final int released  = 111111;
		
		public static  byte tempState=-1;
		public static byte flowState = 0; //当前状态
		public static final byte flowLogo = 0; // Logo界面
		public static final byte flowLoading = 1; // 加载界面
		public static final byte flowMenu = 2; // 菜单界面
		public static final byte flowRun = 3; //游戏界面
		public static final byte flowExit = 4; //退出
		
	public MyCanvas()
	{
		// Fixed size, not read from the device.
		screen_w = 240;
		screen_h = 320;
		setFullScreenMode(true);
		Angle.effect_init();	
	}
	static int High;
	protected void paint(Graphics g)
	{
		this.g = g;
		if(!isServiceRepaints)
		{
			long start_time=System.currentTimeMillis();		
			repaintTimes++;		
			flowSwitch(g);
			long end_time=System.currentTimeMillis();
			// e.g. a frame that took 20 ms with i_sleepSet 0 gives 30; anything below 1 is raised
			// to 1.
			long sleep_Temp = 50-(end_time-start_time)+i_sleepSet;
			if(sleep_Temp<1)
				sleep_Temp = 1;			
			sleepTime=(byte)sleep_Temp;
		}else{
			// While isServiceRepaints is set, only the progress display from loadValue is drawn;
			// the flow and frame counter don't advance.
			Load.ld.loading(g,loadValue,
					(screen_w-100)>>1, (screen_h-15)>>1,
					100,5,0xffffff,0xf28df5,0xff0000);
		}
		
		Load.into();
	}

	public void drawRuntime(Graphics g){
		Runtime runt = Runtime.getRuntime();
	    int used;
   		g.setClip(0,0,screen_w,screen_h);
   		g.setColor(0xff0000);
   		g.drawString("total="+runt.totalMemory()/1024,10,20,0);//手机内存
   		used = (int)((runt.totalMemory()-runt.freeMemory())/1024);
	    // High keeps the peak used kilobytes across calls.
	    if(used>High)High = used; 
   		g.drawString("used="+used,10,40,0);//正在使用的内存
   		g.drawString("Free="+(runt.freeMemory()/1024),10,60,0);//空闲的内存
  		g.drawString("High="+High,10,80,0);
   		System.gc();
	}
	
	public void flowSwitch(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0,screen_w,screen_h);
		switch(flowState)
		{
			case flowLogo:
			    // Advances once per frame, so logo timing is measured in frames.
			    i_logoTime++;
				flowLogo();
				break;	
			case flowLoading:
				Load.ld.loader(g);
				break;
			case flowMenu:
			    menu.paint(g);
				break;
			case flowRun:
				map.paint(g);
			    break;
		}
	}
	
	protected void isRepaint()
	{
       		repaint(0,0,screen_w,screen_h);
	}
	public int i_logoTime;//Logo播放计时参数
	byte i_logoFrame;
	public void flowLogo()
	{//显示Logo
        
		g.setColor(0xffffff);
		g.fillRect(0,0,screen_w,screen_h);
		
		// Forcing the count to at least 11 means the first logo branch never runs.
		if(i_logoTime<11)//直接跳过第一个Logo
			i_logoTime = 11;
		if(i_logoTime>0&&i_logoTime<=10)
		{
			if(Load.iLogo0 == null)
			{   
				Load.iLogo0 = Load.ld.readImage(Load.AddressName, Index.i_logo0);
			}
			g.drawImage(Load.iLogo0,
					(screen_w - Load.iLogo0.getWidth())>>1,
					(screen_h - Load.iLogo0.getHeight())>>1,  0);
		}else if(i_logoTime>10&&i_logoTime<55)
		{
			g.setColor(0xffffff);
			g.fillRect(0,0,screen_w,screen_h);
			if(Load.iLogo2 == null)
			{
				Load.iLogo0 = null;
				Load.iLogo2 =  Load.loadImage("/startup.png");
			}
			// i_logoFrame counts up to 25 and stays there, so the reveal takes 25 frames.
			Angle.drawsmooth(g, i_logoFrame<25?++i_logoFrame:25, 25, false, Load.iLogo2, (screen_w - Load.iLogo2.getWidth())>>1, (screen_h - Load.iLogo2.getHeight())>>1, Angle.sort4);
		}else if(i_logoTime == 55){
			Load.iLogo1 = null;
			Load.iLogo2 = null;
			Load.iYesnosound = Load.ld.readImage(Load.AddressName, Index.i_yesnosound);
			Load.iHandle = Load.ld.readImage(Load.AddressName, Index.i_handle);
			audio = new Audio();
		}else{//显示是否开启声音的选择画面
		    g.drawImage(Load.iYesnosound,screen_w>>1,screen_h>>1, 3);
		    int hdW = Load.iHandle.getWidth()/3;
		    int hdH = Load.iHandle.getHeight();
		    // The left corner shows frame 0 and the right corner frame 1 of the three-frame handle
		    // sheet.
		    SRAM.drawClip(g, 5, screen_h-hdH-5, hdW, hdH, 0, 0, Load.iHandle);
		    SRAM.drawClip(g, screen_w-hdW-5, screen_h-hdH-5, hdW, hdH, -hdW, 0, Load.iHandle);
		}
	}// end flowLogo
	
	//屏幕键盘按的监听器
    protected void keyPressed(int keyCode)
    {
    	if(!keyboardLock)
    		return;
    	
    	keyMode = pressed;
    	this.keyCode = keyCode;		
    	switch(flowState)
    	{
	    	case flowLogo:	
	    	 // Keys are ignored until tick 55 has created the audio object.
	    	 if(audio==null)
	    	 {return;}
		    	 switch(keyCode){         
		    	    case -7:
		    	    case Canvas.KEY_NUM5:
		    	    case -6:
		    	    case -5:    
					  	Load.iYesnosound = null;
	
						// -7 turns sound off and the other keys turn it on; both then load the
						// menu through the loading flow.
						if(keyCode==-7)
						{
							audio.open = false;
							Load.iHandle = null;
							Load.loadState = Load.lMenu;
							flowState = flowLoading;
							tempState = flowMenu;
						}else{
							Load.iHandle = null;
							audio.open = true;
							Load.loadState = Load.lMenu;
							flowState = flowLoading;
							tempState = flowMenu;
						}
				    	break;
		    	}
	    		break;
	    	case flowMenu:
	    		menu.keyPressed(keyCode);
		    	break;
	    	case flowRun:
	    		if(map!=null)
	    		{
	    			map.keyPressed(keyCode);
	    			// The same press is stored in map and then processed at once by keyLogic.
	    			map.keyLogic();
	    		}
	    		break;

    	}
    }
    
    protected void keyReleased(int keyCode)
    {
    	if(!keyboardLock)
    		return;
    	keyMode = released;
    	this.keyCode= keyCode;
    	
    	switch(flowState)
    	{
	    	case flowLogo:
	    		break;
	    	case flowLoading:
	    		break;
	    	case flowMenu:
	    		
		    	break;
	    	case flowRun:
	    		map.keyReleased(keyCode);
	    		break;
    	}
    }
    
    protected void hideNotify() {
    	if(audio!=null){
    		audio.stop();
    	}
     }
    protected void showNotify() {
     	// Music resumes only if the player chose sound on at the prompt.
     	if(audio!=null&&audio.open){
     		audio.start(audio.music);
     	}
    }

}
