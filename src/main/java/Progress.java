/**
 * 游戏进度：积分与队伍成员（4 个成员编号，-1 为空，0 为主角），以及由它们算出的生命上限与攻击力。
 */
public class Progress{
	public static int score;
	public static byte[] members=new byte[4];
	public static int maxHp;
	public static int attack;
	
	//新游戏：积分 0，只有主角
	public static void reset(){
		score=0;
		members[0]=0;
		// Emptying slots 1 to 3 with -1 means restore counts only the hero.
		for(int i=1;i<4;i++)
			members[i]=-1;
		restore();
	}
	//存档不含生命上限与攻击力：按队伍人数和配置中已购的提升（3 力量，4 体力）重算
	public static void restore(){
		int count=0;
		for(int i=0;i<4;i++)
			if(members[i]!=-1)
				count++;
		// With two members and both credits zero, maxHp is 40 and attack is 7.
		maxHp=20+10*count+10*GameData.credit(4);
		attack=3+2*count+2*GameData.credit(3);
	}
}
