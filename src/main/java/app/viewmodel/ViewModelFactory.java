/*
 * Creates a view model by finding each ViewModelInitializer whose class equals the requested one
 * and running its initializer with the given extras.
 */
package app.viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.t0_2;

import util.Failures;

public final class ViewModelFactory implements t0_2
{
	public final ViewModelInitializer[] initializers;

	public ViewModelFactory(ViewModelInitializer... initializerArr) {
		this.initializers = initializerArr;
	}

	/**
	 * Every initializer with an equal class runs in array order, and the last one's result is kept
	 * even if it is null. A null result or no match passes a message naming the class to
	 * Failures.fail, and if that returns, this method returns null.
	 */
	@Override
	public final q0_2 b(final Class clazz, MutableCreationExtras mutableCreationExtras) {

		q0_2 vmInitializer = null;
		for (ViewModelInitializer initializer : initializers) {
			if (initializer.clazz.equals(clazz))
				vmInitializer = (q0_2) initializer.initializer.invoke(mutableCreationExtras);
		}
		if (vmInitializer != null) {
			return vmInitializer;
		}
		Failures.fail("No initializer set for given class " + clazz.getName());
		return null;
	}

}
