// Stand-in for Umeng feedback's FeedbackFragment, which no registry serves. The app only creates
// one and never shows it (its own CustomFeedBackActivity shows the conversation), so it is a
// bare fragment.
package com.umeng.fb.fragment;

import android.support.v4.app.Fragment;

public class FeedbackFragment extends Fragment {
}
