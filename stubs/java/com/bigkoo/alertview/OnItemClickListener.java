/*
 * Stand-in for Bigkoo AlertView's OnItemClickListener: o is the AlertView, position is -1 for the
 * cancel button, i for destructive[i], then the others after the destructive ones.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
