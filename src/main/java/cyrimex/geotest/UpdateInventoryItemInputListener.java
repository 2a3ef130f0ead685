package cyrimex.geotest;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds the dialog and the item's values until the user submits text, then passes them to the
 * owner along with that text.
 */
public final class UpdateInventoryItemInputListener implements MaterialDialog.InputCallback {

	private final MapsCreator owner;
	private final MaterialDialog dialog;
	private final String name;
	private final int quantity;
	private final String value1;
	private final String value2;
	private final String value3;
	private final String value4;
	private final String value5;
	private final String value6;
	private final String value7;
	private final String value8;
	private final String value9;
	private final String value10;
	private final String value11;
	
	/**
	 * Every field is final, so the owner gets the values as they were at construction, even if the
	 * source changes later.
	 */
	public UpdateInventoryItemInputListener(MapsCreator owner, MaterialDialog dialog, String name, int quantity, String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.name = name;
		this.quantity = quantity;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.value5 = value5;
		this.value6 = value6;
		this.value7 = value7;
		this.value8 = value8;
		this.value9 = value9;
		this.value10 = value10;
		this.value11 = value11;
	}
	
	@Override
	public final void onInput (MaterialDialog callbackDialog, CharSequence input)
	{
		// The argument order must match updateInventoryItem: value1 to value11 in sequence, then
		// callbackDialog and input.
		owner.updateInventoryItem(dialog, name, quantity, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, callbackDialog, input);
	}
}
