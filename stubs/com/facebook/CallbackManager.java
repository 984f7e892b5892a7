// Stand-in for the Facebook SDK's callback manager: it takes the result of a Facebook login screen.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
