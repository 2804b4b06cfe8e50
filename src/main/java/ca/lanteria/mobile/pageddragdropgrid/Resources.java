/*
 * Exposes generated resource ids for the remove item view and trash icons as plain constants that
 * other code can reference.
 */
package ca.lanteria.mobile.pageddragdropgrid;

public final class Resources {

	public static final class Ids {

		public final static int removeItem = R.id.removeItem;
	
	}

	public static final class Drawables {
		
		public static final int icon_trash_big = R.drawable.icon_trash_big;
		public final static int content_discard = R.drawable.content_discard;
		
	}
	
}
