/*
 * Holds one popup list, one confirm box and one timed notice. Callers set menuOptions, call
 * openMenu to put the cursor on the first entry, and move menuIndex themselves. layoutPopup and
 * setMessage must run before paintConfirm, which draws from the stored box and message. paintMenu
 * sizes a centred box to the option count and finds each label by its option byte; paintOverlay
 * draws the notice and also uses up one frame of noticeTime.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 弹出菜单与是否确认框，用于存档界面和游戏世界自己的菜单；另有世界的待显示提示。
 */
public class PopupUi{
	public byte[] menuOptions;
	public int menuIndex;
	public boolean menuOpen;
	public int confirmIndex;
	//标题下方的列表区域
	public int areaTop=10+GameCanvas.LINE_HEIGHT;
	public int areaHeight=208-areaTop-GameCanvas.LINE_HEIGHT;
	public int contentHeight;
	public String notice;
	public int noticeTime;
	private String message;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	
	public void openMenu(){
		menuIndex=0;
		menuOpen=true;
	}
	public void closeMenu(){
		menuOpen=false;
	}
	//确认框的大小；type 1 居中，其余贴近底部
	public void layoutPopup(int width,int height,byte type){
		boxWidth=width;
		boxHeight=height;
		boxX=(208-width)>>1;
		// For width 176, boxX is 16. Type 1 centres vertically; any other type rests the box one
		// line above the bottom edge.
		boxY=type==1?(208-height)>>1:208-height-GameCanvas.LINE_HEIGHT;
	}
	public void setMessage(String text){
		message=text;
		confirmIndex=0;
	}
	//type 0 为 Texts.options 的选项，1 为商店物品
	public void paintMenu(Graphics g,byte type){
		String[] labels=type==0?Texts.options:Texts.shopItems;
		int lh=GameCanvas.LINE_HEIGHT;
		int width=type==0?80:150;
		// One line per option plus 4 pixels of padding at top and bottom, so four options take 4
		// lines plus 8 pixels.
		int height=lh*menuOptions.length+8;
		int x=(208-width)>>1;
		int y=(208-height)>>1;
		g.setClip(0,0,208,208);
		UiDraw.drawFilledBox(g,x,y,width,height,5841434,5841434,1,2);
		g.setFont(GameCanvas.fontSmall);
		for(int i=0;i<menuOptions.length;i++){
			if(i==menuIndex){
				g.setColor(14443264);
				g.fillRect(x+4,y+4+i*lh,width-8,lh);
			}
			g.setColor(16777215);
			g.drawString(labels[menuOptions[i]],104,y+4+i*lh+GameCanvas.stringOffset,17);
		}
	}
	//shade 时先把背后压暗；choices 时画出是/否
	public void paintConfirm(Graphics g,boolean shade,boolean choices){
		g.setClip(0,0,208,208);
		if(shade){
			g.setColor(0);
			// Only every other row is darkened, so the screen behind stays partly visible.
			for(int y=0;y<208;y+=2)
				g.drawLine(0,y,207,y);
		}
		UiDraw.drawDialog(g,boxX,boxY,boxWidth,boxHeight);
		g.setFont(GameCanvas.fontSmall);
		g.setColor(0);
		g.drawString(message,104,boxY+GameCanvas.stringOffset+4,17);
		if(choices){
			// The two choices sit on the last line at a quarter and three quarters of the width,
			// and the selected one takes the highlight colour.
			int y=boxY+boxHeight-GameCanvas.LINE_HEIGHT;
			g.setColor(confirmIndex==0?14443264:0);
			g.drawString("\u662f",boxX+(boxWidth>>2),y,17);
			g.setColor(confirmIndex==1?14443264:0);
			g.drawString("\u5426",boxX+boxWidth-(boxWidth>>2),y,17);
		}
	}
	public void paintOverlay(Graphics g){
		// Once noticeTime reaches zero, nothing is drawn until notice is called again.
		if(noticeTime<=0)
			return;
		noticeTime--;
		g.setClip(0,0,208,208);
		g.setFont(GameCanvas.fontSmall);
		UiDraw.drawOutlinedText(g,notice,104,40,17,16776960,0);
	}
}
