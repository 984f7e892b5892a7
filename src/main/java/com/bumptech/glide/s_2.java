/*
 * Gives subclasses a public clone that returns a shallow copy typed as s_2, and an equals that
 * holds only when both references are the same instance.
 */
package com.bumptech.glide;

import chars.CharTable;
import keys.KeyRegistry;
import keys.RegistryKey;

public abstract class s_2 implements Cloneable {
  @Override
  public final s_2 clone() {
    try {
      return (s_2) super.clone();
    } catch (CloneNotSupportedException e) {
      twitter4j.a_2.k(e);
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof s_2) {
      char[] table = CharTable.a;
      RegistryKey key = KeyRegistry.a;
      return o == this;
    }
    return false;
  }
}
