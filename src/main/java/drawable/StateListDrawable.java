/*
 * Keeps drawables paired with state sets in a shared StateListState and lets subclasses pick one
 * in onStateChange. parseStateSet turns an item's XML attributes into a signed state array.
 * addStateSet stores each array at its drawable's index, and indexOfStateSet returns the first
 * entry that matches the current state. The state stays shared between drawables until mutate
 * gives this one its own copy, which happens once.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

/**
 * A Drawable that manages a collection of {@link Drawable}s associated with
 * state sets. A state set is an array of positive or negative integers. If
 * positive, the view must possess that state. If negative, the view must not
 * possess that state.
 */
abstract class StateListDrawable extends BaseDrawableContainer {
	/**
	 * Set once the shared state has been mutated, so later mutate() calls do not copy it again.
	 */
	private boolean mutated;
	/**
	 * A typed reference to the same container state, set through setConstantState and used by
	 * mutate.
	 */
	private StateListState stateListState;

	/**
	 * Constructor with null arg that defers setConstantState() call.
	 */
	StateListDrawable(StateListState state) {
		// A null state leaves both this field and the container unset until setConstantState is
		// called.
		if (state != null) {
			setConstantState(state);
		}
	}

	@Override
	public void applyTheme(Resources.Theme theme) {
		super.applyTheme(theme);

		// Update the state if the theme changes.
		onStateChange(getState());
	}

	@Override
	void setConstantState(BaseDrawableContainer.ContainerState state) {
		super.setConstantState(state);

		// Only a StateListState replaces the cached reference; any other container state leaves
		// the previous one in place.
		if (state instanceof StateListState) {
			stateListState = (StateListState) state;
		}
	}

	/**
	 * Builds a state set from an item's attributes. A true attribute is kept as its positive
	 * resource id and a false one as its negative. For example, state_pressed=true and
	 * state_enabled=false give {pressed, -enabled}. Attributes with id 0, drawable and id are
	 * skipped, and the result is trimmed to the entries filled.
	 */
	int[] parseStateSet(AttributeSet attrs) {
		// i counts the entries written, while j walks all the attributes.
		final int count = attrs.getAttributeCount();
		final int[] states = new int[count];
		int i = 0;
		for (int j = 0; j < count; j++) {
			final int stateResId = attrs.getAttributeNameResource(j);
			switch (stateResId) {
			case 0:
				break;
			case android.R.attr.drawable:
			case android.R.attr.id:
				// Ignore attributes from StateListDrawableItem.
				break;
			default:
				states[i++] = attrs.getAttributeBooleanValue(j, false) ? stateResId
						: -stateResId;
			}
		}
		// Returns an array of length i, so skipped attributes leave no zeros behind.
		return StateSet.trimStateSet(states, i);
	}

	/**
	 * Mutates the shared state the first time this drawable is mutated.
	 *
	 * @return this drawable
	 */
	@Override
	public Drawable mutate() {
		// The shared state is mutated only when the superclass actually returned this drawable.
		if (!mutated && super.mutate() == this) {
			stateListState.mutate();
			mutated = true;
		}

		return this;
	}

	@Override
	protected abstract boolean onStateChange(int[] stateSet);

	abstract static class StateListState extends BaseDrawableContainer.ContainerState {
		int[][] stateSets;

		StateListState(StateListState orig, StateListDrawable states, Resources res) {
			super(orig, states, res);

			if (orig != null) {
				// The copy keeps the same stateSets array reference as orig.
				stateSets = orig.stateSets;
			} else {
				// A fresh state starts with one empty slot per unit of capacity.
				stateSets = new int[getCapacity()][];
			}
		}

		/**
		 * The first matching entry wins, so the order in which state sets were added decides
		 * priority. Returns -1 when none match.
		 */
		int indexOfStateSet(int[] stateSet) {
			final int[][] stateSets = this.stateSets;
			// Walks the child count, not the array length, since the slots past it are null.
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void setCapacity(int size, int capacity) {
			super.setCapacity(size, capacity);
			// The new array has exactly capacity slots, and the first size entries are kept.
			int[][] ss = new int[capacity][];
			// Only the first size entries are copied; the remaining slots stay null until
			// addStateSet fills them.
			System.arraycopy(stateSets, 0, ss, 0, size);
			stateSets = ss;
		}

		int addStateSet(int[] stateSet, Drawable drawable) {
			int pos = addChild(drawable);
			// The state set is stored at the same index addChild gave the drawable, keeping both
			// lists aligned.
			stateSets[pos] = stateSet;
			return pos;
		}

		@Override
		abstract void mutate();
	}
}
