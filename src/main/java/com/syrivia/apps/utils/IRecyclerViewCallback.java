/*
 * Callback for a click on a list row; it receives the clicked view.
 */
package com.syrivia.apps.utils;

import android.view.View;

public interface IRecyclerViewCallback {
  void onItemClick(View view);
}
