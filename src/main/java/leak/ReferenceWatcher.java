/*
 * One shared instance with no fields or methods, so it keeps no references.
 */
package leak;

/**
 * メモリリーク監視オブジェクト（監視は行わない）
 */
public class ReferenceWatcher {
	public static final ReferenceWatcher DEFAULT = new ReferenceWatcher();
}
