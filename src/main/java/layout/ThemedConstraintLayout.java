/*
 * Abstract ConstraintLayout base implementing y_2; its no-argument constructor passes null for
 * both superclass constructor arguments.
 */
package layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.y_2;

public abstract class ThemedConstraintLayout extends ConstraintLayout implements y_2 {

	public static boolean enabled = false;

	protected ThemedConstraintLayout() {
		super(null, null);
	}

}
