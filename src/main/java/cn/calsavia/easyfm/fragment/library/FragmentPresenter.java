/*
 * Base type that every tab presenter implements to attach itself to an inflated fragment view.
 */
package cn.calsavia.easyfm.fragment.library;

import android.view.View;

public abstract class FragmentPresenter {

    public abstract void bindView(View fragmentView);

}
