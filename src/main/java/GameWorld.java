/*
 * Runs the play screen as a state machine on an integer mode. Key handlers and update branch on
 * mode, and setMode applies each change. Outside code only writes nextMode, and resume applies it,
 * so the first resume (mode 0 against nextMode 41) starts a new game. Walking moves the hero over
 * a 13-by-11 tile grid held in static fields, and random encounters hand over to the BattlePanel.
 * The shop modes open a PopupUi list whose confirmed choice goes to canvas.shopLink.buy. prepare
 * must run before walking or fighting because it creates the panel that unload drops; saveGame and
 * loadGame serialize the static hero fields and Progress.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏世界。模式：40 行走，41 新游戏开场，42 战斗，43 商店列表，44 商店确认，50 系统菜单，58 奖励页。
 * 画布只改 nextMode，resume() 在下一帧接手；世界自己换模式时 nextMode 同步。
 */
public class GameWorld{
	/**
	 * True while at least one direction key is held; onKeyReleased recomputes it from keyStates.
	 */
	public static boolean anyKeyDown;
	public static String currentMap;
	public static int mapNo;
	public static int heroX;
	public static int heroY;
	public static int heroHp;
	
	//2/8/4/6 四个方向：-1 松开，否则为按住的帧数
	public int[] keyStates={-1,-1,-1,-1};
	public int mode;
	public int nextMode=41;
	public PopupUi ui=new PopupUi();
	public BattlePanel panel;
	public int purchaseType;
	public int rewardStep;
	private GameCanvas canvas;
	/**
	 * Toggled by key 0; while true, steps never start a battle.
	 */
	private boolean noMeet;
	/**
	 * Mode the shop was opened from (40 or 42). Cancel and purchase return here, and it keeps the
	 * battle painted behind a shop opened in battle.
	 */
	private int shopFrom;
	/**
	 * Index i pairs a game key with its DX/DY step, e.g. index 0 is key 2 moving y by -1.
	 */
	private static final int[] DIR_KEYS={2,8,4,6};
	private static final int[] DX={0,0,-1,1};
	private static final int[] DY={-1,1,0,0};
	//各地点的墙与地面颜色
	private static final int[] WALL={6702114,2250786,4473924,6710886};
	private static final int[] GROUND={10079334,5614165,8947848,11184810};
	
