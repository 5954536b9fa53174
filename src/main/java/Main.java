/*
 * The first startApp builds the canvas, gives it a ShopLink, shows it and runs its loop on a new
 * thread. Later calls, such as after a pause, return at once because the canvas already exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的 MIDlet：第一次启动时建立画布并在线程上运行它的循环。
 */
public class Main extends MIDlet{
	private GameCanvas canvas;
	
	protected void startApp(){
		if(canvas!=null)
			return;
		canvas=new GameCanvas(this,Display.getDisplay(this));
		canvas.shopLink=new ShopLink(this,canvas);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}
	protected void pauseApp(){}
	public void destroyApp(boolean unconditional){
		notifyDestroyed();
	}
}
