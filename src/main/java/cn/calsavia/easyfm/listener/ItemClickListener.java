/*
 * Reports a click on a list item with its view and position.
 */
package cn.calsavia.easyfm.listener;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
