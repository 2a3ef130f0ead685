/*
 * Holds a dialog, a key, an index and eleven string values until the user submits the input
 * dialog. Then it forwards all of them, with the callback dialog and the typed text, to the
 * owner's applyQuantity. All fields are final, so one instance serves a single dialog and key and
 * cannot be reused for another.
 */
package cyrimex.geotest;

import com.afollestad.materialdialogs.MaterialDialog;

public final class InventoryItemSelectInputListener implements MaterialDialog.InputCallback {
	
	/**
	 * This is the only object that acts on the input, because onInput just relays the values to
	 * it.
	 */
	private final InventoryItemSelectListener owner;
	private final MaterialDialog dialog;
	private final String key;
	private final int index;
	private final String blood;
	private final String darkness;
	private final String electricity;
	private final String fire;
	private final String ice;
	private final String light;
	private final String magic;
	private final String shadow;
	private final String water;
	private final String wild;
	private final String wildcard;
	
	/**
	 * Assigns every argument without validation, so empty or null strings are handed on to
	 * applyQuantity as they came in.
	 */
	public InventoryItemSelectInputListener(InventoryItemSelectListener owner, MaterialDialog dialog, String key, int index, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.key = key;
		this.index = index;
		this.blood = blood;
		this.darkness = darkness;
		this.electricity = electricity;
		this.fire = fire;
		this.ice = ice;
		this.light = light;
		this.magic = magic;
		this.shadow = shadow;
		this.water = water;
		this.wild = wild;
		this.wildcard = wildcard;
		
	}
	
	@Override
	public final void onInput (MaterialDialog callbackDialog, CharSequence input)
	{
		// The parameter order, dialog through wildcard and then callbackDialog and input, must
		// match applyQuantity exactly.
		owner.applyQuantity(dialog, key, index, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard, callbackDialog, input);
	}
	
}
