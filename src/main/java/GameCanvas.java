/*
 * Runs the game's front end as a frame-driven state machine: the static nextState and currentState
 * codes select a screen (negative codes for logo, sound question, title, menu, world, save slots,
 * exit and quit, 1 to 3 for help, sound and about). Each repaint, paint() delivers keys buffered
 * since the last frame, calls the leave hook of the current state and the init hook of the next
 * one when they differ, advances the state one tick, then draws it. run() drives these repaints at
 * a fixed pace while cycle is true. Settings live in record 1, the slot summaries in record 2 and
 * the save records in records 3 to 5. Many static fields are shared with GameWorld and the drawing
 * helpers.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 游戏主画布：负责Logo、声音选择、标题、主菜单、存档、帮助、关于、声音设置、退出确认等界面流程。
 *
 * 游戏世界由 {@link GameWorld} 管理。
 */
public class GameCanvas extends Canvas implements Runnable,StateListener{
	private Main mainApp;
	Display display;
	
	//thread
	public boolean cycle;
	/**
	 * Set while the app is in the background; run() skips repaint while it is true, so no state
	 * advances or draws.
	 */
	public boolean loopPause;
	
	/**
	 * Frame count since the last state switch, wrapping from 2520 to 0; screens use it for
	 * blinking and arrow shake.
	 */
	public static int timer;
	/**
	 * Shared per-screen counter: frame count on the logo screen, input guard on the slot screen
	 * (keys only act at 0), countdown on the quit screen.
	 */
	public static int counter;
	/**
	 * State codes: -1 is the initial none state. paint() moves from currentState to nextState at
	 * most once per frame, and prevState keeps the state left last, which the press-back screen
	 * returns to.
	 */
	public static int nextState;
	public static int currentState;
	public static int prevState;
	
	public static ResourceCache resourceCache;
	//游戏世界
	public static GameWorld w;
	public static MenuPanel helpContent;
	public static MenuPanel menuContent;
	public static RecordStorage recordStore;
	public static SlotList saveMenuList;
	
	//---------Font-------
	public static Font fontSmall;
	public static Font fontLarge;
	/**
	 * Vertical offset that centres a small-font line inside a LINE_HEIGHT row.
	 */
	public static int stringOffset;
	public static int stringHeight;
	/**
	 * Row height: the small font height plus 3, but never below 20. A 15 px font gives 20; an 18
	 * px font gives 21.
	 */
	public static byte LINE_HEIGHT;
	
	/**
	 * keyQueue holds up to five released keys per frame (keyLen of them, read from keyIndex); key
	 * is the last pressed key, or -1 for none.
	 */
	private int keyIndex;
	private int keyLen;
	private int[] keyQueue;
	private int key;
	public int countLen;
	
	/**
	 * Music state, read and set by playSound and the press-back screen.
	 */
	public static byte snd_state;
	public static byte configDefault;
	public static byte session;
	public static long lastLoopTime;
	public static long loopTime;
	public static long gameStartTime;
	public static long gameTime;
	/**
	 * config is the 72-byte settings record 1; slotData is record 2, three slots of 18 bytes.
	 */
	public static byte[] config;
	public static byte[] slotData;
	public static byte[] extraData;
	
	private String[] slotCells;
	private int[] columnWidths;
	int[] headingColors;
	
	/**
	 * 可调节窗口大小
	 */
	public static int canvasWidth=176;
	public static int canvasHeight=208;
	/**
	 * Margins centre the canvas area in the 208 px screen: 176 wide gives a left margin of
	 * (208-176)>>1 = 16, and 208 high gives a top margin of 0.
	 */
	public static int marginLeft=(208-canvasWidth)>>1;
	public static int marginTop=(208-canvasHeight)>>1;
	public static int gap=4;
	
	//图片资源编号
	public static int buttonImage=-1;
	/**
	 * Image ids use -1 for not loaded; loaders check for -1 before loading, and releasers set the
	 * id back to -1, so a later load fetches the image again.
	 */
	public static int panelImage=-1;
	public static int lineImage=-1;
	public static int logo=-1;
	public static int titleImage=-1;
	public static int shadowImage=-1;
	public static int tipImage=-1;
	public static int pressImageId=-1;
	public static int softKeyImage=-1;
	/**
	 * Null until the title screen loads the images named in MenuImages.names, and set back to null
	 * when the world is entered.
	 */
	public static int[] menuWordImages;
	public static int scrollImage=-1;
	public static int cursorImage=-1;
	public static int headerImage=-1;
	public static int menuItemImage=-1;
	public static int barImage=-1;
	public static int keyNumImage=-1;
	public static int hpImage=-1;
	public static int tagImage=-1;
	public static int skyImage=-1;
	public static int groundImage=-1;
	public static int menuWord1Image=-1;//1line
	public static int handImage=-1;
	public static int menuWord5ImageId=-1;
	public static int creditImageId=-1;
	public static int cellImageId=-1;
	public static int downloadImage=-1;
	public static int iconImage=-1;
	public static int soundBgImage=-1;
	public static int diImage=-1;
	public static int arrowImage=-1;
	
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int visibleEnd;
	
	//标题框展开动画
	public static int slideStep;
	/**
	 * slideStep counts down from slideFrames to 0 while the menu frame slides open; slideDone
	 * becomes 1 at 0, and menu keys are ignored until then.
	 */
	public static int slideFrames;
	public static int slideDone;
	public static int titleFrameId=-1;
	public static int titleWordImage=-1;
	
	/**
	 * 主游戏世界
	 */
	public static boolean atMainGame;
	/**
	 * When true, entering the world loads the save chosen on the slot screen instead of starting a
	 * new game.
	 */
	public static boolean loadFromSlot;
	public static boolean isSoundOn;
	public static boolean specialEffect;
	
	/**
	 * menuItems holds the item ids shown on the main menu; menuIndex is the selected position in
	 * it, not the id.
	 */
	public int menuCount;
	public int[] menuItems;
	public byte menuIndex;
	/**
	 * slotPurpose 0 offers saving (and deleting an occupied slot); 1 offers loading.
	 */
	public byte slotMode;
	/**
	 * Index of the last entry in the popup options set for the chosen slot, e.g. 1 for the two
	 * options {4,1}.
	 */
	public static int lastOptionIndex;
	public byte slotPurpose;
	/**
	 * Pixel offset of the scrolling text. It starts at -viewHeight, so long text enters from the
	 * bottom of the panel.
	 */
	public static int scrollY;
	public int textOffset;
	/**
	 * Signed pixels per frame; accelerateScroll limits its size to twice the step.
	 */
	public static byte scrollSpeed;
	public static int lineHalf;
	public int loadTotal;
	public int loadIndex;
	public Runtime runtime;
	public ShopLink shopLink;
	public int moveState;
	/**
	 * fps is the mean frame interval in milliseconds over the last ten frames, not frames per
	 * second.
	 */
	public long fpsSum;
	public long fps;
	public byte fpsCount;
	/**
	 * Pending choice on the sound screen, copied into isSoundOn only when confirmed.
	 */
	boolean soundChecked=false;
	
	/**
	 * Sets up fonts, row metrics, shared panels and storage. currentState -1 and nextState -2 make
	 * the first paint enter the logo screen.
	 */
	public GameCanvas(Main mainApp, Display display) {
		this.display = display;
		this.mainApp = mainApp;
		currentState=-1;
		nextState=-2;
		prevState=currentState;
		keyLen=0;
		
		keyQueue=new int[5];
		
		fontSmall=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		fontLarge=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		stringHeight=fontSmall.getHeight();
		// With LINE_HEIGHT 20 and a 15 px font, stringOffset is (20-15)>>1 = 2 and lineHalf is 10.
		LINE_HEIGHT= (byte) Math.max(20,stringHeight+3);
		
		stringOffset=((LINE_HEIGHT-fontSmall.getHeight())>>1);
		lineHalf=LINE_HEIGHT>>1;
		
		resourceCache = new ResourceCache();
		atMainGame=false;
		
		headingColors=new int[1];
		headingColors[0]=0xFF0000;
		helpContent=new MenuPanel();
		helpContent.setColors(headingColors);
		helpContent.setFont(fontSmall);
		menuContent=new MenuPanel();
		menuContent.setColors(headingColors);
		menuContent.setFont(fontSmall);
		saveMenuList=new SlotList();
		
		snd_state=0;
		session=0;
		menuIndex=0;
		
		this.setFullScreenMode(true);
		random=new Random();
		runtime=Runtime.getRuntime();
		
		// The soft-key image is loaded first because drawSoftKey is used by almost every screen.
		softKeyImage=ResourceCache.indexOf("menu_3");
		resourceCache.load(softKeyImage);
		
		// startLoop only sets the loop flags; run() needs a thread started by the caller.
		startLoop();
		// Reads settings and slot summaries and builds the first GameWorld, so w is not null
		// before any state uses it.
		loadConfig();
	}
	
