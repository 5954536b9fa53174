/*
 * Drives the shell through one emulator session. JUnit runs the tests in name order, and each
 * starts from the state the last one left, so renaming a test changes what it checks. The tests
 * press phone codes (-5 fire, -6 and -7 left and right soft keys, -3 and -4 left and right) and
 * touch points, wait for GameCanvas.currentState to reach the expected state, and then check the
 * menu, help, sound, links, pause, loading and exit.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The shell's jobs, one after another in one run of the game; each test ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest{
	static GameCanvas c;
	
	@BeforeClass
	public static void start(){
		c=Phone.start();
	}
	@Test
	public void a_startShowsTwoLogosAndCreatesRecords(){
		// -5 is the title state; the checks below read what start-up left behind.
		Phone.waitState(-5);
		// Logo1 at counter 0, Logo2 at 30, the missing Logo3 at 60 leads to the title
		assertEquals(61,GameCanvas.counter);
		assertNull(ResourceCache.images[ResourceCache.indexOf("Logo3")]);
		// Start-up has written records 1 and 2, the config and summary records, with these byte
		// lengths.
		assertEquals(72,GameCanvas.recordStore.read(1).length);
		assertEquals(54,GameCanvas.recordStore.read(2).length);
	}
	@Test
	public void b_anyKeyOnTitleOpensMenu(){
		// 49 is the code for the '1' key; any key leaves the title.
		Phone.key(49);
		Phone.waitState(-6);
	}
	@Test
	public void c_menuWrapsByKeysAndTouchArrows(){
		Phone.toMenu();
		// no save yet: no continue; both links named in the descriptor
		assertArrayEquals(new int[]{1,2,4,3,7,9,5},c.menuItems);
		// Seven items: left from index 0 wraps to 6, and right wraps back to 0.
		Phone.key(-3);
		assertEquals(6,c.menuIndex);
		Phone.key(-4);
		assertEquals(0,c.menuIndex);
		// Taps at x 44 and x 164 act like the left and right arrows.
		Phone.touch(44,170);
		assertEquals(6,c.menuIndex);
		Phone.touch(164,170);
		assertEquals(0,c.menuIndex);
	}
	@Test
	public void d_helpScrollsAndSoftKeyCornerGoesBack(){
		Phone.choose(3);
		Phone.waitState(1);
		// The help text is taller than its view, so it scrolls by itself: scrollY grows over 500
		// ms without a key.
		assertTrue(GameCanvas.helpContent.getTextHeight()>GameCanvas.helpContent.viewHeight);
		int y=GameCanvas.scrollY;
		Phone.sleep(500);
		assertTrue(GameCanvas.scrollY>y);
		// A tap in the bottom-left corner works as the back soft key.
		Phone.touch(10,200);
		Phone.waitState(-6);
	}
	@Test
	public void e_aboutAndBack(){
		Phone.toMenu();
		Phone.choose(4);
		Phone.waitState(3);
		Phone.key(-5);
		Phone.waitState(-6);
	}
	@Test
	public void f_soundSettingSwitchesMusic(){
		Phone.toMenu();
		Phone.choose(2);
		Phone.waitState(2);
		// Right then fire leaves the sound setting on and returns to the menu.
		Phone.keys(-4,-5);
		Phone.waitState(-6);
		assertTrue(GameCanvas.isSoundOn);
		// 1 plays; 2 when the machine has no audio device
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return GameCanvas.snd_state!=0;
			}
		});
		if(GameCanvas.snd_state==1)
			assertEquals(javax.microedition.media.Player.STARTED,GameCanvas.music.getState());
		Phone.toMenu();
		Phone.choose(2);
		// Left then the left soft key turns sound off.
		Phone.keys(-3,-6);
		Phone.waitState(-6);
		assertFalse(GameCanvas.isSoundOn);
		Phone.sleep(200);
		// Within 200 ms the sound state is back to 0 and the player released.
		assertEquals(0,GameCanvas.snd_state);
		assertNull(GameCanvas.music);
	}
	@Test
	public void g_linksGoToThePhone(){
		final Vector shown=new Vector();
		// Collects each message the emulator shows; choosing items 7 and 9 should give two, one
		// per descriptor link.
		Message.addListener(new MessageListener(){
			public void showMessage(int level,String title,String text,Throwable t){
				shown.addElement(text);
			}
		});
		Phone.toMenu();
		Phone.choose(7);
		Phone.choose(9);
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return shown.size()==2;
			}
		});
		assertTrue(shown.elementAt(0).toString().endsWith("http://wap.example.com/games"));
		assertTrue(shown.elementAt(1).toString().endsWith("http://wap.example.com/more"));
	}
	@Test
	public void h_pauseShowsPressBackAndReturns(){
		// hideNotify pauses the loop; showNotify leads to state -10, where fire does nothing and
		// the left soft key returns to the menu.
		c.hideNotify();
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return c.loopPause;
			}
		});
		c.showNotify();
		Phone.waitState(-10);
		Phone.key(-5);
		assertEquals(-10,GameCanvas.currentState);
		Phone.key(-6);
		Phone.waitState(-6);
	}
	@Test
	public void i_loadingAndLogoKeySoundPromptLeadToTitle(){
		// no line enters -4; its code is driven by setting the state
		GameWorld old=GameCanvas.w;
		GameCanvas.nextState=-4;
		Phone.waitState(-5);
		// Loading builds a new world and goes through every cached image slot.
		assertNotSame(old,GameCanvas.w);
		assertEquals(ResourceCache.lastIndex+1,c.loadIndex);
		// a key while a logo shows opens the sound prompt
		GameCanvas.counter=0;
		GameCanvas.nextState=-2;
		Phone.waitState(-2);
		// 53 is the '5' key; it opens the sound prompt, and right then fire leaves sound off on
		// the way to the title.
		Phone.key(53);
		Phone.waitState(-3);
		assertTrue(GameCanvas.isSoundOn);
		Phone.keys(-4,-5);
		Phone.waitState(-5);
		assertFalse(GameCanvas.isSoundOn);
		Phone.toMenu();
	}
	@Test
	public void z_exitAsksThenQuits(){
		Phone.toMenu();
		Phone.choose(5);
		Phone.waitState(-8);
		// The right soft key cancels the exit prompt; later, fire confirms it.
		Phone.key(-7);
		Phone.waitState(-6);
		Phone.toMenu();
		Phone.choose(5);
		Phone.waitState(-8);
		MIDlet midlet=MIDletBridge.getCurrentMIDlet();
		Phone.key(-5);
		Phone.waitState(-9);
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				// The loop stops, the world is dropped and the MIDlet context is gone.
				return !c.cycle;
			}
		});
		assertNull(GameCanvas.w);
		Phone.sleep(300);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