	public GameWorld(GameCanvas canvas){
		this.canvas=canvas;
	}
	public void prepare(){
		for(int i=3;i>=0;i--)
			keyStates[i]=-1;
		anyKeyDown=false;
		panel=new BattlePanel();
		ui.closeMenu();
	}
	public void unload(){
		panel=null;
		ui.closeMenu();
		ui.noticeTime=0;
	}
	public void resume(){
		if(nextMode!=mode)
			setMode(nextMode);
	}
	private void setMode(int m){
		mode=m;
		// nextMode follows mode so resume does not apply the same change again.
		nextMode=m;
		if(m==41){
			Progress.reset();
			// Place 0 never adds a partner here, because reset has already put member 0 in slot 0;
			// heroHp is set afterwards from the maxHp that reset computed.
			enterMap(0,1);
			heroHp=Progress.maxHp;
			noMeet=false;
		}else if(m==50){
			ui.menuOptions=new byte[]{4,6,8,1};
			ui.openMenu();
		}
	}
	//进入地点；初次到达后面的地点时，编号同地点的伙伴加入队伍
	private void enterMap(int map,int x){
		mapNo=map;
		currentMap=Texts.placeNames[map];
		heroX=x;
		heroY=5;
		int free=-1;
		// Scans from slot 3 down, so free ends on the lowest empty slot. Example: with
		// {0,1,-1,-1}, entering place 2 gives free=2. A place already in the party returns at
		// once, and a full party adds nobody.
		for(int i=3;i>=0;i--){
			if(Progress.members[i]==map)
				return;
			if(Progress.members[i]==-1)
				free=i;
		}
		if(free>=0){
			Progress.members[free]=(byte)map;
			// Recomputes maxHp and attack for the bigger party; heroHp itself is left as it was.
			Progress.restore();
			notice(Texts.battle[4]);
		}
	}
	private void notice(String text){
		ui.notice=text;
		// paintOverlay counts this down once per painted frame.
		ui.noticeTime=20;
	}
	private void step(int dir){
		int x=heroX+DX[dir];
		int y=heroY+DY[dir];
		// Crossing the left or right edge changes place and enters at the far column, on row 5;
		// inside the grid only '.' tiles can be entered. Each such step has a 1-in-10 chance of a
		// battle.
		if(x<0)
			enterMap(mapNo-1,12);
		else if(x>12)
			enterMap(mapNo+1,0);
		else if(GameData.maps[mapNo][y].charAt(x)=='.'){
			heroX=x;
			heroY=y;
			if(!noMeet&&GameCanvas.random.nextInt(10)==0){
				panel.start(mapNo);
				setMode(42);
			}
		}
	}
	private void fight(){
		int result=panel.round();
		if(result>0){
			// 10 per place number plus one, doubled while credit(2) is positive; in place 1 with
			// doubling that is 40.
			int gain=10*(mapNo+1)*(GameData.credit(2)>0?2:1);
			Progress.score+=gain;
			notice(Texts.battle[2]+gain);
			setMode(40);
		}else if(result<0){
			// Defeat keeps the score and sends the hero back to column 1 of the same place with
			// full HP.
			enterMap(mapNo,1);
			heroHp=Progress.maxHp;
			notice(Texts.battle[3]);
			setMode(40);
		}
	}
	private void openShop(byte[] items){
		// Recorded before setMode(43) overwrites mode.
		shopFrom=mode;
		ui.menuOptions=items;
		ui.openMenu();
		setMode(43);
	}
	private void leaveTo(int state){
		ui.closeMenu();
		setMode(40);
		GameCanvas.nextState=state;
	}
	public void update(){
		if(mode==40){
			for(int i=0;i<4;i++){
				// A held key's counter grows each frame and steps again on every third frame. The
				// break lets only the first held direction (up, down, left, right) move in any one
				// frame.
				if(keyStates[i]>-1&&++keyStates[i]%3==0){
					step(i);
					break;
				}
			}
		}else if(mode==41){
			// The opening counter drops once every 10 timer ticks, and walking starts when it
			// reaches zero; key 5 zeroes it at once.
			if(GameCanvas.counter>0&&GameCanvas.timer%10==0)
				GameCanvas.counter--;
			if(GameCanvas.counter==0)
				setMode(40);
		}else if(mode==42){
			// After a round sets delay to 4, auto mode fights again on the fifth update.
			if(panel.delay>0)
				panel.delay--;
			else if(panel.confirmMode)
				fight();
		}
	}
	public void onKeyPressed(int k){
		switch(mode){
		case 40:
			for(int i=0;i<4;i++){
				if(DIR_KEYS[i]==k){
					// A press resets the hold counter and steps immediately; repeats then come
					// from update.
					keyStates[i]=0;
					anyKeyDown=true;
					step(i);
				}
			}
			if(k==0){
				noMeet=!noMeet;
				notice(Texts.prompts[noMeet?2:3]);
			}else if(k==10){
				setMode(50);
			}else if(k==11){
				openShop(new byte[]{0,1,2,3,4});
			}
			break;
		case 41:
			if(k==5)
				GameCanvas.counter=0;
			break;
		case 42:
			// Key 5 first cancels auto mode, and otherwise attacks only once the delay has run
			// out.
			if(k==5){
				if(panel.confirmMode)
					panel.confirmMode=false;
				else if(panel.delay==0)
					fight();
			}else if(k==3){
				panel.confirmMode=true;
			}else if(k==11){
				openShop(new byte[]{5,6});
			}
			break;
		case 43:
		case 50:
			// The cursor stops at both ends and does not wrap.
			if(k==2&&ui.menuIndex>0){
				ui.menuIndex--;
			}else if(k==8&&ui.menuIndex<ui.menuOptions.length-1){
				ui.menuIndex++;
			}else if(k==11){
				ui.closeMenu();
				setMode(mode==43?shopFrom:40);
			}else if(k==5||k==10){
				choose(ui.menuOptions[ui.menuIndex]);
			}
			break;
		case 44:
			if(k==2||k==8||k==4||k==6){
				ui.confirmIndex^=1;
			}else if(k==11||(k==5||k==10)&&ui.confirmIndex==1){
				setMode(43);
			}else if(k==5||k==10){
				// The item is read before closeMenu; the world returns to shopFrom before the
				// purchase thread starts.
				purchaseType=ui.menuOptions[ui.menuIndex];
				ui.closeMenu();
				setMode(shopFrom);
				canvas.shopLink.buy(purchaseType);
			}
			break;
		case 58:
			// Each key press uses up one step, and walking resumes once rewardStep reaches zero or
			// below.
			if(--rewardStep<=0)
				setMode(40);
			break;
		default:
			break;
		}
	}
	//商店里选中物品先问是否购买；系统菜单：4 保存，6 读取，8 退出，1 返回
	private void choose(int id){
		if(mode==43){
			// In the shop every item opens the same centred box, three lines tall; setMessage
			// starts the box on choice 0.
			ui.layoutPopup(176,GameCanvas.LINE_HEIGHT*3,(byte)1);
			ui.setMessage(Texts.prompts[0]);
			setMode(44);
			return;
		}
		switch(id){
		case 4:
			// slotPurpose tells the canvas slot screen whether it saves (0) or loads (1).
			canvas.slotPurpose=0;
			leaveTo(-11);
			break;
		case 6:
			canvas.slotPurpose=1;
			leaveTo(-11);
			break;
		case 8:
			leaveTo(-8);
			break;
		default:
			ui.closeMenu();
			setMode(40);
			break;
		}
	}
	public void onKeyReleased(int k){
		// Recomputed over all four keys, so releasing one of two held directions leaves it true.
		anyKeyDown=false;
		for(int i=0;i<4;i++){
			if(DIR_KEYS[i]==k)
				keyStates[i]=-1;
			if(keyStates[i]>-1)
				anyKeyDown=true;
		}
	}
	//购买到帐后作用于正在进行的游戏；力量、体力提升的记录由 Progress.restore 读取
	public void onPurchase(int type){
		if(type==0)
			Progress.score+=1000;
		else if(type==3||type==4)
			Progress.restore();
		// For type 4, restore has already raised maxHp, so HP fills to the new maximum. Types 2
		// and 5 change nothing here.
		if(type==1||type==4||type==6)
			heroHp=Progress.maxHp;
	}
	public void paint(Graphics g){
		paintBehindDialog(g);
		g.setClip(0,0,208,208);
		g.setFont(GameCanvas.fontSmall);
		if(mode==41){
			g.setColor(0);
			g.fillRect(0,0,208,208);
			g.setColor(16777215);
			for(int i=0;i<Texts.opening.length;i++)
				g.drawString(Texts.opening[i],104,80+i*GameCanvas.LINE_HEIGHT,17);
		}else if(mode==43||mode==44){
			ui.paintMenu(g,(byte)1);
			if(mode==44)
				ui.paintConfirm(g,true,true);
		}else if(mode==50){
			ui.paintMenu(g,(byte)0);
		}else if(mode==58){
			UiDraw.drawDialog(g,24,74,160,60);
			g.setColor(0);
			// Prompt 1 is shown while rewardStep is above 1, then the item name with its suffix.
			g.drawString(rewardStep>1?Texts.prompts[1]:Texts.shopItems[purchaseType]+Texts.battle[5],104,96,17);
		}
		// Drawn after menus so the notice stays on top; its time only runs down while paint is
		// called.
		ui.paintOverlay(g);
		if(mode==40||mode==42){
			GameCanvas.drawSoftKey(g,2,206,206,(byte)1);
			GameCanvas.drawSoftKey(g,2,206,206,(byte)2);
		}
	}
	public void paintBehindSlots(Graphics g){
		paintBehindDialog(g);
	}
	//地图或战斗画面，不含菜单与提示
	public void paintBehindDialog(Graphics g){
		g.setClip(0,0,208,208);
		g.setColor(0);
		g.fillRect(0,0,208,208);
		g.setFont(GameCanvas.fontSmall);
		// && binds before ||, so the battle is drawn in mode 42 and in shop modes opened from
		// battle.
		if(mode==42||(mode==43||mode==44)&&shopFrom==42){
			g.setColor(WALL[panel.enemy]);
			g.fillRect(74,30,60,60);
			g.setColor(16777215);
			g.drawString(Texts.enemyNames[panel.enemy],104,10,17);
			g.drawRect(54,96,100,5);
			// The bar fill is proportional to HP left; for example, 13 of 26 gives 50 of 100
			// pixels.
			g.fillRect(54,96,100*panel.enemyHp/panel.enemyMaxHp,5);
			g.drawString(panel.message,104,110,17);
			g.drawString(Texts.battle[panel.confirmMode?1:0],104,143+GameCanvas.stringOffset,17);
		}else{
			String[] rows=GameData.maps[mapNo];
			for(int y=0;y<11;y++){
				for(int x=0;x<13;x++){
					g.setColor(rows[y].charAt(x)=='#'?WALL[mapNo]:GROUND[mapNo]);
					// Tiles are 16 pixels wide (x<<4), below a 16-pixel status line.
					g.fillRect(x<<4,16+(y<<4),16,16);
				}
			}
			g.setColor(16711680);
			g.fillRect((heroX<<4)+3,18+(heroY<<4),10,12);
			g.setColor(16777215);
			g.drawString(currentMap+"  "+Progress.score,2,2,20);
		}
		g.setColor(16777215);
		// Anchor 24 is RIGHT|TOP, right-aligning the text to x=206.
		g.drawString("HP "+heroHp+"/"+Progress.maxHp,206,2,24);
	}
	//完整存档：地点、位置、主角生命、积分、队伍
	public static void saveGame(int record){
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bytes);
		try{
			out.writeByte(mapNo);
			out.writeByte(heroX);
			out.writeByte(heroY);
			out.writeShort(heroHp);
			out.writeInt(Progress.score);
			out.write(Progress.members);
		}catch(IOException e){
			e.printStackTrace();
		}
		GameCanvas.recordStore.write(record,bytes.toByteArray());
	}
	public static void loadGame(int record){
		try{
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(GameCanvas.recordStore.read(record)));
			// Reads the fields back in the same order as saveGame.
			mapNo=in.readByte();
			heroX=in.readByte();
			heroY=in.readByte();
			heroHp=in.readShort();
			Progress.score=in.readInt();
			in.readFully(Progress.members);
			currentMap=Texts.placeNames[mapNo];
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
