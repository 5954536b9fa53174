/*
 * Plays one game end to end through the Phone helper: starting a new game, walking into a new
 * place, battles, saving and deleting slots, loading, leaving to the title, continuing, and
 * pausing. Tests run in name order, and each one begins where the previous one stopped. The static
 * fields carry the canvas and the values saved in c_ forward to d_ and f_, which expect a load to
 * restore them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world's jobs in one game: new game, play, save and delete, load, leave, pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest{
	/**
	 * Canvas returned by Phone.start; the tests also call its key and visibility handlers
	 * directly.
	 */
	static GameCanvas c;
	/**
	 * Hero position and score recorded right after slot 0 is saved.
	 */
	static int savedX;
	static int savedScore;
	
	@BeforeClass
	public static void start(){
		c=Phone.start();
		Phone.toMenu();
	}
	/**
	 * Blocks until the canvas is in state -7 with the world in the given mode; every mode check
	 * here goes through this.
	 */
	static void waitMode(final int mode){
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return GameCanvas.currentState==-7&&GameCanvas.w.mode==mode;
			}
		});
	}
	//walks left and right until an enemy is met
	static void meetEnemy(){
		// Holds keys -3 and -4 in turn for 400 ms each, at most 60 times, stopping early at mode
		// 42; waitMode still waits if the tries run out.
		for(int i=0;i<60&&GameCanvas.w.mode!=42;i++)
			Phone.hold(i%2==0?-3:-4,400);
		waitMode(42);
	}
	@Test
	public void a_newGameStartsThenWalks(){
		Phone.choose(1);
		waitMode(41);
		assertTrue(GameCanvas.atMainGame);
		// At the start only the first party member is present and the other three are -1.
		assertArrayEquals(new byte[]{0,-1,-1,-1},Progress.members);
		Phone.key(-5);
		waitMode(40);
		assertEquals(Texts.placeNames[0],GameWorld.currentMap);
	}
	@Test
	public void b_walkChangesPlaceAndFights(){
		int hp=Progress.maxHp;
		// key 0 turns meetings off: the long walk meets nobody
		Phone.key(48);
		// Held without release, so the hero keeps walking until the map number becomes 1.
		c.keyPressed(-4);
		Phone.waitFor(new Phone.Check(){
			public boolean ok(){
				return GameWorld.mapNo==1;
			}
		});
		c.keyReleased(-4);
		assertEquals(40,GameCanvas.w.mode);
		assertEquals(1,GameWorld.mapNo);
		assertEquals(1,Progress.members[1]);
		assertTrue(Progress.maxHp>hp);
		Phone.key(48);
		meetEnemy();
		// a lost battle: back to the place's start, healed
		GameWorld.heroHp=1;
		Phone.key(-5);
		waitMode(40);
		assertEquals(1,GameWorld.heroX);
		assertEquals(Progress.maxHp,GameWorld.heroHp);
		meetEnemy();
		int enemyHp=GameCanvas.w.panel.enemyHp;
		Phone.key(-5);
		assertTrue(GameCanvas.w.panel.enemyHp<enemyHp||GameCanvas.w.mode==40);
		Phone.touch(100,150);
		// If the battle is still on, a touch has opened a confirm that a second touch closes, and
		// key 51 must then end the battle or reopen the confirm.
		if(GameCanvas.w.mode==42){
			assertTrue(GameCanvas.w.panel.confirmMode);
			Phone.touch(100,150);
			assertFalse(GameCanvas.w.panel.confirmMode);
			Phone.key(51);
			assertTrue(GameCanvas.w.mode==40||GameCanvas.w.panel.confirmMode);
		}
		waitMode(40);
		assertTrue(Progress.score>0);
	}
	@Test
	public void c_saveAndDeleteSlots(){
		Phone.key(-6);
		waitMode(50);
		Phone.key(-5);
		Phone.waitState(-11);
		Phone.keys(-5,-5,-5);
		savedX=GameWorld.heroX;
		savedScore=Progress.score;
		assertEquals(GameWorld.mapNo,GameCanvas.slotData[0]);
		assertEquals(Texts.placeNames[GameWorld.mapNo],GameCanvas.saveMenuList.rows[0].cells[0]);
		assertTrue(GameCanvas.saveMenuList.rows[0].cells[1].matches("\\d+:\\d\\d:\\d\\d"));
		assertEquals(""+savedScore,GameCanvas.saveMenuList.rows[0].cells[2]);
		// After a save to the top slot, byte 15 of record 2 is 1 and record 3 exists.
		assertEquals(1,GameCanvas.recordStore.read(2)[15]);
		assertNotNull(GameCanvas.recordStore.read(3));
		// slot 1: save, then delete
		Phone.keys(-2,-5,-5,-5);
		// Slot 1 keeps its map number at byte 18 of record 2; deleting it writes -1 there and
		// leaves slot 0's byte 0 in place.
		assertEquals(GameWorld.mapNo,GameCanvas.recordStore.read(2)[18]);
		Phone.keys(-5,-2,-5,-5);
		assertEquals(-1,GameCanvas.recordStore.read(2)[18]);
		assertEquals(GameWorld.mapNo,GameCanvas.recordStore.read(2)[0]);
		Phone.key(-7);
		waitMode(50);
	}
	@Test
	public void d_loadFromSystemMenuRestoresTheSave(){
		Phone.key(-7);
		waitMode(40);
		// Key 48 toggles meetings again, so this short walk away from savedX meets nobody.
		Phone.key(48);
		Phone.hold(-4,300);
		// The score is changed after saving, so the load must restore savedScore and not just keep
		// the current value.
		Progress.score+=5;
		Phone.key(-6);
		waitMode(50);
		Phone.keys(-2,-5);
		Phone.waitState(-11);
		Phone.keys(-5,-5,-5);
		waitMode(40);
		assertEquals(savedX,GameWorld.heroX);
		assertEquals(savedScore,Progress.score);
	}
	@Test
	public void e_exitLeavesToTitle(){
		Phone.key(-6);
		waitMode(50);
		// The first exit is backed out of with -7; the second is confirmed with -5.
		Phone.keys(-2,-2,-5);
		Phone.waitState(-8);
		Phone.key(-7);
		waitMode(50);
		Phone.keys(-2,-2,-5);
		Phone.waitState(-8);
		Phone.key(-5);
		Phone.waitState(-5);
		assertFalse(GameCanvas.atMainGame);
		assertEquals(41,GameCanvas.w.nextMode);
		Phone.touch(100,100);
		Phone.waitState(-6);
	}
	@Test
	public void f_continueLoadsTheSave(){
		Phone.toMenu();
		// Once a save exists, the first menu item is 0, and choosing it loads that save.
		assertEquals(0,c.menuItems[0]);
		Phone.choose(0);
		Phone.waitState(-11);
		Phone.keys(-5,-5,-5);
		waitMode(40);
		assertEquals(savedX,GameWorld.heroX);
		assertEquals(savedScore,Progress.score);
		assertTrue(GameCanvas.gameTime>0);
	}
	@Test
	public void g_pauseReleasesKeysAndBanksTime(){
		c.keyPressed(-4);
		Phone.sleep(300);
		long time=GameCanvas.gameTime;
		// Total play time is the banked gameTime plus the running span from gameStartTime to
		// loopTime.
		long played=time+GameCanvas.loopTime-GameCanvas.gameStartTime;
		c.hideNotify();
		assertFalse(GameWorld.anyKeyDown);
		assertEquals(-1,GameCanvas.w.keyStates[3]);
		assertTrue(GameCanvas.gameTime>time);
		// banked once: the play time so far is not counted twice
		assertTrue(GameCanvas.gameTime+GameCanvas.loopTime-GameCanvas.gameStartTime<=played+100);
		// nor is the time away
		Phone.sleep(1000);
		c.showNotify();
		assertTrue(GameCanvas.gameTime+GameCanvas.loopTime-GameCanvas.gameStartTime<=played+200);
		Phone.waitState(-10);
		Phone.key(-6);
		Phone.waitState(-7);
		assertTrue(GameCanvas.atMainGame);
	}
}
