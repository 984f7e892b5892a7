// Stand-in for the Braze SDK's message channel enum (only passed through by the app).
package com.braze.enums;

public enum Channel {
}
