/*
 * Tests the SMS shop from a new game. start chooses item 1 on the main menu and skips the opening
 * with fire, so play begins in walking mode. buy opens the shop with the right soft key, moves
 * down index times and confirms with fire; waitAnswer waits for the purchase thread to finish. The
 * tests run in name order, first with SmsBilling.paid left unset and then set to true.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SMS shop: unpaid as the stand-in answers in play, then paid as set here. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest{
	static GameCanvas c;
	
	@BeforeClass
	public static void start(){
		c=Phone.start();
		Phone.toMenu();
		Phone.choose(1);
		WorldTest.waitMode(41);
		Phone.key(-5);
		WorldTest.waitMode(40);
	}
	//opens the shop, picks the item at index and says yes
	static void buy(int index){
		Phone.key(-7);
		WorldTest.waitMode(43);
		for(int i=0;i<index;i++)
			Phone.key(-2);
		Phone.key(-5);
		WorldTest.waitMode(44);
		// Fire stays held until isSuspended shows the purchase has started, and is released only
		// then.
		c.keyPressed(-5);
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return c.shopLink.isSuspended();
			}
		});
		c.keyReleased(-5);
	}
	static void waitAnswer(){
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return !c.shopLink.isSuspended();
			}
		});
		Phone.sleep(200);
	}
	@Test
	public void a_unpaidChangesNothing(){
		// Opening and cancelling the shop returns to walking without buying.
		Phone.key(-7);
		WorldTest.waitMode(43);
		Phone.key(-7);
		WorldTest.waitMode(40);
		int score=Progress.score;
		buy(0);
		// no frames while the purchase is out
		Phone.sleep(60);
		// An unchanged timer shows no frames run while the purchase is suspended.
		int timer=GameCanvas.timer;
		Phone.sleep(100);
		assertEquals(timer,GameCanvas.timer);
		waitAnswer();
		assertEquals(40,GameCanvas.w.mode);
		assertEquals(score,Progress.score);
		// The config record keeps a byte for item type t at offset t+1: byte 1 for type 0 here,
		// byte 4 for type 3 and byte 6 for type 5 below.
		assertEquals(0,GameCanvas.recordStore.read(1)[1]);
	}
	@Test
	public void b_paidStrengthIsCreditedAndShown(){
		SmsBilling.paid=true;
		int attack=Progress.attack;
		buy(3);
		waitAnswer();
		assertEquals(1,GameCanvas.recordStore.read(1)[4]);
		// Each strength boost adds 2 attack, matching Progress.restore.
		assertEquals(attack+2,Progress.attack);
		WorldTest.waitMode(58);
		// The reward page needs two presses; after the first it is still in mode 58.
		Phone.key(-5);
		assertEquals(58,GameCanvas.w.mode);
		Phone.key(-5);
		WorldTest.waitMode(40);
	}
	@Test
	public void c_paidSpecialResumesTheBattle(){
		WorldTest.meetEnemy();
		// The battle shop lists types 5 and 6, so index 0 is the special strike.
		buy(0);
		waitAnswer();
		assertEquals(1,GameCanvas.recordStore.read(1)[6]);
		assertEquals(42,GameCanvas.w.mode);
		assertTrue(GameCanvas.w.panel.special);
		int enemyHp=GameCanvas.w.panel.enemyHp;
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return GameCanvas.w.panel.delay==0;
			}
		});
		Phone.key(-5);
		assertFalse(GameCanvas.w.panel.special);
		// Either the blow won and walking resumed, or it took at least 3*attack, the smallest
		// tripled damage.
		assertTrue(GameCanvas.w.mode==40||enemyHp-GameCanvas.w.panel.enemyHp>=3*Progress.attack);
	}
}
