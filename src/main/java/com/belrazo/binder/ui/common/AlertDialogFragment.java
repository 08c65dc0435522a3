/*
 * Shows an AlertDialog whose whole setup lives in the fragment's arguments Bundle. The nested
 * Builder writes text, flags and theme under fixed keys. For each callback it writes a target
 * string: "activity", or "fragment:" plus that fragment's tag. onCreateDialog reads these keys
 * back into an AlertDialog.Builder. Click, cancel and dismiss events find their receiver through
 * getListener only when they fire, and the key listener is found once in onActivityCreated.
 * dismiss() is held back while the fragment is paused and carried out on resume.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.belrazo.binder.R;

public class AlertDialogFragment extends DialogFragment
{

	/**
	 * Taken from the "softInput" argument in onActivityCreated, so it applies only to the dialog
	 * whose Builder called setSoftInput.
	 */
	private boolean softInputEnabled = false;
	/**
	 * While paused, dismiss() only sets dismissPending; the deferred dismiss is carried out in the
	 * next onResume or onActivityCreated.
	 */
	private boolean paused;
	/**
	 * Set only by dismiss() while paused. Both replay sites clear it before calling dismiss()
	 * again; by then paused is already false, so that call goes through to super.dismiss().
	 */
	private boolean dismissPending;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle args = getArguments();

		final int theme = args.getInt("theme");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);

		final CharSequence title = args.getCharSequence("title");
		if (title != null) {
			builder.setTitle(title);
		}

		final CharSequence message = args.getCharSequence("message");
		if (message != null) {
			builder.setMessage(message);
		}

		// A value of 0, also given when the key is absent, means no icon.
		final int icon = args.getInt("icon", 0);
		if (icon != 0) {
			builder.setIcon(icon);
		}

		// Three states: 0 (absent) leaves the builder's default, 1 forces the inverse background
		// on, 2 forces it off. For example, setInverseBackground(false) stores 2, and the check 2
		// == 1 passes false.
		final int inverseBackground = args.getInt("inverseBackground");
		if (inverseBackground != 0) {
			builder.setInverseBackgroundForced(inverseBackground == 1);
		}

		// Each apply step does nothing unless its own key is present, so a dialog normally uses
		// one list style; if several are set, the builder receives them in this order.
		applyCustomView(builder);
		applyItems(builder);
		applyAdapter(builder);
		applyMultiChoice(builder);
		applySingleChoice(builder);
		applyPositiveButton(builder);
		applyNegativeButton(builder);
		applyNeutralButton(builder);

		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Looked up once rather than per key event. The wrapper hands this fragment to the
		// listener in place of the DialogInterface and returns its boolean, which tells the dialog
		// whether the key was consumed.
		final KeyListener listener = getListener(KeyListener.class, "keyListener");
		if (listener != null) {
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					return listener.onKey(AlertDialogFragment.this, keyCode, event);
				}
			});
		}
		// a dismiss requested while paused is carried out now
		paused = false;
		// Same replay as in onResume, for a dismiss requested before the dialog's activity was
		// created.
		if (dismissPending) {
			dismissPending = false;
			dismiss();
		}
		// An absent key reads as false, so the keyboard state is only forced when
		// setSoftInput(true) was called; SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the
		// window takes focus.
		softInputEnabled = getArguments().getBoolean("softInput");
		if (softInputEnabled) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// From here until onResume, dismiss() only records the request.
		paused = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		if (dismissPending) {
			dismissPending = false;
			dismiss();
		}
	}

	@Override
	public void dismiss()
	{
		// Example: a callback calls dismiss() while paused, so dismissPending becomes true;
		// onResume then clears paused and calls dismiss() again, which now reaches
		// super.dismiss().
		if (paused)
			dismissPending = true;
		else
			super.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		final CancelListener listener = getListener(CancelListener.class, "cancelListener");
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The listener runs before the framework's own dismiss handling in super.onDismiss.
		DismissListener listener = getListener(DismissListener.class, "dismissListener");

		if (listener != null) {
			listener.onDismiss(this);
		}

		super.onDismiss(dialog);
	}

	private void applyCustomView(final AlertDialog.Builder builder)
	{
		final CustomViewProvider delegate = getListener(CustomViewProvider.class, "customView");
		if (delegate != null) {
			// The provider is asked on every onCreateDialog, so each created dialog gets the view
			// it returns at that time.
			builder.setView(delegate.getCustomView(this));
		}
	}

	private void applyAdapter(final AlertDialog.Builder builder)
	{
		final AdapterProvider delegate = getListener(AdapterProvider.class, "adapter");
		if (delegate != null) {
			builder.setAdapter(delegate.getAdapter(this), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Resolved at tap time under "adapterListener"; which is the tapped row's
					// position in the provided adapter.
					final ItemClickListener listener = getListener(ItemClickListener.class, "adapterListener");
					if (listener != null) {
						listener.onItemClick(AlertDialogFragment.this, which);
					}
				}
			});
		}
	}

	private void applySingleChoice(final AlertDialog.Builder builder)
	{
		final Bundle args = getArguments();

		final CharSequence[] singleChoiceItems = args.getCharSequenceArray("singleChoiceItems");
		// An absent key reads as 0, so the first row starts checked unless a value is supplied
		// through addArguments.
		final int checkedItem = args.getInt("checkedItem");

		if (singleChoiceItems != null) {
			builder.setSingleChoiceItems(singleChoiceItems, checkedItem, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final ItemClickListener listener =
							getListener(ItemClickListener.class, "singleChoiceListener");
					if (listener != null) {
						listener.onItemClick(AlertDialogFragment.this, which);
					}
				}
			});
		}
		else {
			// The adapter form is used only when no string array was given; both forms report taps
			// to "singleChoiceListener".
			final AdapterProvider delegate = getListener(AdapterProvider.class, "singleChoiceAdapter");
			if (delegate != null) {
				builder.setSingleChoiceItems(delegate.getAdapter(this), checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						final ItemClickListener listener =
								getListener(ItemClickListener.class, "singleChoiceListener");
						if (listener != null) {
							listener.onItemClick(AlertDialogFragment.this, which);
						}
					}
				});
			}
		}
	}

	private void applyPositiveButton(final AlertDialog.Builder builder)
	{
		// set a positive/yes button and create a listener
		final CharSequence positiveButtonText = getArguments().getCharSequence("positive");
		// A null text means no button. A button whose listener key is unset still shows, and it
		// only closes the dialog when tapped, because AlertDialog dismisses after a button click.
		if (positiveButtonText != null) {
			builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final ButtonListener listener =
							getListener(ButtonListener.class, "positiveListener");
					if (listener != null) {
						listener.onPositive(AlertDialogFragment.this);
					}
				}
			});
		}
	}

	private void applyNeutralButton(final AlertDialog.Builder builder)
	{
		// set a neutral button and create a listener
		final CharSequence neutralButtonText = getArguments().getCharSequence("neutral");
		// The Builder has no neutral setter, so "neutral" and "neutralListener" can only arrive
		// through addArguments.
		if (neutralButtonText != null) {
			builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final ButtonListener listener =
							getListener(ButtonListener.class, "neutralListener");
					if (listener != null) {
						listener.onNeutral(AlertDialogFragment.this);
					}
				}
			});
		}
	}

	private void applyNegativeButton(final AlertDialog.Builder builder)
	{
		// set a negative/no button and create a listener
		final CharSequence negativeButtonText = getArguments().getCharSequence("negative");
		if (negativeButtonText != null) {
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final ButtonListener listener =
							getListener(ButtonListener.class, "negativeListener");
					if (listener != null) {
						listener.onNegative(AlertDialogFragment.this);
					}
				}
			});
		}
	}

	private void applyItems(final AlertDialog.Builder builder)
	{
		final CharSequence[] items = getArguments().getCharSequenceArray("items");
		if (items != null) {
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final ItemClickListener listener =
							getListener(ItemClickListener.class, "itemsListener");
					if (listener != null) {
						listener.onItemClick(AlertDialogFragment.this, which);
					}
				}
			});
		}
	}

	private void applyMultiChoice(final AlertDialog.Builder builder)
	{
		final Bundle args = getArguments();
		final CharSequence[] multiChoiceItems = args.getCharSequenceArray("multiChoiceItems");
		final boolean[] checkedItems = args.getBooleanArray("checkedItems");

		// Both arrays must be present and of equal length, otherwise no multi-choice list is
		// added; for example, three items with two flags show nothing.
		if (multiChoiceItems != null && checkedItems != null) {
			if (multiChoiceItems.length == checkedItems.length) {
				builder.setMultiChoiceItems(multiChoiceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked)
					{
						// which is the toggled row and isChecked its new state.
						final MultiChoiceListener listener =
								getListener(MultiChoiceListener.class, "multiChoiceListener");
						if (listener != null) {
							listener.onMultiChoice(AlertDialogFragment.this, which, isChecked);
						}
					}
				});
			}
		}
	}

	/**
	 * Resolves the listener stored under the given argument name: either the
	 * hosting activity or a fragment looked up by tag (falling back to the
	 * target and then the parent fragment).
	 */
	@SuppressWarnings("unchecked")
	private <T> T getListener(Class<T> clazz, String name)
	{
		T listener = null;
		// The stored string is either "activity" or "fragment:<tag>"; any other value, or a
		// missing key, gives null.
		final String target = getArguments().getString(name);
		if (target != null) {
			if ("activity".equals(target)) {
				listener = castIfInstance(clazz, getActivity());
			}
			else if (target.startsWith("fragment:")) {
				final FragmentManager fm = getFragmentManager();
				// Strips the prefix, so "fragment:list" looks up tag "list". The target and parent
				// fragments are tried only when no fragment has that tag, not when the found one
				// lacks the interface.
				Fragment fragment = fm.findFragmentByTag(target.substring("fragment:".length()));
				if (fragment == null) {
					fragment = super.getTargetFragment();
					if (fragment == null) {
						fragment = super.getParentFragment();
					}
				}
				// A fragment that does not implement clazz yields null, and every caller then
				// skips its callback.
				listener = castIfInstance(clazz, fragment);
			}
		}
		return listener;
	}

	private <T> T castIfInstance(Class<T> clazz, Object candidate)
	{
		T result = null;
		if (candidate != null) {
			if (clazz.isInstance(candidate)) {
				result = (T) candidate;
			}
		}
		return result;
	}

	public interface CustomViewProvider
	{
		View getCustomView(AlertDialogFragment dialog);
	}

	public interface AdapterProvider
	{
		ListAdapter getAdapter(AlertDialogFragment dialog);
	}

	public interface KeyListener
	{
		boolean onKey(AlertDialogFragment dialog, int keyCode, KeyEvent event);
	}

	/**
	 * One interface covers all three buttons; each button's key names its own target, and that
	 * target receives only the matching method.
	 */
	public interface ButtonListener
	{
		void onPositive(AlertDialogFragment dialog);

		void onNegative(AlertDialogFragment dialog);

		void onNeutral(AlertDialogFragment dialog);
	}

	public interface DismissListener
	{
		void onDismiss(AlertDialogFragment dialog);
	}

	public interface CancelListener
	{
		void onCancel(AlertDialogFragment dialog);
	}

	public interface ItemClickListener
	{
		void onItemClick(AlertDialogFragment dialog, int which);
	}

	public interface MultiChoiceListener
	{
		void onMultiChoice(AlertDialogFragment dialog, int which, boolean isChecked);
	}

	public static class Builder
	{

		private final Bundle args = new Bundle();
		private final Context context;

		/**
		 * Three states like inverseBackground: 0 leaves the fragment's default, 1 means
		 * cancelable, 2 means not cancelable.
		 */
		private int cancelable = 0;

		public Builder(Context context)
		{
			// The application context is used only to turn resource ids into text.
			this.context = context.getApplicationContext();
			// Preset so every dialog has a theme; a "theme" entry passed to addArguments replaces
			// it.
			this.args.putInt("theme", R.style.MXAlertDialog);
		}

		public AlertDialogFragment create()
		{
			AlertDialogFragment dialog = new AlertDialogFragment();
			dialog.setArguments(args);
			if (cancelable != 0) {
				dialog.setCancelable(cancelable == 1);
			}
			return dialog;
		}

		public void addArguments(Bundle b)
		{
			// Keys already set are overwritten, so whichever of addArguments or a setter runs last
			// decides a shared key.
			args.putAll(b);
		}

		public void show(FragmentManager manager, String tag)
		{
			// Each call creates a new fragment from the same argument set.
			create().show(manager, tag);
		}

		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable ? 1 : 2;
			return this;
		}

		public Builder setInverseBackground(boolean inverseBackground)
		{
			args.putInt("inverseBackground", inverseBackground ? 1 : 2);
			return this;
		}

		public Builder setSoftInput(boolean enable)
		{
			args.putBoolean("softInput", enable);
			return this;
		}

		public Builder setTitle(CharSequence titleText)
		{
			args.putCharSequence("title", titleText);
			return this;
		}

		public Builder setTitleRes(int resId)
		{
			// The resource is turned into text now, so the Bundle holds the text itself, not the
			// id.
			args.putCharSequence("title", context.getText(resId));
			return this;
		}

		public Builder setMessage(CharSequence messageText)
		{
			args.putCharSequence("message", messageText);
			return this;
		}

		public Builder setMessageRes(int resId)
		{
			return setMessage(context.getText(resId));
		}

		/**
		 * The overload is chosen by the argument's type: a Fragment is stored by tag, an Activity
		 * as "activity".
		 */
		public <T extends Fragment & CustomViewProvider> Builder setCustomView(T fragment)
		{
			putFragmentTarget("customView", fragment);
			return this;
		}

		public <T extends Activity & CustomViewProvider> Builder setCustomView(T activity)
		{
			putActivityTarget("customView", activity);
			return this;
		}

		public <T extends Fragment & ButtonListener> Builder setNegativeButton(CharSequence text,
				T fragment)
		{
			args.putCharSequence("negative", text);
			putFragmentTarget("negativeListener", fragment);
			return this;
		}

		public <T extends Fragment & ButtonListener> Builder setNegativeButtonRes(int resId,
				T fragment)
		{
			return setNegativeButton(context.getText(resId), fragment);
		}

		public <T extends Activity & ButtonListener> Builder setNegativeButton(CharSequence text,
				T activity)
		{
			args.putCharSequence("negative", text);
			putActivityTarget("negativeListener", activity);
			return this;
		}

		public <T extends Activity & ButtonListener> Builder setNegativeButtonRes(int resId,
				T activity)
		{
			return setNegativeButton(context.getText(resId), activity);
		}

		/**
		 * Text only, with no listener; tapping the button just closes the dialog.
		 */
		public Builder setNegativeButtonText(CharSequence text)
		{
			args.putCharSequence("negative", text);
			return this;
		}

		public Builder setNegativeButtonTextRes(int resId)
		{
			return setNegativeButtonText(context.getText(resId));
		}

		public <T extends Fragment & ButtonListener> Builder setPositiveButton(CharSequence text,
				T fragment)
		{
			args.putCharSequence("positive", text);
			putFragmentTarget("positiveListener", fragment);
			return this;
		}

		public <T extends Fragment & ButtonListener> Builder setPositiveButtonRes(int resId,
				T fragment)
		{
			return setPositiveButton(context.getText(resId), fragment);
		}

		public <T extends Activity & ButtonListener> Builder setPositiveButton(CharSequence text,
				T activity)
		{
			args.putCharSequence("positive", text);
			putActivityTarget("positiveListener", activity);
			return this;
		}

		public <T extends Activity & ButtonListener> Builder setPositiveButtonRes(int resId,
				T activity)
		{
			return setPositiveButton(context.getText(resId), activity);
		}

		public Builder setPositiveButtonText(CharSequence text)
		{
			args.putCharSequence("positive", text);
			return this;
		}

		public Builder setPositiveButtonTextRes(int resId)
		{
			return setPositiveButtonText(context.getText(resId));
		}

		/**
		 * Only a fragment form exists, so an activity cannot be named as the dismiss listener
		 * through the Builder.
		 */
		public <T extends Fragment & DismissListener> Builder setDismissListener(T fragment)
		{
			putFragmentTarget("dismissListener", fragment);
			return this;
		}

		private void putFragmentTarget(String name, Fragment target)
		{
			if (target != null) {
				String tag = target.getTag();
				// An untagged fragment is stored as "fragment:" with an empty tag, and getListener
				// then falls back to the target or parent fragment unless some fragment carries
				// the empty tag.
				if (tag == null) {
					tag = "";
				}
				args.putString(name, "fragment:" + tag);
			}
		}

		private void putActivityTarget(String name, Activity activity)
		{
			if (activity != null) {
				// The activity itself is not stored; whichever activity hosts the dialog when an
				// event fires is the one cast.
				args.putString(name, "activity");
			}
		}
	}

}
