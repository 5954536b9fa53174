import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Main in MicroEmulator as the README's start does (without a window) and drives the canvas
 * with its own key and pointer calls. Each test class runs in a JVM of its own.
 */
public class Phone{
	public interface Check{
		boolean ok();
	}
	
	static GameCanvas canvas;
	
	static synchronized GameCanvas start(){
		if(canvas==null){
			new Thread(){
				public void run(){
					Headless.main(new String[]{"--appclassloader","system","--resizableDevice","208","208","--propertiesjad","src/main/resources/game.jad","Main"});
				}
			}.start();
			waitFor(new Check(){
				public boolean ok(){
					return MIDletBridge.getCurrentMIDlet()!=null&&Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
				}
			});
			canvas=(GameCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		return canvas;
	}
	static void sleep(long ms){
		try{
			Thread.sleep(ms);
		}catch(InterruptedException e){
		}
	}
	static void waitFor(Check check){
		long end=System.currentTimeMillis()+15000;
		while(!check.ok()&&System.currentTimeMillis()<end)
			sleep(20);
		assertTrue("timed out",check.ok());
	}
	static void waitState(final int state){
		waitFor(new Check(){
			public boolean ok(){
				return GameCanvas.currentState==state;
			}
		});
	}
	//holds a phone key for ms, then lets it go
	static void hold(int code,long ms){
		canvas.keyPressed(code);
		sleep(ms);
		canvas.keyReleased(code);
		sleep(200);
	}
	static void key(int code){
		hold(code,150);
	}
	static void keys(int... codes){
		for(int i=0;i<codes.length;i++)
			key(codes[i]);
	}
	static void touch(int x,int y){
		canvas.pointerPressed(x,y);
		sleep(150);
		canvas.pointerReleased(x,y);
		sleep(200);
	}
	//from the title to the open main menu
	static void toMenu(){
		if(GameCanvas.currentState!=-6){
			waitState(-5);
			key(-5);
			waitState(-6);
		}
		waitFor(new Check(){
			public boolean ok(){
				return GameCanvas.slideDone==1;
			}
		});
	}
	//moves the menu cursor right to the item id and opens it
	static void choose(int item){
		while(canvas.menuItems[canvas.menuIndex]!=item)
			key(-4);
		key(-5);
	}
}
