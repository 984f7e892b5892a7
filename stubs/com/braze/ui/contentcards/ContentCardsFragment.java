// Stand-in for the Braze SDK's content cards screen: an empty fragment (there are no cards).
package com.braze.ui.contentcards;

import androidx.fragment.app.Fragment;

public class ContentCardsFragment extends Fragment {
}
