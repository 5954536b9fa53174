/**
 * 战斗面板：敌人与战斗的进行。confirmMode 为自动战斗，delay 为到下一次行动的帧数，special 为下一击必杀。
 */
public class BattlePanel{
	public boolean confirmMode;
	public int delay;
	public boolean special;
	public int enemy;
	public int enemyHp;
	public int enemyMaxHp;
	public String message;
	
	//遇到该地点的敌人
	public void start(int map){
		enemy=map;
		// Enemy HP grows with the map index plus a random 0 to 4, so map 2 gives 26 to 30.
		enemyMaxHp=10+map*8+GameCanvas.random.nextInt(5);
		enemyHp=enemyMaxHp;
		confirmMode=false;
		special=false;
		delay=0;
		message=Texts.enemyNames[map];
	}
	//一个回合：主角攻击，必杀时三倍；敌人未倒则还击。返回 1 胜利，-1 败北，0 继续
	public int round(){
		int damage=Progress.attack+GameCanvas.random.nextInt(3);
		if(special){
			damage*=3;
			special=false;
		}
		enemyHp-=damage;
		// The delay is set before the victory check, so the pause also follows a killing blow.
		delay=4;
		if(enemyHp<=0)
			return 1;
		// The enemy strikes back only if it survived; map 2 hits for 6 to 8.
		int hit=2+enemy*2+GameCanvas.random.nextInt(3);
		GameWorld.heroHp-=hit;
		message="-"+damage+"  /  -"+hit;
		return GameWorld.heroHp>0?0:-1;
	}
}
