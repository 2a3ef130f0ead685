/*
 * Holds a dialog, a key, an index and eleven string values until the input dialog is submitted. It
 * then calls updateInventoryItem on the owning MapsCreator with those values, the callback dialog
 * and the entered text. The fields are final and assigned only in the constructor, so each
 * listener is bound to one dialog and key.
 */
package cyrimex.geotest;

import com.afollestad.materialdialogs.MaterialDialog;

public final class UpdateInventoryItemInputListener implements MaterialDialog.InputCallback {

	/**
	 * The owner is a MapsCreator, unlike the sibling listeners, so the update runs inside that
	 * screen.
	 */
	private final MapsCreator owner;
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
	 * Copies each reference as passed, with no checks, so a null value reaches updateInventoryItem
	 * unchanged.
	 */
	public UpdateInventoryItemInputListener(MapsCreator owner, MaterialDialog dialog, String key, int index, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard)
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
		// The argument order must match updateInventoryItem: blood to wildcard in sequence, then
		// callbackDialog and input.
		owner.updateInventoryItem(dialog, key, index, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard, callbackDialog, input);
	}
}