	/**
	 * Shared random source created in the constructor.
	 */
	public static Random random;
	
	//world
	public void unloadWorld(){
		// Requires a world to exist; it is unloaded and dropped before the image cache is cleared.
		w.unload();
		w=null;
		resourceCache.clear();
	}
	
	/**
	 * Clears the pause as well, so a restarted loop repaints at once.
	 */
	public void startLoop(){
		cycle=true;
		loopPause=false;
	}
	/**
	 * run() finishes its current frame, leaves the loop and destroys the app.
	 */
	public void stopLoop(){
		cycle=false;
	}
	protected void hideNotify(){
		// Going to the background pauses the loop and clears the four world key states, so no key
		// stays held on return. Play time since gameStartTime is added to gameTime, and showNotify
		// restarts the clock. The -10 "press back" screen is then queued; it returns to
		// prevState on key 10.
		loopPause=true;
		if(atMainGame){
			for(int i=3;i>=0;i--)
				w.keyStates[i]=-1;
			GameWorld.anyKeyDown=false;
			
			gameTime+=loopTime-gameStartTime;
			// The start moves to now, so a later save does not count this time again.
			gameStartTime=loopTime;
		}
		
		nextState=-10;
	}
	protected void showNotify(){
		loopPause=false;
		// The clock starts again from the return, so the time away is not counted.
		if(atMainGame)
			gameStartTime=System.currentTimeMillis();
	}
	/**
	 * Each pass records the frame start in loopTime, repaints unless paused or suspended by the
	 * shop link, then waits for the rest of the frame.
	 */
	public void run(){
		while(cycle){
			lastLoopTime=System.currentTimeMillis();
			
			// After ten measured intervals the mean is stored and the sums restart; for example
			// intervals summing to 620 ms give fps 62.
			if(fpsCount==10){
				fps=fpsSum/fpsCount;
				fpsSum=0;
				fpsCount=0;
			}
			// A zero or negative interval is not counted, so the mean ignores clock steps that did
			// not advance.
			if((lastLoopTime-loopTime)>0){
				fpsSum+=lastLoopTime-loopTime;
				fpsCount++;
			}
			// loopTime is the start of this frame; save and pause code take play time from it.
			loopTime=lastLoopTime;

			if(!shopLink.isSuspended()&&!loopPause){
				
				repaint();
				serviceRepaints();
				
			}
			
			//delay
			while(System.currentTimeMillis()-lastLoopTime<52) Thread.yield();
			
			// The busy wait above holds each frame to at least 52 ms from its start, and this
			// sleep adds 10 ms more, so a frame takes at least about 62 ms.
			try{Thread.sleep(10);}catch(Exception ex){}
		}
		// Reached only after stopLoop, from the quit screen.
		mainApp.destroyApp(true);
	}
	
