/*
 * View kinds: three header variants, a footer, grid items and list items.
 */
package app.library.util;

public enum ViewType {
	
	VIEW_TYPE_DYNAMIC_HEADER,
	
	VIEW_TYPE_FIXED_HEADER,
	
	VIEW_TYPE_NEW_FIXED_HEADER,

	VIEW_TYPE_FOOTER,
	
	VIEW_TYPE_GRID_ITEM, VIEW_TYPE_LIST_ITEM;

}
