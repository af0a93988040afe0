/*
 * Plain stand-in for the ad banner view of the ad service, which is not rebuilt here: the layout
 * can hold it and loadAd takes a request, but no ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
  }
}
