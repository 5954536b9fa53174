/*
 * Turns device key codes into game key codes: a number key gives its digit by subtracting
 * KEY_NUM0, so '5' gives 5, and the negative codes -1 to -7 become directions, fire and soft keys.
 */
import javax.microedition.lcdui.Canvas;

/**
 * 手机键码转为游戏键码：数字键 0..9，上下左右 2/8/4/6，确定 5，左右软键 10/11，其余 -1。
 */
public class KeyMap{
	public static int map(int keyCode){
		if(keyCode>=Canvas.KEY_NUM0&&keyCode<=Canvas.KEY_NUM9)
			return keyCode-Canvas.KEY_NUM0;
		switch(keyCode){
		case -1:
			return 2;
		case -2:
			return 8;
		case -3:
			return 4;
		case -4:
			return 6;
		case -5:
			return 5;
		case -6:
			return 10;
		case -7:
			return 11;
		default:
			return -1;
		}
	}
}
