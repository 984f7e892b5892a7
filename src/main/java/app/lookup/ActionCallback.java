/*
 * Wraps six one-argument operations as a single Function1, with a captured target and a selector
 * that chooses how target and the call argument are combined. The two-argument constructor always
 * sets selector 2 for a completion handle. The (Object, int) constructor lets the caller pick any
 * case, and the target must then have the type that case casts to, or invoke() throws
 * ClassCastException.
 */
package app.lookup;

import async.CompletionHandle;
import async.CompletionSource;

import com.braze.BrazeUser;
import com.braze.enums.Gender;
import com.braze.storage.n3_2;
import com.braze.ui.UserJavascriptInterfaceBase;
import com.braze.ui.actions.brazeactions.steps.RemoveFromCustomAttributeArrayStep;
import com.braze.ui.actions.brazeactions.steps.StepData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import schema.ElementDescriptor;

public final class  ActionCallback implements Function1
{
	public final int selector;
	public final Object target;

	/**
	 * Only the handle is stored; the CompletionSource argument is not kept.
	 */
	public ActionCallback(CompletionHandle target, CompletionSource second) {
		this.selector = 2;
		this.target = target;
	}

	public final Object invoke(Object obj) {
		switch (selector) {
			case 0:
				return n3_2.a((n3_2) this.target, (String) obj);
			case 1:
				// The comparison is by identity, not equals: only the very same instance as target
				// yields the marker text. String.valueOf turns a null element into "null".
				return obj == (kotlin.collections.a_2) this.target ? "(this Collection)" : String.valueOf(obj);
			case 2:
				CompletionHandle handle = (CompletionHandle) this.target;
				Throwable throwable = (Throwable) obj;
				// The throwable is cast but not inspected, so the handle is completed with null
				// whether obj is an exception or null.
				handle.complete(null);
				return Unit.a;
			case 3:
				return UserJavascriptInterfaceBase.C((Gender) this.target, (BrazeUser) obj);
			case 4:
				return RemoveFromCustomAttributeArrayStep.a((StepData) this.target, (BrazeUser) obj);
			default:
				ElementDescriptor serializer = (ElementDescriptor) this.target;
				// obj must be a non-null Integer, since unboxing null throws. Example: index 2
				// yields elementNames[2] + ": " + the name of element 2, and an index past the
				// array throws.
				int intValue = (Integer) obj;
				return serializer.elementNames[intValue] + ": " + serializer.elementAt(intValue).name();
		}
	}

	public ActionCallback(Object obj, int i) {
		this.selector = i;
		this.target = obj;
	}
}
