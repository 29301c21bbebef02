/*
 * Declares the callbacks a host activity implements so its fragments can report to it. Overloads
 * carry whether the bottom bar may scroll, a post number with its like state, a Uri, or the
 * calling fragment itself.
 */
package com.landevik.rudder.ui;

import android.net.Uri;

/**
 * 宿主Activity与各Fragment之间交互的回调
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(boolean bottomBarCanScroll);
    void onFragmentInteraction(int postNumber,boolean isLiked);

    void onFragmentInteraction(Uri uri);
    void onFragmentInteraction(MeFragment meFragment);
    void onFragmentInteraction(CircleFragment circleFragment);
    void onFragmentInteraction(MessageFragment messageFragment);
    void onFragmentInteraction(SchoolFragment schoolFragment);
}
