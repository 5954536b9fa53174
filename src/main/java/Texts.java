/**
 * 游戏文字。
 */
public class Texts{
	public static final String[] onOff={"\u5f00","\u5173"};
	//0..3 游戏内提示，4 保存、5 读取、6 删除的确认
	public static final String[] prompts={"\u786e\u5b9a\u8d2d\u4e70\uff1f","\u8d2d\u4e70\u6210\u529f\uff01","\u9047\u654c\u5df2\u5173\u95ed","\u9047\u654c\u5df2\u5f00\u542f","\u4fdd\u5b58\u5230\u6b64\u8bb0\u5f55\uff1f","\u8bfb\u53d6\u6b64\u8bb0\u5f55\uff1f","\u5220\u9664\u6b64\u8bb0\u5f55\uff1f"};
	/**
	 * Indexed by place number, the same number that mapNo, enemy and party members use; enemyNames
	 * and GameWorld's colour tables have four entries too.
	 */
	public static final String[] placeNames={"\u6751\u5e84","\u68ee\u6797","\u5c71\u6d1e","\u57ce\u5821"};
	//弹出菜单项，按编号：1 返回，4 保存，5 删除，6 读取，8 退出；7 为存档界面标题
	public static final String[] options={null,"\u8fd4\u56de",null,null,"\u4fdd\u5b58","\u5220\u9664","\u8bfb\u53d6","\u5b58\u6863","\u9000\u51fa"};
	//短信商店：0-4 行走时，5、6 战斗中；名称与价格
	public static final String[] shopItems={"\u91d1\u5e01\u4e00\u5343 2\u5143","\u6062\u590d\u4f53\u529b 1\u5143","\u79ef\u5206\u52a0\u500d 4\u5143","\u529b\u91cf\u63d0\u5347 2\u5143","\u4f53\u529b\u63d0\u5347 2\u5143","\u5fc5\u6740\u4e00\u51fb 1\u5143","\u6218\u6597\u6cbb\u7597 1\u5143"};
	public static final String[] enemyNames={"\u91ce\u72fc","\u6bd2\u86c7","\u8759\u8760","\u9a91\u58eb"};
	//0 战斗提示，1 自动战斗，2 胜利，3 败退，4 加入队伍，5 已到帐
	public static final String[] battle={"5\u653b\u51fb 3\u81ea\u52a8 \u53f3\u8f6f\u952e\u5546\u5e97","\u81ea\u52a8\u6218\u6597\u4e2d 5\u9000\u51fa","\u80dc\u5229\uff01\u79ef\u5206+","\u8d25\u9000\u2026\u2026","\u52a0\u5165\u961f\u4f0d","\u5df2\u5230\u5e10"};
	public static final String[] opening={"\u5f88\u4e45\u4ee5\u524d\uff0c\u9b54\u738b\u5360\u636e\u4e86\u57ce\u5821\u3002","\u52c7\u8005\u4ece\u6751\u5e84\u51fa\u53d1\u4e86\u2026\u2026"};
	
	public static String placeName(int index){
		return placeNames[index];
	}
}
