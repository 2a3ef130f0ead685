/*
 * Keeps a dialog, a key, an index and eleven string values from the time an input dialog is built
 * until the user submits it. Then it passes all of them, plus the submitted text, to the owner's
 * applyPlayerInput. Every field is final and set once in the constructor, so each instance is
 * bound to a single dialog and key.
 */
package cyrimex.geotest;

import com.afollestad.materialdialogs.MaterialDialog;

public final class ApplyPlayerInputListener implements MaterialDialog.InputCallback {

	/**
	 * Receives the call from onInput, because the listener has no logic of its own beyond
	 * forwarding.
	 */
	private final InventoryItemDialogListener owner;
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
	 * Stores each argument exactly as given, with no checks, so a null value reaches
	 * applyPlayerInput unchanged.
	 */
	public ApplyPlayerInputListener(InventoryItemDialogListener owner, MaterialDialog dialog, String key, int index, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard)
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
		// Passes blood to wildcard in order, followed by the callback dialog and the input. This
		// must stay in step with applyPlayerInput's parameters.
		owner.applyPlayerInput(dialog, key, index, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard, callbackDialog, input);
	}
	
	
}
