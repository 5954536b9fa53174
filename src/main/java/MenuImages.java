/**
 * 标题与菜单用到的文字图片名。
 */
public class MenuImages{
	/**
	 * Bare names without a file extension.
	 */
	public static final String[] names={"menu_word2","menu_word3"};
}
