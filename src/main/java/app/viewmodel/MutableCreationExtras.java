/*
 * Builds an extras holder by copying every entry of another CreationExtras into its own extras
 * map.
 */
package app.viewmodel;

public final class MutableCreationExtras extends CreationExtras {

	public MutableCreationExtras(CreationExtras creationExtras) {
		this.extras.putAll(creationExtras.extras);
	}

	/**
	 * The int is ignored, and the holder starts from EmptyCreationExtras.empty.
	 */
	public MutableCreationExtras(int   nn) {
		this(EmptyCreationExtras.empty);
	}
}