	/**进入下一个状态
	 */
	public void switchState(){
		// This runs before the equality check, so while the world is current and nextState stays
		// -7, resume() is called every frame.
		if(nextState==-7&&atMainGame)
			w.resume();
		if(nextState==currentState)
			return;
		// The frame timer restarts with each new state; -10 has no init hook, and codes without a
		// case switch state with no setup.
		timer=0;
		switch (nextState) {
		case -11:
			initSaveMenu();
			break;
		case -9:
			initQuit();
			break;
		case -8:
			initExitConfirm();
			break;
		case -7:
			enterWorld();
			break;
		case -6:
			initMenu();
			break;
		case -5:
			loadImageTitle();
			break;
		case -4:
			initLoading();
			break;
		case -3:
			initAskSetSnd();
			break;
		case -2:
			initLogo();
			break;
		case 1:
			initHelp();
			break;
		case 2:
			initSoundSetting();
			break;
		case 3:
			initAbout();
			break;
		default:
			break;
		}
		// prevState becomes the state just left, which is where the press-back screen returns.
		prevState=currentState;
		currentState=nextState;
	}
	/**刷新当前状态
	 */
	public void refreshState(){
		// Advances the frame timer, then runs one tick of the current state; the sound question
		// (-3) has no tick.
		if(timer<2520)
			timer++;
		else
			timer=0;
		switch (currentState) {
		case -11:
			runSaveMenu();
			break;
		case -10:
			runPressBack();
			break;
		case -9:
			runQuit();
			break;
		case -8:
			runExitConfirm();
			break;
		case -7:
			runWorld();
			break;
		case -6:
			runMenu();
			break;
		case -5:
			runTitle();
			break;
		case -4:
			runLoading();
			break;
		case -2:
			runLogo();
			break;
		case 1:
			runHelp();
			break;
		case 2:
			runSoundSetting();
			break;
		case 3:
			runAbout();
			break;
		default:
			break;
		}
	}
	/**绘制当前状态
	 */
	protected void paint(Graphics g){
		// Order matters: keys go to the old state, its leave hook runs, then the new state's init,
		// so one frame never mixes two states' setup.
		deliverKeys();
		leaveState();
		switchState();
		// A failing tick is printed and swallowed so the frame is still drawn.
		try{
			refreshState();
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			switch (currentState) {
			case -11:
				paintSaveMenu(g);
				break;
			case -10:
				paintPressBack(g);
				break;
			case -9:
				paintQuit(g);
				break;
			case -8:
				paintExitConfirm(g);
				break;
			case -7:
				paintWorld(g);
				break;
			case -6:
				paintMenu(g);
				break;
			case -5:
				paintTitle(g);
				break;
			case -4:
				paintLoading(g);
				break;
			case -3:
				paintAskSetSnd(g);
				break;
			case -2:
				paintLogo(g);
				break;
			case 1:
				paintHelp(g);
				break;
			case 2:
				paintSoundSetting(g);
				break;
			case 3:
				paintAbout(g);
				break;
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**离开当前状态
	 */
	public void leaveState(){
		// Runs only when a state change is pending; it is the teardown half of switchState.
		if(nextState==currentState)
			return;
		
		switch (currentState) {
		case -11:
			leaveSaveMenu();
			break;
		case -7:
			leaveWorld();
			break;
		case -6:
			clearMenu();
			break;
		case -5:
			unloadImageTitle();
			break;
		case -4:
			leaveLoading();
			break;
		// Leaving the sound question re-reads settings and slots and builds a new GameWorld.
		case -3:
			loadConfig();
			break;
		case -2:
			leaveLogo();
			break;
		default:
			break;
		}
	}
	
	//键盘处理
	public void keyPressed(int keyCode){
		// Only the last press before a frame survives; an earlier one is overwritten.
		key=KeyMap.map(keyCode);
	}
	/**
	 * Releases beyond five in one frame are dropped. Only the world state reads this queue; others
	 * discard it in deliverKeys.
	 */
	public void keyReleased(int keyCode){
		if(keyLen<5)
			keyQueue[keyLen++]=KeyMap.map(keyCode);
	}
	
	protected void pointerDragged(int x,int y) {}
	/**
	 * Lifting the pointer cancels any press or releases not yet delivered.
	 */
	protected void pointerReleased(int x,int y){
		keyLen=0;
		key=-1;
	}
	protected void pointerPressed(int x,int y){
		onPointer(x,y);
	}
	//触屏坐标转为按键
	private void onPointer(int x,int y){
		// Touches become raw key codes passed through KeyMap. On the title screen any touch counts
		// as code -5; on the main menu four boxes map to -3, -4, -6 and -7.
		if(currentState==-5){
			key=KeyMap.map(-5);
		}else if(currentState==-6){
			if(x>=29&&x<=59&&y>=158&&y<=188)
				key=KeyMap.map(-3);
			else if(x>=149&&x<=179&&y>=158&&y<=188)
				key=KeyMap.map(-4);
			else if(x>=0&&x<=50&&y>=188&&y<=208)
				key=KeyMap.map(-6);
			else if(x>=158&&x<=208&&y>=188&&y<=208)
				key=KeyMap.map(-7);
		}else if(currentState==-7&&w.mode==42){
			// In world mode 42, a band one line high at y 143 maps to the key '5' in confirm
			// mode, otherwise '3'.
			if(x>=0&&x<=208&&y>=143&&y<=143+LINE_HEIGHT){
				if(w.panel.confirmMode)
					key=KeyMap.map(KEY_NUM5);
				else
					key=KeyMap.map(KEY_NUM3);
			}
		}else if(x>=0&&x<=80&&y>=108&&y<=208){
			// In other states the lower left and right areas map to codes -6 and -7; a touch at
			// (20,150) maps to -6, one at (100,150) to nothing.
			key=KeyMap.map(-6);
		}else if(x>=128&&x<=208&&y>=108&&y<=208){
			key=KeyMap.map(-7);
		}
	}
	/**
	 * Hands the pending press to the current state's key handler, and in the world also each
	 * queued release in order, then clears both. States -4 and -1 ignore input.
	 */
	public void deliverKeys(){
		keyIndex=0;
		
		switch(currentState){
			case -11:
				if(key>-1)
					keySaveMenu(key);
				break;
			case -10:
				if(key>-1)
					keyPressBack(key);
				break;
			case -9:
				if(key>-1)
					keyQuit(key);
				break;
			case -8:
				if(key>-1)
					keyExitConfirm(key);
				break;
			case -7:
				if(key>-1)
					keyWorld(key);
				while(keyIndex<keyLen)
					keyReleasedWorld(keyQueue[keyIndex++]);
				break;
			case -6:
				if(key>-1)
					keyMenu(key);
				break;
			case -5:
				if(key>-1)
					keyTitle(key);
				break;
			case -3:
				if(key>-1)
					keyForAskSetSnd(key);
				break;
			case -2:
				if(key>-1)
					keyLogo(key);
				break;
			case 1:
				if(key>-1)
					keyHelp(key);
				break;
			case 2:
				if(key>-1)
					keySoundSetting(key);
				break;
			case 3:
				if(key>-1)
					keyAbout(key);
				break;
			default:
				break;
		}
		keyLen=0;
		key=-1;
	}
	
	//---------Logo-----------
	private void initLogo(){
		// counter is not reset here, so the logo sequence numbering starts from its current value.
		logo=-1;
	}
	//每30帧切换一张Logo，图片不存在时进入标题
	private void runLogo(){
		// counter 0 loads "Logo1", 30 loads "Logo2", and so on; each logo is released before the
		// next one is looked up.
		if(counter%30==0){
			if(logo>-1){
				ResourceCache.release(logo);
				ResourceCache.collect();
				logo=-1;
			}
			logo=ResourceCache.indexOf("Logo"+(counter/30+1));
			resourceCache.load(logo);
			// The first missing image ends the sequence and moves to the title.
			if(ResourceCache.images[logo]==null)
				nextState=-5;
		}
		counter++;
	}
	/**
	 * Nothing is drawn while no image is loaded. The first logo gets its own background colour,
	 * and the image is centred with the top-left anchor (20).
	 */
	private void paintLogo(Graphics g){
		if(ResourceCache.images[logo]==null)
			return;
		if(counter/30+1==1)
			g.setColor(16749312);
		else
			g.setColor(16777215);
		g.fillRect(0,0,208,208);
		g.drawImage(ResourceCache.images[logo],(208-ResourceCache.images[logo].getWidth())>>1,(208-ResourceCache.images[logo].getHeight())>>1,20);
	}
	/**
	 * Frees the last logo shown, so only one logo image is ever held.
	 */
	private void leaveLogo(){
		if(logo>-1){
			ResourceCache.release(logo);
			ResourceCache.collect();
			logo=-1;
		}
	}
	private void keyLogo(int keyCode){
		// A key is ignored until the first logo tick has run, so a press from before start does
		// not skip the logos; after that any key goes to the sound question.
		if(counter==0)
			return;
		nextState=-3;
	}
	
	//---------Loading-----------
	private void initLoading(){
		// Two more than the last resource index, so the bar stays short of full while the last
		// resource loads and the world is built.
		loadTotal=ResourceCache.lastIndex+2;
		loadIndex=0;
	}
	private void leaveLoading(){}
	private void runLoading(){
		// One resource is loaded per frame, indices 0 to lastIndex inclusive; then a world is
		// built and the title follows.
		if(loadIndex<=ResourceCache.lastIndex){
			resourceCache.loadStep(loadIndex);
			loadIndex++;
		}else{
			w=new GameWorld(this);
			nextState=-5;
		}
	}
	private void paintLoading(Graphics g){
		g.setClip(0,0,208,208);
		g.setColor(0);
		g.fillRect(0,0,208,208);
		g.setFont(fontSmall);
		// The larger value is passed as the total so the bar never overflows.
		UiDraw.drawLoadingBar(g,loadIndex,Math.max(loadIndex,loadTotal));
	}
	
	//---------Sound select-----------
	private void initAskSetSnd(){
		// Yes is preselected.
		isSoundOn=true;
	}
	/**
	 * The selected answer is drawn in the first colour, the other in grey.
	 */
	private void paintAskSetSnd(Graphics g){
		g.setFont(fontSmall);
		g.setColor(0);
		g.fillRect(0,0,208,208);
		g.setColor(16777215);
		g.drawString("\u662f\u5426\u6253\u5f00\u58f0\u97f3\uff1f",104,96,33);
		if(isSoundOn){
			g.drawString("\u662f",52,112,17);
			g.setColor(4473924);
			g.drawString("\u5426",156,112,17);
		}else{
			g.drawString("\u5426",156,112,17);
			g.setColor(4473924);
			g.drawString("\u662f",52,112,17);
		}
	}
	//读取存档记录，不存在时建立空记录
	private void loadSlots(){
		// The record is 54 bytes, three slots of 18.
		slotData=recordStore.read(2);
		if(slotData==null){
			// An empty slot has byte 0 and icon bytes 14 to 17 set to -1; the other bytes stay 0.
			slotData=new byte[54];
			for(int i=2;i>=0;i--){
				for(int j=3;j>=0;j--){
					slotData[i*18+14+j]=-1;
					slotData[i*18]=-1;
				}
			}
			// The same empty bytes are also written to save records 3 to 5, so each save record
			// exists before the first save.
			recordStore.write(2,slotData);
			for(int i=3;i<6;i++)
				recordStore.write(i,slotData);
		}
		// The world is rebuilt each time the slots are read.
		w=new GameWorld(this);
	}
	private void loadConfig(){
		// A new store object is opened on every call; record 1 holds settings.
		recordStore=new RecordStorage("6230_SMS_DL");
		config=recordStore.read(1);
		if(config==null){
			System.out.println("aaaaaaaaaaaaaaa");
			// First run: a 72-byte record whose byte 0 is configDefault is created and stored.
			config=new byte[72];
			config[0]=configDefault;
			recordStore.write(1,config);
		}else{
			System.out.println("bbbbbbbbbbbbbbbb");
		}
		// Slots are read after settings, so both are ready before the first world is built.
		loadSlots();
	}
	/**
	 * Key 4 selects yes and key 6 no; keys 5 and 10 confirm and go to the title. The choice takes
	 * effect through playSound.
	 */
	private void keyForAskSetSnd(int keyCode){
		switch(keyCode){
		case 4:
			isSoundOn=true;
			break;
		case 5:
		case 10:
			nextState=-5;
			break;
		case 6:
			isSoundOn=false;
			break;
		default:
			break;
		}
	}
	
	//---------Title-----------
	private void loadImageTitle(){
		// Coming back from the game rebuilds the world from scratch so no play state leaks into
		// the next game.
		session=0;
		if(atMainGame){
			if(w!=null)
				w.unload();
			w=null;
			w=new GameWorld(this);
			atMainGame=false;
		}
		// Each image loads only while its id is -1, so returning from the menu screens reuses what
		// is still cached.
		if(titleImage==-1){
			titleImage=ResourceCache.indexOf("title_7");
			resourceCache.load(titleImage);
		}
		if(titleFrameId==-1){
			titleFrameId=ResourceCache.indexOf("title_frame");
			resourceCache.load(titleFrameId);
		}
		if(titleWordImage==-1){
			titleWordImage=ResourceCache.indexOf("title_word");
			resourceCache.load(titleWordImage);
		}
		if(menuItemImage==-1){
			menuItemImage=ResourceCache.indexOf("menu_4");
			resourceCache.load(menuItemImage);
		}
		if(barImage==-1){
			barImage=ResourceCache.indexOf("menu_2");
			resourceCache.load(barImage);
		}
		if(soundBgImage==-1){
			soundBgImage=ResourceCache.indexOf("ui02");
			resourceCache.load(soundBgImage);
		}
		if(cursorImage==-1){
			cursorImage=ResourceCache.indexOf("menu_money");
			resourceCache.load(cursorImage);
		}
		if(menuWord1Image==-1){
			menuWord1Image=ResourceCache.indexOf("menu_word1");
			resourceCache.load(menuWord1Image);
		}
		if(menuWordImages==null){
			menuWordImages=new int[MenuImages.names.length];
			for(int i=0;i<menuWordImages.length;i++){
				menuWordImages[i]=ResourceCache.indexOf(MenuImages.names[i]);
				resourceCache.load(menuWordImages[i]);
			}
		}
		if(menuWord5ImageId==-1){
			menuWord5ImageId=ResourceCache.indexOf("menu_word5");
			resourceCache.load(menuWord5ImageId);
		}
		if(pressImageId==-1){
			pressImageId=ResourceCache.indexOf("press");
			resourceCache.load(pressImageId);
		}
		if(arrowImage==-1){
			arrowImage=ResourceCache.indexOf("title_46");
			resourceCache.load(arrowImage);
		}
		// Prompt row just above a 29 px band at the bottom; with LINE_HEIGHT 20, panelY is
		// 208-20-29 = 159.
		panelY=208-LINE_HEIGHT-29;
	}
	private void runTitle(){
		playSound((byte)1);
	}
	/**
	 * The prompt blinks: timer&4 is zero for four frames and non-zero for the next four.
	 */
	private void paintTitle(Graphics g){
		g.setColor(0);
		g.setFont(fontSmall);
		g.setClip(0,0,208,208);
		g.fillRect(0,0,208,208);
		if(titleImage!=-1)
			g.drawImage(ResourceCache.images[titleImage],104,104,3);
		g.setColor(16777215);
		if((timer&4)==0)
			UiDraw.drawOutlinedText(g,"\u6309\u4efb\u610f\u952e\u7ee7\u7eed",104,panelY,17,16776960,0);
	}
	/**
	 * Only the background and prompt images are freed; the frame, word and arrow images stay for
	 * the menu.
	 */
	private void unloadImageTitle(){
		if(pressImageId>-1){
			ResourceCache.release(pressImageId);
			pressImageId=-1;
		}
		if(titleImage>-1){
			ResourceCache.release(titleImage);
			titleImage=-1;
		}
		ResourceCache.collect();
	}
	private void keyTitle(int keyCode){
		nextState=-6;
	}
	
	//---------Menu-----------
	private void initMenu(){
		// The continue item (id 0) is offered only when some slot's byte 0 is not -1; the two shop
		// link items depend on which links exist, and exit (id 5) is always last.
		boolean hasSave=false;
		for(int i=2;i>=0;i--){
			if(slotData[i*18]!=-1){
				hasSave=true;
				break;
			}
		}
		if(hasSave){
			if(shopLink.hasFirstLink()&&shopLink.hasSecondLink())
				menuItems=new int[]{0,1,2,4,3,7,9,5};
			else if(shopLink.hasFirstLink())
				menuItems=new int[]{0,1,2,4,3,7,5};
			else
				menuItems=new int[]{0,1,2,4,3,5};
		}else if(shopLink.hasFirstLink()&&shopLink.hasSecondLink()){
			menuItems=new int[]{1,2,4,3,7,9,5};
		}else if(shopLink.hasFirstLink()){
			menuItems=new int[]{1,2,4,3,7,5};
		}else{
			menuItems=new int[]{1,2,4,3,5};
		}
		// With LINE_HEIGHT 20 the frame sits at y 159 and x 14, and the slide takes six frames.
		menuCount=menuItems.length;
		panelY=208-LINE_HEIGHT-29;
		panelX=14;
		slideDone=0;
		slideFrames=6;
		slideStep=slideFrames;
	}
	private void runMenu(){
		playSound((byte)1);
		// One slide step per tick; at zero the menu becomes active.
		if(slideDone==0&&slideStep>0){
			slideStep--;
			if(slideStep==0)
				slideDone=1;
		}
	}
	private void paintMenu(Graphics g){
		g.setColor(0);
		g.setFont(fontSmall);
		g.setClip(0,0,208,208);
		g.fillRect(0,0,208,208);
		if(currentState==-6){
			if(titleFrameId!=-1){
				// The frame is drawn as two 90 px halves revealed by clipping. At step 3 of 6 the
				// left clip starts at panelX+45 and is 45 px wide; the right clip starts at
				// panelX+90 with the same width, and the image is shifted left by 45 px.
				g.setClip(panelX+slideStep*90/slideFrames,panelY,(slideFrames-slideStep)*90/slideFrames,29);
				g.drawImage(ResourceCache.images[titleFrameId],panelX+slideStep*90/slideFrames,panelY,20);
				g.setClip(panelX+90,panelY,(slideFrames-slideStep)*90/slideFrames,29);
				g.drawImage(ResourceCache.images[titleFrameId],panelX-slideStep*90/slideFrames,panelY,20);
			}
			if(slideDone==1){
				// The word image is a strip of 16 px rows, and the item id picks the row: id 4
				// shows rows 64 to 79.
				int wordX=panelX+45;
				int wordY=panelY+6;
				int arrowGap=24;
				if(titleWordImage!=-1){
					g.setClip(wordX,wordY,89,16);
					g.drawImage(ResourceCache.images[titleWordImage],wordX,wordY-menuItems[menuIndex]*16,20);
				}
				if(arrowImage!=-1){
					// Shake runs -1, 0, 1 and changes every two frames, moving the two arrows in
					// opposite directions.
					int shake=(timer>>1)%3-1;
					g.setClip(panelX+arrowGap-shake,panelY+7,14,15);
					g.drawImage(ResourceCache.images[arrowImage],panelX+arrowGap-shake,panelY+7,20);
					// The right arrow is drawn 14 px left of its clip, so it shows image columns
					// 14 to 27, while the left arrow shows columns 0 to 13.
					g.setClip(panelX+180-14-arrowGap+shake,panelY+7,14,15);
					g.drawImage(ResourceCache.images[arrowImage],panelX+180-28-arrowGap+shake,panelY+7,20);
				}
				drawSoftKey(g,2,206,206,(byte)1);
			}
		}
	}
	private void clearMenu(){}
	private void keyMenu(int keyCode){
		// Keys are ignored until the slide ends. Key 4 moves up and key 6 down, both wrapping
		// around; keys 5 and 10 act on the selected item id.
		if(slideDone==0)
			return;
		switch(keyCode){
		case 4:
			menuIndex--;
			if(menuIndex<0)
				menuIndex=(byte)(menuCount-1);
			break;
		case 5:
		case 10:
			switch(menuItems[menuIndex]){
			case 0:
				loadFromSlot=true;
				nextState=-11;
				slotPurpose=1;
				break;
			case 1:
				// New game: counter 7 and a zeroed play time, with the clock starting at this
				// frame.
				loadFromSlot=false;
				nextState=-7;
				counter=7;
				gameTime=0;
				gameStartTime=loopTime;
				break;
			case 2:
				nextState=2;
				break;
			case 3:
				nextState=1;
				break;
			case 4:
				nextState=3;
				break;
			case 5:
				nextState=-8;
				break;
			// Shop link items open the link and leave the state unchanged.
			case 7:
				shopLink.openFirstLink();
				break;
			case 9:
				shopLink.openSecondLink();
				break;
			default:
				break;
			}
			break;
		case 6:
			menuIndex++;
			if(menuIndex>menuCount-1)
				menuIndex=0;
			break;
		default:
			break;
		}
	}
	
	//---------Save/Load-----------
	private void initSaveMenu(){
		// counter 0 lets keySaveMenu accept input.
		counter=0;
		helpContent.setSize(canvasWidth-(gap<<1),LINE_HEIGHT<<1);
		helpContent.setTextColor(0);
		slotMode=0;
		// With canvasWidth 176 and gap 4 the slot box is 144 wide at x 32, and with LINE_HEIGHT 20
		// it is 44 high.
		panelWidth=canvasWidth-(gap<<3);
		panelX=marginLeft+((canvasWidth-panelWidth)>>1);
		panelHeight=(LINE_HEIGHT<<1)+gap;
		slotCells=new String[3];
		columnWidths=new int[3];
		columnWidths[0]=panelWidth>>1;
		// The time column is as wide as "88:88:88" in the small font, so any time string up to
		// that length fits.
		columnWidths[1]=fontSmall.stringWidth("88:88:88");
		columnWidths[2]=panelWidth>>1;
		saveMenuList.init(panelWidth,w.ui.areaHeight,fontSmall,panelWidth,panelHeight,gap,columnWidths);
		// Height of the visible rows: for 3 visible rows of 44 px with 4 px gaps, (48*2)+44 = 140;
		// the list is centred vertically in the ui area.
		w.ui.contentHeight=(panelHeight+gap)*(saveMenuList.visibleCount-1)+panelHeight;
		panelY=w.ui.areaTop+((w.ui.areaHeight-w.ui.contentHeight)>>1);
		// One row per slot, filled from the slot record.
		for(int i=0;i<3;i++){
			readSlotCells(slotCells,i);
			saveMenuList.addRow(0,slotCells);
		}
	}
	private void runSaveMenu(){
		playSound((byte)1);
	}
	private void paintSaveMenu(Graphics g){
		// Behind the slots lies either the paused world or the main menu, depending on where the
		// screen was opened from.
		if(atMainGame)
			w.paintBehindSlots(g);
		else
			paintMenu(g);
		g.setClip(0,0,208,208);
		UiDraw.drawFrame(g,marginLeft,marginTop,canvasWidth,canvasHeight);
		UiDraw.drawTitle(g,marginLeft+((canvasWidth-72)>>1),marginTop+6,(byte)7);
		// Rows are drawn from the last visible one up to firstVisible; the selected row is
		// highlighted.
		visibleEnd=Math.min(saveMenuList.rowCount,saveMenuList.firstVisible+saveMenuList.visibleCount);
		g.setClip(marginLeft,marginTop,canvasWidth,canvasHeight);
		for(int i=visibleEnd-1;i>=saveMenuList.firstVisible;i--){
			paintSlot(g,panelX,panelY+(panelHeight+gap)*(i-saveMenuList.firstVisible),panelWidth,panelHeight,i,i==saveMenuList.selected);
		}
		g.setClip(marginLeft,marginTop,canvasWidth,canvasHeight);
		// The scroll bar appears only when there are more slots than visible rows.
		if(saveMenuList.rowCount>saveMenuList.visibleCount)
			UiDraw.drawScrollBar(g,panelX+panelWidth+1,panelY+(gap<<2),8,w.ui.contentHeight-(gap<<3),saveMenuList.firstVisible,saveMenuList.rowCount,saveMenuList.visibleCount);
		g.setClip(marginLeft,marginTop,canvasWidth,canvasHeight);
		// In slot mode 1 the option popup is drawn on top, and in mode 2 the confirm box.
		if(slotMode==1)
			w.ui.paintMenu(g,(byte)0);
		else if(slotMode==2)
			w.ui.paintConfirm(g,false,true);
		w.ui.paintOverlay(g);
		drawSoftKey(g,marginLeft+gap,marginLeft+canvasWidth-gap,marginTop+canvasHeight-gap,(byte)2);
	}
	private void leaveSaveMenu(){}
	//slotMode: 0 选择存档位，1 操作菜单，2 确认框
	private void keySaveMenu(int keyCode){
		// Keys are ignored unless counter is 0. Keys 2 and 8 move within the current layer, 5
		// confirms, 10 confirms only in the confirm box, and 11 goes back.
		if(counter!=0)
			return;
		switch(keyCode){
		case 2:
			if(slotMode==0){
				saveMenuList.moveCursor(2);
				break;
			}
			if(slotMode==1){
				if(w.ui.menuIndex>0)
					w.ui.menuIndex--;
				break;
			}
			if(slotMode==2){
				w.ui.confirmIndex--;
				if(w.ui.confirmIndex<0)
					w.ui.confirmIndex=1;
			}
			break;
		// Confirm opens the option popup for the slot: when saving, save and back, plus delete for
		// an occupied slot; when loading, load and back, or only back for an empty slot.
		case 5:
			if(slotMode==0){
				if(slotPurpose==0){
					if(slotData[saveMenuList.selected*18]==-1){
						lastOptionIndex=1;
						w.ui.menuOptions=new byte[]{4,1};
					}else{
						lastOptionIndex=2;
						w.ui.menuOptions=new byte[]{4,5,1};
					}
				}else if(slotPurpose==1){
					if(slotData[saveMenuList.selected*18]==-1){
						lastOptionIndex=0;
						w.ui.menuOptions=new byte[]{1};
					}else{
						lastOptionIndex=1;
						w.ui.menuOptions=new byte[]{6,1};
					}
				}
				w.ui.openMenu();
				slotMode=1;
				break;
			}
			// Confirm on an option: back (1) returns to the slot list; save (4), delete (5) and
			// load (6) each set their prompt and open the confirm box.
			if(slotMode==1){
				w.ui.layoutPopup(130,LINE_HEIGHT*3,(byte)1);
				switch(w.ui.menuOptions[w.ui.menuIndex]){
				case 1:
					slotMode=0;
					break;
				case 4:
					w.ui.setMessage(Texts.prompts[4]);
					slotMode=2;
					break;
				case 5:
					w.ui.setMessage(Texts.prompts[6]);
					slotMode=2;
					break;
				case 6:
					w.ui.setMessage(Texts.prompts[5]);
					slotMode=2;
					break;
				default:
					break;
				}
				break;
			}
			if(slotMode==2){
				// confirmIndex 0 is yes and 1 is no.
				if(w.ui.confirmIndex==0){
					switch(w.ui.menuOptions[w.ui.menuIndex]){
					case 4:
						// Elapsed play time is folded into gameTime before saving, and the clock
						// restarts so it is not counted twice.
						gameTime+=loopTime-gameStartTime;
						gameStartTime=loopTime;
						GameWorld.saveGame(3+saveMenuList.selected);
						writeSlot();
						slotMode=0;
						break;
					// Delete marks only the summary as empty and writes record 2; save record 3
					// plus the slot is left as it is.
					case 5:{
						slotData[saveMenuList.selected*18]=-1;
						for(int i=0;i<4;i++)
							slotData[saveMenuList.selected*18+14+i]=-1;
						refreshSlotRow(saveMenuList.selected);
						recordStore.write(2,slotData);
						slotMode=0;
						break;
					}
					case 6:
						// Clearing atMainGame makes enterWorld take its full load path instead of
						// returning early.
						if(atMainGame)
							Progress.reset();
						atMainGame=false;
						loadFromSlot=true;
						nextState=-7;
						w.nextMode=40;
						break;
					default:
						break;
					}
					break;
				}
				if(w.ui.confirmIndex==1)
					slotMode=0;
			}
			break;
		case 8:
			if(slotMode==0){
				saveMenuList.moveCursor(8);
				break;
			}
			if(slotMode==1){
				if(w.ui.menuOptions!=null&&w.ui.menuIndex<w.ui.menuOptions.length-1)
					w.ui.menuIndex++;
				break;
			}
			if(slotMode==2){
				w.ui.confirmIndex++;
				if(w.ui.confirmIndex>1)
					w.ui.confirmIndex=0;
			}
			break;
		case 10:
			if(slotMode==2)
				keySaveMenu(5);
			break;
		// Back from the slot list: from a save, return to the world in mode 50; from a load in
		// game, return to the world; from the title menu, return to the menu. In the popup back
		// returns to the list; in the confirm box it does nothing.
		case 11:
			if(slotMode==0){
				if(slotPurpose==0){
					nextState=-7;
					w.nextMode=50;
					break;
				}
				if(slotPurpose==1){
					if(atMainGame){
						nextState=-7;
						if(w.mode==50)
							w.ui.closeMenu();
						break;
					}
					nextState=-6;
					w.nextMode=41;
				}
				break;
			}
			if(slotMode==1)
				slotMode=0;
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds one row's texts and fits each into its column width, so a save or delete shows at
	 * once.
	 */
	private void refreshSlotRow(int slot){
		String[] cells=new String[3];
		readSlotCells(cells,slot);
		saveMenuList.rows[slot].cells[0]=saveMenuList.fitText(cells[0],columnWidths[0]);
		saveMenuList.rows[slot].cells[1]=saveMenuList.fitText(cells[1],columnWidths[1]);
		saveMenuList.rows[slot].cells[2]=saveMenuList.fitText(cells[2],columnWidths[2]);
	}
	//每个存档18字节：[0]地点，[1..8]游戏时间，[9..12]数值，[14..17]图标
	private void readSlotCells(String[] cells,int slot){
		// The 8 time bytes and 4 score bytes are little-endian, with the lowest byte first; adding
		// 256 and masking with 0xff reads each byte as unsigned.
		int base=slot*18;
		long time=0;
		int score=0;
		if(slotData[base]==-1){
			cells[1]="0:00:00";
			cells[0]=Texts.placeName(0);
			cells[2]="0";
		}else{
			for(int i=7;i>=0;i--)
				time=(time<<8)+(slotData[base+1+i]+256&0xff);
			// Hours are taken mod 60 like minutes and seconds. 3,725,000 ms gives 1, then 62 mod
			// 60 = 2 minutes and 3725 mod 60 = 5 seconds, shown as "1:02:05".
			cells[1]=time/3600000L%60L+":";
			long minutes=time/60000L%60L;
			if(minutes>=10)
				cells[1]=cells[1]+minutes+":";
			else
				cells[1]=cells[1]+"0"+minutes+":";
			long seconds=time/1000L%60L;
			if(seconds>=10)
				cells[1]=cells[1]+seconds;
			else
				cells[1]=cells[1]+"0"+seconds;
			// Byte 0 indexes the place name table directly.
			cells[0]=Texts.placeNames[slotData[base+0]];
			for(int i=3;i>=0;i--)
				score=(score<<8)+(slotData[base+9+i]+256&0xff);
			cells[2]=""+score;
		}
	}
	/**
	 * Writes the selected slot in the layout readSlotCells reads; byte 13 is not written.
	 */
	private void writeSlot(){
		int base=saveMenuList.selected*18;
		slotData[base]=GameData.mapIndex(GameWorld.currentMap);
		// Stores the byte i*8 bits up in position i, so byte 1 holds the lowest bits of gameTime.
		for(int i=7;i>=0;i--)
			slotData[base+1+i]=(byte)(gameTime>>>(i<<3)&0xffL);
		for(int i=3;i>=0;i--)
			slotData[base+9+i]=(byte)(Progress.score>>>(i<<3)&0xff);
		// Party member icons; -1 entries are skipped when drawn.
		for(int i=3;i>=0;i--)
			slotData[base+14+i]=Progress.members[i];
		recordStore.write(2,slotData);
		refreshSlotRow(saveMenuList.selected);
	}
	/**
	 * An empty slot shows a centred label. Otherwise the place name sits top left, the time top
	 * right and the score right on the second row, with icons along the bottom 19 px apart.
	 */
	private void paintSlot(Graphics g,int x,int y,int width,int height,int slot,boolean selected){
		g.setClip(x,y,width,height);
		UiDraw.drawBox(g,x,y,width,height,1,2);
		if(selected)
			UiDraw.drawFilledBox(g,x+2,y+2,width-4,height-4,14443264,14443264,0,2);
		g.setFont(fontSmall);
		g.setColor(16777215);
		if(slotData[slot*18]==-1){
			g.drawString("- \u65b0\u8bb0\u5f55 -",x+(width>>1),y+(gap>>1)+stringOffset,17);
		}else{
			SlotList.drawCell(g,saveMenuList.rows[slot].cells[0],x+gap,y+(gap>>1)+stringOffset,columnWidths[0],LINE_HEIGHT,20,selected);
			SlotList.drawCell(g,saveMenuList.rows[slot].cells[1],x+width-gap-columnWidths[1],y+(gap>>1)+stringOffset,columnWidths[1],LINE_HEIGHT,24,selected);
			SlotList.drawCell(g,saveMenuList.rows[slot].cells[2],x+width-gap-columnWidths[2],y+(gap>>1)+LINE_HEIGHT+stringOffset,columnWidths[2],LINE_HEIGHT,24,selected);
			int iconX=x+gap;
			for(int i=0;i<4;i++){
				if(slotData[slot*18+14+i]!=-1){
					UiDraw.drawIcon(g,iconX,y+height-gap-20,slotData[slot*18+14+i]);
					iconX+=19;
				}
			}
		}
	}
	
	//---------Sound setting-----------
	private void initSoundSetting(){
		// Panel geometry shared with help and about. With LINE_HEIGHT 20: width 160 at x 24,
		// height min(208-40, 160) = 160, y 0+10+((168-160)>>1) = 14.
		panelWidth=canvasWidth-16;
		panelHeight=Math.min(canvasHeight-(LINE_HEIGHT<<1),LINE_HEIGHT*8);
		panelY=marginTop+(LINE_HEIGHT>>1)+((canvasHeight-(LINE_HEIGHT<<1)-panelHeight)>>1);
		panelX=(208-panelWidth)>>1;
		// The screen starts from the current setting.
		soundChecked=isSoundOn;
	}
	private void runSoundSetting(){
		playSound((byte)1);
	}
	private void paintSoundSetting(Graphics g){
		paintMenu(g);
		g.setClip(0,0,208,208);
		UiDraw.drawPanel(g,marginLeft,marginTop,canvasWidth,canvasHeight);
		g.setClip(panelX,panelY,panelWidth,panelHeight);
		UiDraw.drawFilledBox(g,panelX,panelY,panelWidth,panelHeight,15981980,15981980,1,2);
		g.setColor(5841434);
		g.drawString("\u97f3\u4e50",104,panelY+gap,17);
		g.setClip(0,0,208,208);
		int centerX=104;
		int textY=panelY+LINE_HEIGHT*3;
		UiDraw.drawArrow(g,centerX-18,textY+((stringHeight-8)>>1),5,9,3,5841434,11172176);
		UiDraw.drawArrow(g,centerX+15,textY+((stringHeight-8)>>1),4,8,1,5841434,11172176);
		g.setColor(5573268);
		// soundChecked picks Texts.onOff entry 0 when on and 1 when off, centred between the two
		// arrows.
		g.drawString(Texts.onOff[soundChecked?0:1],centerX,textY,17);
		drawSoftKey(g,2,206,206,(byte)1);
	}
	private void keySoundSetting(int keyCode){
		switch(keyCode){
		case 4:
		case 6:
			// Keys 4 and 6 both toggle the choice; keys 5 and 10 commit it and return to the menu,
			// where the next playSound starts or closes the music.
			soundChecked=!soundChecked;
			break;
		case 5:
		case 10:
			isSoundOn=soundChecked;
			nextState=-6;
			break;
		default:
			break;
		}
	}
	
	//---------Help-----------
	private void initHelp(){
		panelWidth=canvasWidth-16;
		panelHeight=Math.min(canvasHeight-(LINE_HEIGHT<<1),LINE_HEIGHT*8);
		panelY=marginTop+(LINE_HEIGHT>>1)+((canvasHeight-(LINE_HEIGHT<<1)-panelHeight)>>1);
		panelX=(208-panelWidth)>>1;
		helpContent.setSize(panelWidth,panelHeight);
		// The text is fixed; its height decides whether runHelp scrolls.
		helpContent.setText("\u6e38\u620f\u89c4\u5219%n%\u6e38\u620f\u6309\u7167\u5267\u60c5\u53d1\u5c55\u8fdb\u884c\uff0c\u901a\u8fc7\u6218\u6597\u5347\u7ea7\u4eba\u7269\u548c\u6280\u80fd\uff0c\u901a\u8fc7\u5b8c\u6210\u4efb\u52a1\u6765\u5f00\u542f\u5267\u60c5\uff0c\u901a\u8fc7\u5404\u7c7b\u9053\u5177\u5408\u6210\u88c5\u5907\u548c\u9053\u5177\u3002%n%%n%\u64cd\u4f5c%n%\u5267\u60c5\u5192\u9669\u4e2d%n%\u65b9\u5411\u952e\u30012/4/6/8\u952e\u2014\u2014\u4eba\u7269\u79fb\u52a8%n%5\u952e\u2014\u2014\u5bf9\u8bdd%n%0\u952e\u2014\u2014\u4e0d\u9047\u654c\u672f%n%\u5de6\u8f6f\u952e\u2014\u2014\u7cfb\u7edf\u83dc\u5355%n%\u53f3\u8f6f\u952e\u2014\u2014\u77ed\u4fe1\u5546\u5e97%n%\u6218\u6597\u4e2d%n%\u65b9\u5411\u952e\u3001%n%2/4/6/8\u952e\u2014\u2014\u9009\u62e9\u6307\u4ee4%n%5\u952e\u2014\u2014\u786e\u5b9a/\u9000\u51fa\u81ea\u52a8\u6218\u6597%n%3\u952e\u2014\u2014\u81ea\u52a8\u6218\u6597%n%\u65b9\u5411\u952e-\u79fb\u52a8%n%5\u952e-\u5bf9\u8bdd/\u9009\u62e9%n%\u5ba2\u670d\u7535\u8bdd\u4fe1\u606f\uff1a%n%010-12345678 %n%\u5ba2\u670dEMAIL\uff1a%n%service@studio.example%n%");
		helpContent.setTextColor(5841434);
		textOffset=0;
		// Scrolling restarts from below the panel each time the screen opens.
		resetScroll();
	}
	private void runHelp(){
		playSound((byte)1);
		// Text that fits the panel stays still. Longer text speeds up to 2 px per frame and loops:
		// with a 152 px view and 300 px of text it runs from -152 to 300, about 226 frames.
		if(helpContent.getTextHeight()>helpContent.viewHeight){
			accelerateScroll(false,1);
			scrollText();
			if(scrollY==helpContent.getTextHeight())
				resetScroll();
		}
	}
	private void paintHelp(Graphics g){
		paintMenu(g);
		g.setClip(0,0,208,208);
		UiDraw.drawPanel(g,marginLeft,marginTop,canvasWidth,canvasHeight);
		g.setClip(panelX,panelY,panelWidth,panelHeight);
		UiDraw.drawFilledBox(g,panelX,panelY,panelWidth,panelHeight,15981980,15981980,1,2);
		// The text is drawn scrollY pixels up and clipped to the panel.
		helpContent.paint(g,panelX+gap,panelY+gap-scrollY);
		drawSoftKey(g,marginLeft+4,marginLeft+canvasWidth-5,marginTop+canvasHeight-((LINE_HEIGHT-14)>>1),(byte)1);
	}
	/**
	 * Only keys 5 and 10 leave help; both return to the menu.
	 */
	private void keyHelp(int keyCode){
		switch(keyCode){
		case 5:
		case 10:
			nextState=-6;
			break;
		default:
			break;
		}
	}
	
	//---------About-----------
	private void initAbout(){
		// Same geometry and text panel as help, with the about text.
		panelWidth=canvasWidth-16;
		panelHeight=Math.min(canvasHeight-(LINE_HEIGHT<<1),LINE_HEIGHT*8);
		panelY=marginTop+(LINE_HEIGHT>>1)+((canvasHeight-(LINE_HEIGHT<<1)-panelHeight)>>1);
		panelX=(208-panelWidth)>>1;
		helpContent.setSize(panelWidth,panelHeight);
		helpContent.setText("\u7248\u672c:1.0%n%\u5ba2\u670d\u7535\u8bdd\u4fe1\u606f\uff1a010-12345678 %n%\u5ba2\u670dEMAIL\uff1aservice@studio.example%n%\u793a\u4f8b\u516c\u53f8\u6388\u6743\uff0c\u793a\u4f8b\u5de5\u4f5c\u5ba4\u51fa\u54c1%n%");
		helpContent.setTextColor(5841434);
		textOffset=0;
		resetScroll();
	}
	/**
	 * Scrolls and loops like help, only when the text is taller than the panel.
	 */
	private void runAbout(){
		playSound((byte)1);
		if(helpContent.getTextHeight()>helpContent.viewHeight){
			accelerateScroll(false,1);
			scrollText();
			if(scrollY==helpContent.getTextHeight())
				resetScroll();
		}
	}
	/**
	 * Drawn like help: the menu behind, the panel, then the scrolled text.
	 */
	private void paintAbout(Graphics g){
		paintMenu(g);
		g.setClip(0,0,208,208);
		UiDraw.drawPanel(g,marginLeft,marginTop,canvasWidth,canvasHeight);
		g.setClip(panelX,panelY,panelWidth,panelHeight);
		UiDraw.drawFilledBox(g,panelX,panelY,panelWidth,panelHeight,15981980,15981980,1,2);
		helpContent.paint(g,panelX+gap,panelY+gap-scrollY);
		drawSoftKey(g,marginLeft+4,marginLeft+canvasWidth-5,marginTop+canvasHeight-((LINE_HEIGHT-14)>>1),(byte)1);
	}
	/**
	 * Only keys 5 and 10 leave about; both return to the menu.
	 */
	private void keyAbout(int keyCode){
		switch(keyCode){
		case 5:
		case 10:
			nextState=-6;
			break;
		default:
			break;
		}
	}
	
	//---------Game---------
	//释放菜单图片后进入游戏世界，必要时读取存档
	private void enterWorld(){
		// Already in game, for example back from the slot screen or exit dialog: the world is
		// kept, and switchState has resumed it.
		if(atMainGame)
			return;
		// Each menu and title image still held is released and its id reset to -1 before one
		// collect, which frees room for the world.
		if(logo>-1){
			ResourceCache.release(logo);
			logo=-1;
		}
		if(titleFrameId>-1){
			ResourceCache.release(titleFrameId);
			titleFrameId=-1;
		}
		if(titleWordImage>-1){
			ResourceCache.release(titleWordImage);
			titleWordImage=-1;
		}
		if(menuItemImage>-1){
			ResourceCache.release(menuItemImage);
			menuItemImage=-1;
		}
		if(soundBgImage>-1){
			ResourceCache.release(soundBgImage);
			soundBgImage=-1;
		}
		if(barImage>-1){
			ResourceCache.release(barImage);
			barImage=-1;
		}
		if(cursorImage>-1){
			ResourceCache.release(cursorImage);
			cursorImage=-1;
		}
		if(menuWord1Image>-1){
			ResourceCache.release(menuWord1Image);
			menuWord1Image=-1;
		}
		if(menuWordImages!=null){
			for(int i=0;i<menuWordImages.length;i++)
				ResourceCache.release(menuWordImages[i]);
		}
		menuWordImages=null;
		if(menuWord5ImageId>-1){
			ResourceCache.release(menuWord5ImageId);
			menuWord5ImageId=-1;
		}
		if(arrowImage>-1){
			ResourceCache.release(arrowImage);
			arrowImage=-1;
		}
		if(tipImage>-1){
			ResourceCache.release(tipImage);
			tipImage=-1;
		}
		ResourceCache.collect();
		// The world is prepared before any save is read into it.
		w.prepare();
		// Loading reads save record 3 plus the selected slot, then rebuilds gameTime from the
		// summary's little-endian time bytes the same way readSlotCells does.
		if(loadFromSlot){
			GameWorld.loadGame(3+saveMenuList.selected);
			gameTime=0;
			for(int i=7;i>=0;i--){
				gameTime<<=8;
				gameTime+=(slotData[saveMenuList.selected*18+1+i]+256&0xff);
			}
			// The play clock restarts at this frame so time already saved is not counted again.
			gameStartTime=loopTime;
			Progress.restore();
		}
		// atMainGame is set last; later re-entries and leaveWorld use it to keep the world.
		w.resume();
		atMainGame=true;
	}
	private void runWorld(){
		w.update();
	}
	private void paintWorld(Graphics g){
		w.paint(g);
	}
	private void leaveWorld(){
		// The world is prepared again only when the game is no longer marked as running; pause
		// screens opened from the game leave it untouched.
		if(atMainGame)
			return;
		w.prepare();
	}
	/**
	 * World presses and releases are forwarded to the world unchanged.
	 */
	private void keyWorld(int keyCode){
		w.onKeyPressed(keyCode);
	}
	private void keyReleasedWorld(int keyCode){
		w.onKeyReleased(keyCode);
	}
	
	//---------Exit confirm-----------
	public void initExitConfirm(){
		// Full canvas width and four rows high, centred above one bottom row: with LINE_HEIGHT 20
		// it is 80 high at y (208-20-80)>>1 = 54.
		panelWidth=canvasWidth;
		panelHeight=LINE_HEIGHT<<2;
		panelX=(208-panelWidth)>>1;
		panelY=(208-LINE_HEIGHT-panelHeight)>>1;
		helpContent.setSize(panelWidth-(gap<<1),panelHeight-(gap<<1));
		helpContent.setText("\u9000\u51fa\u6e38\u620f\uff1f");
		helpContent.setTextColor(0);
	}
	public void runExitConfirm(){
		playSound((byte)1);
	}
	/**
	 * Behind the dialog lies the world or the menu, and soft keys are drawn only outside the game.
	 */
	public void paintExitConfirm(Graphics g){
		if(atMainGame)
			w.paintBehindDialog(g);
		else
			paintMenu(g);
		g.setFont(fontSmall);
		UiDraw.drawDialog(g,panelX,panelY,panelWidth,panelHeight);
		g.setColor(0);
		helpContent.paint(g,panelX+gap,panelY+gap,17,0,true);
		if(!atMainGame){
			drawSoftKey(g,2,206,206,(byte)1);
			drawSoftKey(g,2,206,206,(byte)2);
		}
	}
	/**
	 * Keys 5 and 10 confirm: in game they go to the title, which rebuilds the world; outside it
	 * they start the quit countdown. Key 11 backs out, to the world in mode 50 or to the menu.
	 */
	public void keyExitConfirm(int keyCode){
		switch(keyCode){
		case 5:
		case 10:
			if(atMainGame){
				nextState=-5;
				break;
			}
			nextState=-9;
			break;
		case 11:
			if(atMainGame){
				nextState=-7;
				w.nextMode=50;
				break;
			}
			nextState=-6;
			break;
		default:
			break;
		}
	}
	
	/**
	 * The listener callback takes no action here.
	 */
	public void notifyEvent(int event){}
	
	//---------Press back (after hide)-----------
	private void runPressBack(){
		// Music playing when the app was hidden is marked 3, so the next playSound call starts it
		// again.
		if(isSoundOn&&snd_state==1)
			snd_state=3;
	}
	private void paintPressBack(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,208,208);
		g.setFont(fontSmall);
		g.setColor(16777215);
		g.drawString("\u6309\u5de6\u8f6f\u952e\u8fd4\u56de",104,104,33);
		drawSoftKey(g,2,206,206,(byte)1);
	}
	/**
	 * Any key restarts the music when sound is on; only key 10 returns to the state that was
	 * current when the app was hidden.
	 */
	private void keyPressBack(int keyCode){
		if(isSoundOn){
			playSound((byte)1);
			snd_state=1;
		}
		if(keyCode==10)
			nextState=prevState;
	}
	
	//---------Quit-----------
	private void initQuit(){
		// Gives about 20 frames, over a second at the loop pace, before the app closes.
		counter=20;
	}
	private void runQuit(){
		if(counter>0){
			counter--;
			// At zero the world is unloaded and the loop stopped, so run() exits and destroys the
			// app.
			if(counter==0){
				unloadWorld();
				stopLoop();
			}
		}
	}
	/**
	 * The quit screen is plain black.
	 */
	private void paintQuit(Graphics g){
		g.setColor(0);
		g.setFont(fontSmall);
		g.setClip(0,0,208,208);
		g.fillRect(0,0,208,208);
		g.setColor(16777215);
	}
	/**
	 * Key 10 quits at once without waiting for the countdown; any other key returns to the menu.
	 */
	private void keyQuit(int keyCode){
		if(keyCode==10){
			unloadWorld();
			stopLoop();
		}else{
			nextState=-6;
		}
	}
	
	/**
	 * One player for the whole app, created on first use and dropped when sound is turned off.
	 */
	public static Player music;
	//Sound 1 is the looping background music. snd_state: 0 stopped, 1 playing, 2 no audio device (not
	//tried again until sound is switched off), 3 set by the press-back screen, started again on return.
	public void playSound(byte sound){
		// With sound off any player is closed and the state reset to 0, so a later switch on tries
		// the audio device again, even after an earlier failure.
		if(!isSoundOn){
			if(music!=null)
				music.close();
			music=null;
			snd_state=0;
			return;
		}
		// Called every frame by most screens, it returns at once while music plays or the device
		// failed, so start() runs only from states 0 and 3.
		if(snd_state==1||snd_state==2)
			return;
		try{
			// The player is created from the bundled MIDI resource once; a loop count of -1
			// repeats it without end.
			if(music==null){
				music=Manager.createPlayer(getClass().getResourceAsStream("/music.mid"),"audio/midi");
				music.setLoopCount(-1);
			}
			music.start();
			snd_state=1;
		}catch(Exception e){
			snd_state=2;
		}
	}
	
	//软键图标：1 左键，2 右键，其余为图中其它帧
	public static void drawSoftKey(Graphics g,int left,int right,int bottom,byte type){
		// The soft-key image is read in 35x14 windows bottom-anchored at bottom. Types 1, 4, 3 and
		// 5 show the columns from 0, 70, 105 and 140 at left, anchored bottom-left (36).
		if(type==1){
			g.setClip(left,bottom-14,35,14);
			g.drawImage(ResourceCache.images[softKeyImage],left,bottom,36);
		}else if(type==2){
			g.setClip(right-35,bottom-14,35,14);
			g.drawImage(ResourceCache.images[softKeyImage],right+105,bottom,40);
		}else if(type==4){
			g.setClip(left,bottom-14,35,14);
			g.drawImage(ResourceCache.images[softKeyImage],left-70,bottom,36);
		}else if(type==3){
			g.setClip(left,bottom-14,35,14);
			g.drawImage(ResourceCache.images[softKeyImage],left-105,bottom,36);
		}else if(type==5){
			g.setClip(left,bottom-14,35,14);
			g.drawImage(ResourceCache.images[softKeyImage],left-140,bottom,36);
		}
	}
	
	//---------Text scroll-----------
	public static void resetScroll(){
		// Text taller than the panel starts one panel height below the top; shorter text starts at
		// 0 and never moves.
		scrollSpeed=0;
		scrollY=0;
		if(helpContent.getTextHeight()>helpContent.viewHeight)
			scrollY=-helpContent.viewHeight;
	}
	/**
	 * Moves by scrollSpeed until the text has scrolled fully past the top (scrollY equals the text
	 * height), then clamps there and stops; upward motion stops at 0. The callers watch for that
	 * end to loop.
	 */
	public static void scrollText(){
		if(scrollSpeed>0){
			if(scrollY<helpContent.getTextHeight()-scrollSpeed){
				scrollY+=scrollSpeed;
			}else if(helpContent.getTextHeight()>0){
				scrollY=helpContent.getTextHeight();
				scrollSpeed=0;
			}
		}else if(scrollSpeed<0){
			if(scrollY>=-scrollSpeed){
				scrollY+=scrollSpeed;
			}else{
				scrollY=0;
				scrollSpeed=0;
			}
		}
	}
	/**
	 * Like scrollText, but downward motion stops one view short of the end, so the last page stays
	 * visible: 300 px of text in a 152 px view stops at 148.
	 */
	public static void scrollTextPage(){
		if(scrollSpeed>0){
			if(scrollY<helpContent.getTextHeight()-scrollSpeed-helpContent.viewHeight){
				scrollY+=scrollSpeed;
			}else if(helpContent.getTextHeight()>0){
				scrollY=helpContent.getTextHeight()-helpContent.viewHeight;
				scrollSpeed=0;
			}
		}else if(scrollSpeed<0){
			if(scrollY>=-scrollSpeed){
				scrollY+=scrollSpeed;
			}else{
				scrollY=0;
				scrollSpeed=0;
			}
		}
	}
	/**
	 * Each call moves the speed one step toward the chosen direction until it reaches twice the
	 * step: with step 1, 0 goes to 1, then 2, and stays at 2.
	 */
	public static void accelerateScroll(boolean up,int step){
		if(up){
			if(scrollSpeed>-(step<<1))
				scrollSpeed-=step;
		}else if(scrollSpeed<step<<1){
			scrollSpeed+=step;
		}
	}
	
	//购买结果处理
	public void onPurchaseResult(boolean success){
		// Only a successful purchase has an effect. Types 0 to 4 move the world to mode 58 (reward
		// step 1 for type 2, 2 for the others); types 5 and 6 move it to mode 42 with a 15 delay,
		// and type 5 also sets the panel's special flag.
		if(success){
			switch(w.purchaseType){
			case 0:
			case 1:
			case 3:
			case 4:
				w.nextMode=58;
				w.rewardStep=2;
				GameData.grantPurchase(w.purchaseType);
				w.onPurchase(w.purchaseType);
				break;
			case 2:
				w.nextMode=58;
				w.rewardStep=1;
				GameData.grantPurchase(w.purchaseType);
				w.onPurchase(w.purchaseType);
				break;
			case 5:
			case 6:
				w.nextMode=42;
				w.panel.delay=15;
				GameData.grantPurchase(w.purchaseType);
				w.onPurchase(w.purchaseType);
				if(w.purchaseType==5)
					w.panel.special=true;
				break;
			default:
				break;
			}
			// The settings record is written after any success, even for a type with no case
			// above.
			recordStore.write(1,config);
		}
	}
}
