/*
 * Both methods advance one shared counter through 0 to 5 and add it to their own base number,
 * cycling through six consecutive values.
 */
package ru.pellatec.view;

public class AnimatedIcons {
	private static int icon_index = 0;
	public static int downloadIcon() {
		icon_index = (icon_index+1)%6;
		return 2131231015+icon_index;
	}
	public static int uploadIcon() {
		icon_index = (icon_index+1)%6;
		return 2131231021+icon_index;
	}
	
	private AnimatedIcons() {}
}
